package galsavio.new_year_2015_fireworks;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import galsavio.new_year_2015_fireworks.collage.CurvedImageView;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.filter.FilterAdapter;

public class FramesSelectedActivity extends AppCompatActivity
        implements FilterAdapter.OnFilterSelectedListener, CurvedImageView.ImageTouchListener,
        EditTextBackEvent.BackEventListener,
        CurvedImageView.ImageChangeListener, ColorMath {

    /**
     * The target of applyFrameMargins; it gets fresh layout params on every call.
     */
    private RelativeLayout frame_layout;
    private String category;
    /**
     * Side length in pixels that the 600-unit margin tables are scaled to. At zero, every computed
     * margin is zero.
     */
    private int frame_size;

    private TwoLineSeekBar seekbar_opacity;

    // Margins are given on a 600-unit reference frame and scaled to frame_size.
    private void applyFrameMargins(int position, String framePath) {
        try {
            // Zero is the fallback for every unmatched category, position or file name, so those
            // frames get no inset.
            int left = 0, top = 0, right = 0, bottom = 0;

            // A string switch matches case-sensitively, so "Birthday" falls through to the zero
            // margins. A null category throws a NullPointerException here.
            switch (category) {
                case "birthday":
                    // Calling equals on framePath throws if it is null; the catch below absorbs
                    // it. Positions outside 0 to 7 match no case.
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                // Multiplying before dividing keeps precision; dividing first
                                // would give 291 / 600 == 0 in int math. For example, frame_size
                                // 1080 gives 1080 * 291 = 314280, and 314280 / 600 = 523 after
                                // truncation toward zero. The product stays within int range for
                                // any realistic frame_size, because 600 * frame_size only nears
                                // the int limit at millions of pixels.
                                left = frame_size * 291 / 600;
                                top = frame_size * 111 / 600;
                                right = frame_size * 75 / 600;
                                bottom = frame_size * 251 / 600;
                                break;
                            case 1:
                                left = frame_size * 278 / 600;
                                top = frame_size * 67 / 600;
                                right = frame_size * 79 / 600;
                                bottom = frame_size * 297 / 600;
                                break;
                            case 2:
                                left = frame_size * 79 / 600;
                                top = frame_size * 128 / 600;
                                right = frame_size * 244 / 600;
                                bottom = frame_size * 163 / 600;
                                break;
                            case 3:
                                left = frame_size * 100 / 600;
                                top = frame_size * 113 / 600;
                                right = frame_size * 210 / 600;
                                bottom = frame_size * 209 / 600;
                                break;
                            case 4:
                                left = frame_size * 290 / 600;
                                top = frame_size * 107 / 600;
                                right = frame_size * 47 / 600;
                                bottom = frame_size * 238 / 600;
                                break;
                            case 5:
                                left = frame_size * 124 / 600;
                                top = frame_size * 178 / 600;
                                right = frame_size * 230 / 600;
                                bottom = frame_size * 168 / 600;
                                break;
                            case 6:
                                left = frame_size * 95 / 600;
                                top = frame_size * 148 / 600;
                                right = frame_size * 233 / 600;
                                bottom = frame_size * 184 / 600;
                                break;
                            case 7:
                                left = frame_size * 183 / 600;
                                top = frame_size * 116 / 600;
                                right = frame_size * 145 / 600;
                                bottom = frame_size * 215 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "birthday_9.png":
                            left = frame_size * 259 / 600;
                            top = frame_size * 115 / 600;
                            right = frame_size * 94 / 600;
                            bottom = frame_size * 237 / 600;
                            break;
                        case "birthday_10.png":
                            left = frame_size * 85 / 600;
                            top = frame_size * 83 / 600;
                            right = frame_size * 81 / 600;
                            bottom = frame_size * 78 / 600;
                            break;
                        case "birthday_11.png":
                            left = frame_size * 162 / 600;
                            top = frame_size * 106 / 600;
                            right = frame_size * 170 / 600;
                            bottom = frame_size * 123 / 600;
                            break;
                        case "birthday_12.png":
                            left = frame_size * 204 / 600;
                            top = frame_size * 89 / 600;
                            right = frame_size * 67 / 600;
                            bottom = frame_size * 181 / 600;
                            break;
                        case "birthday_13.png":
                            left = frame_size * 182 / 600;
                            top = frame_size * 109 / 600;
                            right = frame_size * 164 / 600;
                            bottom = frame_size * 165 / 600;
                            break;
                        case "birthday_14.png":
                            left = frame_size * 179 / 600;
                            top = frame_size * 175 / 600;
                            right = frame_size * 131 / 600;
                            bottom = frame_size * 61 / 600;
                            break;
                        case "birthday_15.png":
                            left = frame_size * 146 / 600;
                            top = frame_size * 109 / 600;
                            right = frame_size * 149 / 600;
                            bottom = frame_size * 114 / 600;
                            break;
                        case "birthday_16.png":
                            left = frame_size * 140 / 600;
                            top = frame_size * 115 / 600;
                            right = frame_size * 148 / 600;
                            bottom = frame_size * 131 / 600;
                            break;
                        case "birthday_17.png":
                            left = frame_size * 296 / 600;
                            top = frame_size * 261 / 600;
                            right = frame_size * 99 / 600;
                            bottom = frame_size * 67 / 600;
                            break;
                        case "birthday_18.png":
                            left = frame_size * 151 / 600;
                            top = frame_size * 114 / 600;
                            right = frame_size * 146 / 600;
                            bottom = frame_size * 118 / 600;
                            break;
                        case "birthday_19.png":
                            left = frame_size * 94 / 600;
                            top = frame_size * 99 / 600;
                            right = frame_size * 99 / 600;
                            bottom = frame_size * 96 / 600;
                            break;
                        case "birthday_20.png":
                            left = frame_size * 253 / 600;
                            top = frame_size * 159 / 600;
                            right = frame_size * 58 / 600;
                            bottom = frame_size * 86 / 600;
                            break;
                    }
                    // Without this break the birthday branch would fall into "love", and its
                    // margins would overwrite these.
                    break;
                case "love":
                    // Same layout as the birthday branch: position 0 to 7 when the path is empty,
                    // otherwise an exact file name.
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 165 / 600;
                                top = frame_size * 56 / 600;
                                right = frame_size * 100 / 600;
                                bottom = frame_size * 202 / 600;
                                break;
                            case 1:
                                left = frame_size * 224 / 600;
                                top = frame_size * 43 / 600;
                                right = frame_size * 44 / 600;
                                bottom = frame_size * 234 / 600;
                                break;
                            case 2:
                                left = frame_size * 145 / 600;
                                top = frame_size * 92 / 600;
                                right = frame_size * 134 / 600;
                                bottom = frame_size * 230 / 600;
                                break;
                            case 3:
                                left = frame_size * 92 / 600;
                                top = frame_size * 155 / 600;
                                right = frame_size * 154 / 600;
                                bottom = frame_size * 109 / 600;
                                break;
                            case 4:
                                left = frame_size * 219 / 600;
                                top = frame_size * 111 / 600;
                                right = frame_size * 74 / 600;
                                bottom = frame_size * 203 / 600;
                                break;
                            case 5:
                                left = frame_size * 207 / 600;
                                top = frame_size * 186 / 600;
                                right = frame_size * 31 / 600;
                                bottom = frame_size * 130 / 600;
                                break;
                            case 6:
                                left = frame_size * 203 / 600;
                                top = frame_size * 59 / 600;
                                right = frame_size * 38 / 600;
                                bottom = frame_size * 197 / 600;
                                break;
                            case 7:
                                left = frame_size * 251 / 600;
                                top = frame_size * 11 / 600;
                                right = frame_size * 32 / 600;
                                bottom = frame_size * 270 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "love_9.png":
                            left = frame_size * 252 / 600;
                            top = frame_size * 86 / 600;
                            right = frame_size * 63 / 600;
                            bottom = frame_size * 240 / 600;
                            break;
                        case "love_10.png":
                            left = frame_size * 210 / 600;
                            top = frame_size * 67 / 600;
                            right = frame_size * 52 / 600;
                            bottom = frame_size * 230 / 600;
                            break;
                        case "love_11.png":
                            left = frame_size * 86 / 600;
                            top = frame_size * 123 / 600;
                            right = frame_size * 89 / 600;
                            bottom = frame_size * 85 / 600;
                            break;
                        case "love_12.png":
                            left = frame_size * 127 / 600;
                            top = frame_size * 138 / 600;
                            right = frame_size * 111 / 600;
                            bottom = frame_size * 104 / 600;
                            break;
                        case "love_13.png":
                            left = frame_size * 52 / 600;
                            top = frame_size * 96 / 600;
                            right = frame_size * 156 / 600;
                            bottom = frame_size * 139 / 600;
                            break;
                        case "love_14.png":
                            left = frame_size * 14 / 600;
                            top = frame_size * 139 / 600;
                            right = frame_size * 220 / 600;
                            bottom = frame_size * 35 / 600;
                            break;
                        case "love_15.png":
                            left = frame_size * 232 / 600;
                            top = frame_size * 124 / 600;
                            right = frame_size * 125 / 600;
                            bottom = frame_size * 166 / 600;
                            break;
                        case "love_16.png":
                            left = frame_size * 115 / 600;
                            top = frame_size * 90 / 600;
                            right = frame_size * 145 / 600;
                            bottom = frame_size * 218 / 600;
                            break;
                        case "love_17.png":
                            left = frame_size * 65 / 600;
                            top = frame_size * 109 / 600;
                            right = frame_size * 210 / 600;
                            bottom = frame_size * 75 / 600;
                            break;
                        case "love_18.png":
                            left = frame_size * 14 / 600;
                            top = frame_size * 80 / 600;
                            right = frame_size * 215 / 600;
                            bottom = frame_size * 111 / 600;
                            break;
                        case "love_19.png":
                            left = frame_size * 50 / 600;
                            top = frame_size * 121 / 600;
                            right = frame_size * 157 / 600;
                            bottom = frame_size * 230 / 600;
                            break;
                        case "love_20.png":
                            left = frame_size * 128 / 600;
                            top = frame_size * 99 / 600;
                            right = frame_size * 113 / 600;
                            bottom = frame_size * 175 / 600;
                            break;
                    }
                    break;
                case "morning":
                    // This branch is keyed by the category string "morning", but the file names
                    // below begin with "goodmorning_".
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 73 / 600;
                                top = frame_size * 79 / 600;
                                right = frame_size * 233 / 600;
                                bottom = frame_size * 95 / 600;
                                break;
                            case 1:
                                left = frame_size * 266 / 600;
                                top = frame_size * 57 / 600;
                                right = frame_size * 44 / 600;
                                bottom = frame_size * 251 / 600;
                                break;
                            case 2:
                                left = frame_size * 256 / 600;
                                top = frame_size * 45 / 600;
                                right = frame_size * 57 / 600;
                                bottom = frame_size * 268 / 600;
                                break;
                            case 3:
                                left = frame_size * 79 / 600;
                                top = frame_size * 69 / 600;
                                right = frame_size * 240 / 600;
                                bottom = frame_size * 202 / 600;
                                break;
                            case 4:
                                left = frame_size * 61 / 600;
                                top = frame_size * 101 / 600;
                                right = frame_size * 318 / 600;
                                bottom = frame_size * 183 / 600;
                                break;
                            case 5:
                                left = frame_size * 146 / 600;
                                top = frame_size * 43 / 600;
                                right = frame_size * 156 / 600;
                                bottom = frame_size * 253 / 600;
                                break;
                            case 6:
                                left = frame_size * 82 / 600;
                                top = frame_size * 56 / 600;
                                right = frame_size * 233 / 600;
                                bottom = frame_size * 250 / 600;
                                break;
                            case 7:
                                left = frame_size * 53 / 600;
                                top = frame_size * 78 / 600;
                                right = frame_size * 251 / 600;
                                bottom = frame_size * 225 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "goodmorning_9.png":
                            left = frame_size * 46 / 600;
                            top = frame_size * 159 / 600;
                            right = frame_size * 210 / 600;
                            bottom = frame_size * 110 / 600;
                            break;
                        case "goodmorning_10.png":
                            left = frame_size * 308 / 600;
                            top = frame_size * 229 / 600;
                            right = frame_size * 60 / 600;
                            bottom = frame_size * 48 / 600;
                            break;
                        case "goodmorning_11.png":
                            left = frame_size * 63 / 600;
                            top = frame_size * 191 / 600;
                            right = frame_size * 109 / 600;
                            bottom = frame_size * 206 / 600;
                            break;
                        case "goodmorning_12.png":
                            left = frame_size * 265 / 600;
                            top = frame_size * 181 / 600;
                            right = frame_size * 72 / 600;
                            bottom = frame_size * 62 / 600;
                            break;
                        case "goodmorning_13.png":
                            left = frame_size * 244 / 600;
                            top = frame_size * 48 / 600;
                            right = frame_size * 92 / 600;
                            bottom = frame_size * 287 / 600;
                            break;
                        case "goodmorning_14.png":
                            left = frame_size * 262 / 600;
                            top = frame_size * 157 / 600;
                            right = frame_size * 75 / 600;
                            bottom = frame_size * 178 / 600;
                            break;
                        case "goodmorning_15.png":
                            left = frame_size * 52 / 600;
                            top = frame_size * 173 / 600;
                            right = frame_size * 238 / 600;
                            bottom = frame_size * 106 / 600;
                            break;
                        case "goodmorning_16.png":
                            left = frame_size * 222 / 600;
                            top = frame_size * 67 / 600;
                            right = frame_size * 16 / 600;
                            bottom = frame_size * 238 / 600;
                            break;
                        case "goodmorning_17.png":
                            left = frame_size * 27 / 600;
                            top = frame_size * 146 / 600;
                            right = frame_size * 259 / 600;
                            bottom = frame_size * 94 / 600;
                            break;
                        case "goodmorning_18.png":
                            left = frame_size * 233 / 600;
                            top = frame_size * 60 / 600;
                            right = frame_size * 18 / 600;
                            bottom = frame_size * 278 / 600;
                            break;
                        case "goodmorning_19.png":
                            left = frame_size * 248 / 600;
                            top = frame_size * 200 / 600;
                            right = frame_size * 40 / 600;
                            bottom = frame_size * 77 / 600;
                            break;
                        case "goodmorning_20.png":
                            left = frame_size * 158 / 600;
                            top = frame_size * 249 / 600;
                            right = frame_size * 184 / 600;
                            bottom = frame_size * 68 / 600;
                            break;
                    }
                    break;
                case "funny":
                    // Same two-way selection as the categories above.
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 248 / 600;
                                top = frame_size * 181 / 600;
                                right = frame_size * 90 / 600;
                                bottom = frame_size * 150 / 600;
                                break;
                            case 1:
                                left = frame_size * 186 / 600;
                                top = frame_size * 297 / 600;
                                right = frame_size * 190 / 600;
                                bottom = frame_size * 90 / 600;
                                break;
                            case 2:
                                left = frame_size * 65 / 600;
                                top = frame_size * 147 / 600;
                                right = frame_size * 64 / 600;
                                bottom = frame_size * 88 / 600;
                                break;
                            case 3:
                                left = frame_size * 220 / 600;
                                top = frame_size * 85 / 600;
                                right = frame_size * 115 / 600;
                                bottom = frame_size * 250 / 600;
                                break;
                            case 4:
                                left = frame_size * 152 / 600;
                                top = frame_size * 70 / 600;
                                right = frame_size * 148 / 600;
                                bottom = frame_size * 176 / 600;
                                break;
                            case 5:
                                left = frame_size * 180 / 600;
                                top = frame_size * 92 / 600;
                                right = frame_size * 130 / 600;
                                bottom = frame_size * 210 / 600;
                                break;
                            case 6:
                                left = frame_size * 226 / 600;
                                top = frame_size * 233 / 600;
                                right = frame_size * 74 / 600;
                                bottom = frame_size * 75 / 600;
                                break;
                            case 7:
                                left = frame_size * 166 / 600;
                                top = frame_size * 59 / 600;
                                right = frame_size * 200 / 600;
                                bottom = frame_size * 308 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "funny_9.png":
                            left = frame_size * 208 / 600;
                            top = frame_size * 127 / 600;
                            right = frame_size * 138 / 600;
                            bottom = frame_size * 222 / 600;
                            break;
                        case "funny_10.png":
                            left = frame_size * 63 / 600;
                            top = frame_size * 192 / 600;
                            right = frame_size * 230 / 600;
                            bottom = frame_size * 116 / 600;
                            break;
                        case "funny_11.png":
                            left = frame_size * 145 / 600;
                            top = frame_size * 93 / 600;
                            right = frame_size * 178 / 600;
                            bottom = frame_size * 258 / 600;
                            break;
                        case "funny_12.png":
                            left = frame_size * 114 / 600;
                            top = frame_size * 214 / 600;
                            right = frame_size * 152 / 600;
                            bottom = frame_size * 95 / 600;
                            break;
                        case "funny_13.png":
                            left = frame_size * 86 / 600;
                            top = frame_size * 288 / 600;
                            right = frame_size * 86 / 600;
                            bottom = frame_size * 73 / 600;
                            break;
                        case "funny_14.png":
                            left = frame_size * 352 / 600;
                            top = frame_size * 72 / 600;
                            right = frame_size * 21 / 600;
                            bottom = frame_size * 112 / 600;
                            break;
                        case "funny_15.png":
                            left = frame_size * 215 / 600;
                            top = frame_size * 45 / 600;
                            right = frame_size * 112 / 600;
                            bottom = frame_size * 244 / 600;
                            break;
                        case "funny_16.png":
                            left = frame_size * 68 / 600;
                            top = frame_size * 20 / 600;
                            right = frame_size * 373 / 600;
                            bottom = frame_size * 260 / 600;
                            break;
                        case "funny_17.png":
                            left = frame_size * 71 / 600;
                            top = frame_size * 116 / 600;
                            right = frame_size * 205 / 600;
                            bottom = frame_size * 221 / 600;
                            break;
                        case "funny_18.png":
                            left = frame_size * 154 / 600;
                            top = frame_size * 114 / 600;
                            right = frame_size * 237 / 600;
                            bottom = frame_size * 208 / 600;
                            break;
                        case "funny_19.png":
                            left = frame_size * 168 / 600;
                            top = frame_size * 80 / 600;
                            right = frame_size * 191 / 600;
                            bottom = frame_size * 219 / 600;
                            break;
                        case "funny_20.png":
                            left = frame_size * 50 / 600;
                            top = frame_size * 257 / 600;
                            right = frame_size * 226 / 600;
                            bottom = frame_size * 22 / 600;
                            break;
                    }
                    break;
                case "hoarding":
                    // Same two-way selection as the categories above.
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 26 / 600;
                                top = frame_size * 111 / 600;
                                right = frame_size * 24 / 600;
                                bottom = frame_size * 71 / 600;
                                break;
                            case 1:
                                left = frame_size * 64 / 600;
                                top = frame_size * 105 / 600;
                                right = frame_size * 172 / 600;
                                bottom = frame_size * 184 / 600;
                                break;
                            case 2:
                                left = frame_size * 111 / 600;
                                top = frame_size * 149 / 600;
                                right = frame_size * 141 / 600;
                                bottom = frame_size * 73 / 600;
                                break;
                            case 3:
                                left = frame_size * 143 / 600;
                                top = frame_size * 84 / 600;
                                right = frame_size * 38 / 600;
                                bottom = frame_size * 214 / 600;
                                break;
                            case 4:
                                left = frame_size * 90 / 600;
                                top = frame_size * 203 / 600;
                                right = frame_size * 153 / 600;
                                bottom = frame_size * 101 / 600;
                                break;
                            case 5:
                                left = frame_size * 255 / 600;
                                top = frame_size * 95 / 600;
                                right = frame_size * 112 / 600;
                                bottom = frame_size * 168 / 600;
                                break;
                            case 6:
                                left = frame_size * 254 / 600;
                                top = frame_size * 138 / 600;
                                right = frame_size * 99 / 600;
                                bottom = frame_size * 116 / 600;
                                break;
                            case 7:
                                left = frame_size * 176 / 600;
                                top = frame_size * 208 / 600;
                                right = frame_size * 155 / 600;
                                bottom = frame_size * 155 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "hoarding_9.png":
                            left = frame_size * 102 / 600;
                            top = frame_size * 52 / 600;
                            right = frame_size * 169 / 600;
                            bottom = frame_size * 179 / 600;
                            break;
                        case "hoarding_10.png":
                            left = frame_size * 145 / 600;
                            top = frame_size * 60 / 600;
                            right = frame_size * 144 / 600;
                            bottom = frame_size * 253 / 600;
                            break;
                        case "hoarding_11.png":
                            left = frame_size * 165 / 600;
                            top = frame_size * 135 / 600;
                            right = frame_size * 232 / 600;
                            bottom = frame_size * 173 / 600;
                            break;
                        case "hoarding_12.png":
                            left = frame_size * 235 / 600;
                            top = frame_size * 101 / 600;
                            right = frame_size * 135 / 600;
                            bottom = frame_size * 172 / 600;
                            break;
                        case "hoarding_13.png":
                            left = frame_size * 154 / 600;
                            top = frame_size * 137 / 600;
                            right = frame_size * 306 / 600;
                            bottom = frame_size * 128 / 600;
                            break;
                        case "hoarding_14.png":
                            left = frame_size * 269 / 600;
                            top = frame_size * 99 / 600;
                            right = frame_size * 86 / 600;
                            bottom = frame_size * 128 / 600;
                            break;
                        case "hoarding_15.png":
                            left = frame_size * 107 / 600;
                            top = frame_size * 86 / 600;
                            right = frame_size * 306 / 600;
                            bottom = frame_size * 250 / 600;
                            break;
                        case "hoarding_16.png":
                            left = frame_size * 214 / 600;
                            top = frame_size * 163 / 600;
                            right = frame_size * 84 / 600;
                            bottom = frame_size * 218 / 600;
                            break;
                        case "hoarding_17.png":
                            left = frame_size * 86 / 600;
                            top = frame_size * 116 / 600;
                            right = frame_size * 302 / 600;
                            bottom = frame_size * 83 / 600;
                            break;
                        case "hoarding_18.png":
                            left = frame_size * 94 / 600;
                            top = frame_size * 132 / 600;
                            right = frame_size * 281 / 600;
                            bottom = frame_size * 166 / 600;
                            break;
                        case "hoarding_19.png":
                            left = frame_size * 28 / 600;
                            top = frame_size * 42 / 600;
                            right = frame_size * 208 / 600;
                            bottom = frame_size * 261 / 600;
                            break;
                        case "hoarding_20.png":
                            left = frame_size * 147 / 600;
                            top = frame_size * 149 / 600;
                            right = frame_size * 131 / 600;
                            bottom = frame_size * 150 / 600;
                            break;
                    }
                    break;
                case "wedding":
                    // Same two-way selection as the categories above.
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 180 / 600;
                                top = frame_size * 142 / 600;
                                right = frame_size * 173 / 600;
                                bottom = frame_size * 100 / 600;
                                break;
                            case 1:
                                left = frame_size * 106 / 600;
                                top = frame_size * 73 / 600;
                                right = frame_size * 235 / 600;
                                bottom = frame_size * 241 / 600;
                                break;
                            case 2:
                                left = frame_size * 308 / 600;
                                top = frame_size * 187 / 600;
                                right = frame_size * 45 / 600;
                                bottom = frame_size * 58 / 600;
                                break;
                            case 3:
                                left = frame_size * 55 / 600;
                                top = frame_size * 58 / 600;
                                right = frame_size * 247 / 600;
                                bottom = frame_size * 240 / 600;
                                break;
                            case 4:
                                left = frame_size * 254 / 600;
                                top = frame_size * 190 / 600;
                                right = frame_size * 53 / 600;
                                bottom = frame_size * 43 / 600;
                                break;
                            case 5:
                                left = frame_size * 65 / 600;
                                top = frame_size * 77 / 600;
                                right = frame_size * 184 / 600;
                                bottom = frame_size * 165 / 600;
                                break;
                            case 6:
                                left = frame_size * 31 / 600;
                                top = frame_size * 160 / 600;
                                right = frame_size * 244 / 600;
                                bottom = frame_size * 108 / 600;
                                break;
                            case 7:
                                left = frame_size * 234 / 600;
                                top = frame_size * 58 / 600;
                                right = frame_size * 37 / 600;
                                bottom = frame_size * 187 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "wedding_9.png":
                            left = frame_size * 140 / 600;
                            top = frame_size * 41 / 600;
                            right = frame_size * 22 / 600;
                            bottom = frame_size * 139 / 600;
                            break;
                        case "wedding_10.png":
                            left = frame_size * 65 / 600;
                            top = frame_size * 278 / 600;
                            right = frame_size * 67 / 600;
                            bottom = frame_size * 88 / 600;
                            break;
                        case "wedding_11.png":
                            left = frame_size * 203 / 600;
                            top = frame_size * 141 / 600;
                            right = frame_size * 61 / 600;
                            bottom = frame_size * 96 / 600;
                            break;
                        case "wedding_12.png":
                            left = frame_size * 179 / 600;
                            top = frame_size * 229 / 600;
                            right = frame_size * 169 / 600;
                            bottom = frame_size * 79 / 600;
                            break;
                        case "wedding_13.png":
                            left = frame_size * 208 / 600;
                            top = frame_size * 195 / 600;
                            right = frame_size * 142 / 600;
                            bottom = frame_size * 101 / 600;
                            break;
                        case "wedding_14.png":
                            left = frame_size * 165 / 600;
                            top = frame_size * 256 / 600;
                            right = frame_size * 73 / 600;
                            bottom = frame_size * 55 / 600;
                            break;
                        case "wedding_15.png":
                            left = frame_size * 140 / 600;
                            top = frame_size * 96 / 600;
                            right = frame_size * 153 / 600;
                            bottom = frame_size * 122 / 600;
                            break;
                        case "wedding_16.png":
                            left = frame_size * 69 / 600;
                            top = frame_size * 171 / 600;
                            right = frame_size * 276 / 600;
                            bottom = frame_size * 91 / 600;
                            break;
                        case "wedding_17.png":
                            left = frame_size * 267 / 600;
                            top = frame_size * 188 / 600;
                            right = frame_size * 114 / 600;
                            bottom = frame_size * 110 / 600;
                            break;
                        case "wedding_18.png":
                            left = frame_size * 23 / 600;
                            top = frame_size * 187 / 600;
                            right = frame_size * 155 / 600;
                            bottom = frame_size * 87 / 600;
                            break;
                        case "wedding_19.png":
                            left = frame_size * 165 / 600;
                            top = frame_size * 55 / 600;
                            right = frame_size * 84 / 600;
                            bottom = frame_size * 174 / 600;
                            break;
                        case "wedding_20.png":
                            left = frame_size * 142 / 600;
                            top = frame_size * 134 / 600;
                            right = frame_size * 196 / 600;
                            bottom = frame_size * 104 / 600;
                            break;
                    }
                    break;
                case "creative":
                    // Same two-way selection as the categories above.
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 162 / 600;
                                top = frame_size * 18 / 600;
                                right = frame_size * 140 / 600;
                                bottom = frame_size * 326 / 600;
                                break;
                            case 1:
                                left = frame_size * 105 / 600;
                                top = frame_size * 37 / 600;
                                right = frame_size * 57 / 600;
                                bottom = frame_size * 192 / 600;
                                break;
                            case 2:
                                left = frame_size * 119 / 600;
                                top = frame_size * 198 / 600;
                                right = frame_size * 112 / 600;
                                bottom = frame_size * 132 / 600;
                                break;
                            case 3:
                                left = frame_size * 168 / 600;
                                top = frame_size * 20 / 600;
                                right = frame_size * 128 / 600;
                                bottom = frame_size * 313 / 600;
                                break;
                            case 4:
                                left = frame_size * 229 / 600;
                                top = frame_size * 195 / 600;
                                right = frame_size * 198 / 600;
                                bottom = frame_size * 197 / 600;
                                break;
                            case 5:
                                left = frame_size * 154 / 600;
                                top = frame_size * 87 / 600;
                                right = frame_size * 258 / 600;
                                bottom = frame_size * 257 / 600;
                                break;
                            case 6:
                                left = frame_size * 119 / 600;
                                top = frame_size * 225 / 600;
                                right = frame_size * 200 / 600;
                                bottom = frame_size * 55 / 600;
                                break;
                            case 7:
                                left = frame_size * 227 / 600;
                                top = frame_size * 135 / 600;
                                right = frame_size * 73 / 600;
                                bottom = frame_size * 123 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "creative_9.png":
                            left = frame_size * 24 / 600;
                            top = frame_size * 222 / 600;
                            right = frame_size * 267 / 600;
                            bottom = frame_size * 83 / 600;
                            break;
                        case "creative_10.png":
                            left = frame_size * 210 / 600;
                            top = frame_size * 170 / 600;
                            right = frame_size * 70 / 600;
                            bottom = frame_size * 126 / 600;
                            break;
                        case "creative_11.png":
                            left = frame_size * 60 / 600;
                            top = frame_size * 44 / 600;
                            right = frame_size * 207 / 600;
                            bottom = frame_size * 170 / 600;
                            break;
                        case "creative_12.png":
                            left = frame_size * 177 / 600;
                            top = frame_size * 230 / 600;
                            right = frame_size * 155 / 600;
                            bottom = frame_size * 113 / 600;
                            break;
                        case "creative_13.png":
                            left = frame_size * 133 / 600;
                            top = frame_size * 251 / 600;
                            right = frame_size * 48 / 600;
                            bottom = frame_size * 68 / 600;
                            break;
                        case "creative_14.png":
                            left = frame_size * 129 / 600;
                            top = frame_size * 164 / 600;
                            right = frame_size * 68 / 600;
                            bottom = frame_size * 94 / 600;
                            break;
                        case "creative_15.png":
                            left = frame_size * 84 / 600;
                            top = frame_size * 86 / 600;
                            right = frame_size * 205 / 600;
                            bottom = frame_size * 205 / 600;
                            break;
                        case "creative_16.png":
                            left = frame_size * 120 / 600;
                            top = frame_size * 151 / 600;
                            right = frame_size * 297 / 600;
                            bottom = frame_size * 267 / 600;
                            break;
                        case "creative_17.png":
                            left = frame_size * 331 / 600;
                            top = frame_size * 54 / 600;
                            right = frame_size * 50 / 600;
                            bottom = frame_size * 185 / 600;
                            break;
                        case "creative_18.png":
                            left = frame_size * 35 / 600;
                            top = frame_size * 193 / 600;
                            right = frame_size * 258 / 600;
                            bottom = frame_size * 98 / 600;
                            break;
                        case "creative_19.png":
                            left = frame_size * 38 / 600;
                            top = frame_size * 264 / 600;
                            right = frame_size * 322 / 600;
                            bottom = frame_size * 63 / 600;
                            break;
                        case "creative_20.png":
                            left = frame_size * 280 / 600;
                            top = frame_size * 84 / 600;
                            right = frame_size * 62 / 600;
                            bottom = frame_size * 263 / 600;
                            break;
                    }
                    break;
                case "flower":
                    // Same two-way selection as the categories above.
                    if (framePath.equals("")) {
                        switch (position) {
                            case 0:
                                left = frame_size * 53 / 600;
                                top = frame_size * 72 / 600;
                                right = frame_size * 209 / 600;
                                bottom = frame_size * 213 / 600;
                                break;
                            case 1:
                                left = frame_size * 95 / 600;
                                top = frame_size * 76 / 600;
                                right = frame_size * 116 / 600;
                                bottom = frame_size * 160 / 600;
                                break;
                            case 2:
                                left = frame_size * 38 / 600;
                                top = frame_size * 113 / 600;
                                right = frame_size * 221 / 600;
                                bottom = frame_size * 151 / 600;
                                break;
                            case 3:
                                left = frame_size * 280 / 600;
                                top = frame_size * 60 / 600;
                                right = frame_size * 52 / 600;
                                bottom = frame_size * 194 / 600;
                                break;
                            case 4:
                                left = frame_size * 61 / 600;
                                top = frame_size * 204 / 600;
                                right = frame_size * 178 / 600;
                                bottom = frame_size * 67 / 600;
                                break;
                            case 5:
                                left = frame_size * 119 / 600;
                                top = frame_size * 135 / 600;
                                right = frame_size * 152 / 600;
                                bottom = frame_size * 160 / 600;
                                break;
                            case 6:
                                left = frame_size * 252 / 600;
                                top = frame_size * 50 / 600;
                                right = frame_size * 34 / 600;
                                bottom = frame_size * 228 / 600;
                                break;
                            case 7:
                                left = frame_size * 56 / 600;
                                top = frame_size * 55 / 600;
                                right = frame_size * 238 / 600;
                                bottom = frame_size * 247 / 600;
                                break;
                        }
                    } else switch (framePath) {
                        case "flower_9.png":
                            left = frame_size * 50 / 600;
                            top = frame_size * 104 / 600;
                            right = frame_size * 248 / 600;
                            bottom = frame_size * 198 / 600;
                            break;
                        case "flower_10.png":
                            left = frame_size * 122 / 600;
                            top = frame_size * 67 / 600;
                            right = frame_size * 138 / 600;
                            bottom = frame_size * 15 / 600;
                            break;
                        case "flower_11.png":
                            left = frame_size * 173 / 600;
                            top = frame_size * 85 / 600;
                            right = frame_size * 127 / 600;
                            bottom = frame_size * 183 / 600;
                            break;
                        case "flower_12.png":
                            left = frame_size * 273 / 600;
                            top = frame_size * 98 / 600;
                            right = frame_size * 93 / 600;
                            bottom = frame_size * 276 / 600;
                            break;
                        case "flower_13.png":
                            left = frame_size * 265 / 600;
                            top = frame_size * 60 / 600;
                            right = frame_size * 100 / 600;
                            bottom = frame_size * 271 / 600;
                            break;
                        case "flower_14.png":
                            left = frame_size * 278 / 600;
                            top = frame_size * 92 / 600;
                            right = frame_size * 49 / 600;
                            bottom = frame_size * 230 / 600;
                            break;
                        case "flower_15.png":
                            left = frame_size * 84 / 600;
                            top = frame_size * 57 / 600;
                            right = frame_size * 237 / 600;
                            bottom = frame_size * 224 / 600;
                            break;
                        case "flower_16.png":
                            left = frame_size * 172 / 600;
                            top = frame_size * 35 / 600;
                            right = frame_size * 52 / 600;
                            bottom = frame_size * 184 / 600;
                            break;
                        case "flower_17.png":
                            left = frame_size * 275 / 600;
                            top = frame_size * 63 / 600;
                            right = frame_size * 65 / 600;
                            bottom = frame_size * 274 / 600;
                            break;
                        case "flower_18.png":
                            left = frame_size * 66 / 600;
                            top = frame_size * 75 / 600;
                            right = frame_size * 235 / 600;
                            bottom = frame_size * 277 / 600;
                            break;
                        case "flower_19.png":
                            left = frame_size * 56 / 600;
                            top = frame_size * 105 / 600;
                            right = frame_size * 264 / 600;
                            bottom = frame_size * 219 / 600;
                            break;
                        case "flower_20.png":
                            left = frame_size * 53 / 600;
                            top = frame_size * 36 / 600;
                            right = frame_size * 240 / 600;
                            bottom = frame_size * 263 / 600;
                            break;
                    }
                    break;
            }

            // A new params object discards any rules or margins previously set on frame_layout.
            // With MATCH_PARENT in both dimensions, the visible size is the parent size minus the
            // margins. If left + right is at least the parent width, the layout gets no visible
            // width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Margins are in pixels, the same unit as frame_size.
            params.setMargins(left, top, right, bottom);
            frame_layout.setLayoutParams(params);

        } catch (Exception e) {
            // The failure is only logged. The layout keeps its previous params, and the caller is
            // not told.
            e.printStackTrace();
        }
    }
}
