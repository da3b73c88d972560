/*
 * Holds static tables of drawable resource ids for collage layout icons, one table for each frame
 * count from one to eight. Each table is a package-visible Integer array that callers read by
 * index, and each boxed element unboxes to the int id a drawable lookup takes. In every table
 * except threeFrameIcons, index i holds the icon whose name ends in i + 1.
 */
package galsavio.new_year_2015_fireworks.collage;

import galsavio.new_year_2015_fireworks.R;

public class CollageIcons {
    /**
     * 15 entries, so valid indexes run from 0 to 14. Index 0 gives single_frame_collage_icon_1,
     * and index 15 or beyond throws ArrayIndexOutOfBoundsException.
     */
    static Integer[] singleFrameIcons = {
            R.drawable.single_frame_collage_icon_1,
            R.drawable.single_frame_collage_icon_2,
            R.drawable.single_frame_collage_icon_3,
            R.drawable.single_frame_collage_icon_4,
            R.drawable.single_frame_collage_icon_5,
            R.drawable.single_frame_collage_icon_6,
            R.drawable.single_frame_collage_icon_7,
            R.drawable.single_frame_collage_icon_8,
            R.drawable.single_frame_collage_icon_9,
            R.drawable.single_frame_collage_icon_10,
            R.drawable.single_frame_collage_icon_11,
            R.drawable.single_frame_collage_icon_12,
            R.drawable.single_frame_collage_icon_13,
            R.drawable.single_frame_collage_icon_14,
            R.drawable.single_frame_collage_icon_15,
    };
    /**
     * Also 15 entries, indexes 0 to 14. By the i + 1 rule, index 9 gives
     * two_frames_collage_icon_10 and index 14 gives two_frames_collage_icon_15.
     */
    static Integer[] twoFrameIcons = {
            R.drawable.two_frames_collage_icon_1,
            R.drawable.two_frames_collage_icon_2,
            R.drawable.two_frames_collage_icon_3,
            R.drawable.two_frames_collage_icon_4,
            R.drawable.two_frames_collage_icon_5,
            R.drawable.two_frames_collage_icon_6,
            R.drawable.two_frames_collage_icon_7,
            R.drawable.two_frames_collage_icon_8,
            R.drawable.two_frames_collage_icon_9,
            R.drawable.two_frames_collage_icon_10,
            R.drawable.two_frames_collage_icon_11,
            R.drawable.two_frames_collage_icon_12,
            R.drawable.two_frames_collage_icon_13,
            R.drawable.two_frames_collage_icon_14,
            R.drawable.two_frames_collage_icon_15,
    };
    /**
     * 18 entries, but index 2 holds three_frames_collage_icon_4 and index 3 holds
     * three_frames_collage_icon_3. Every other index i still gives icon i + 1, for example index
     * 17 gives three_frames_collage_icon_18.
     */
    static Integer[] threeFrameIcons = {
            R.drawable.three_frames_collage_icon_1,
            R.drawable.three_frames_collage_icon_2,
            R.drawable.three_frames_collage_icon_4,
            R.drawable.three_frames_collage_icon_3,
            R.drawable.three_frames_collage_icon_5,
            R.drawable.three_frames_collage_icon_6,
            R.drawable.three_frames_collage_icon_7,
            R.drawable.three_frames_collage_icon_8,
            R.drawable.three_frames_collage_icon_9,
            R.drawable.three_frames_collage_icon_10,
            R.drawable.three_frames_collage_icon_11,
            R.drawable.three_frames_collage_icon_12,
            R.drawable.three_frames_collage_icon_13,
            R.drawable.three_frames_collage_icon_14,
            R.drawable.three_frames_collage_icon_15,
            R.drawable.three_frames_collage_icon_16,
            R.drawable.three_frames_collage_icon_17,
            R.drawable.three_frames_collage_icon_18,
    };
    /**
     * 18 entries, indexes 0 to 17, in plain numeric order. Index 17 gives
     * four_frames_collage_icon_18, and index 18 throws ArrayIndexOutOfBoundsException.
     */
    static Integer[] fourFrameIcons = {
            R.drawable.four_frames_collage_icon_1,
            R.drawable.four_frames_collage_icon_2,
            R.drawable.four_frames_collage_icon_3,
            R.drawable.four_frames_collage_icon_4,
            R.drawable.four_frames_collage_icon_5,
            R.drawable.four_frames_collage_icon_6,
            R.drawable.four_frames_collage_icon_7,
            R.drawable.four_frames_collage_icon_8,
            R.drawable.four_frames_collage_icon_9,
            R.drawable.four_frames_collage_icon_10,
            R.drawable.four_frames_collage_icon_11,
            R.drawable.four_frames_collage_icon_12,
            R.drawable.four_frames_collage_icon_13,
            R.drawable.four_frames_collage_icon_14,
            R.drawable.four_frames_collage_icon_15,
            R.drawable.four_frames_collage_icon_16,
            R.drawable.four_frames_collage_icon_17,
            R.drawable.four_frames_collage_icon_18,
    };

    /**
     * 18 entries in numeric order. Index 4 gives five_frames_collage_icon_5, and the last valid
     * index is 17.
     */
    static Integer[] fiveFrameIcons = {
            R.drawable.five_frames_collage_icon_1,
            R.drawable.five_frames_collage_icon_2,
            R.drawable.five_frames_collage_icon_3,
            R.drawable.five_frames_collage_icon_4,
            R.drawable.five_frames_collage_icon_5,
            R.drawable.five_frames_collage_icon_6,
            R.drawable.five_frames_collage_icon_7,
            R.drawable.five_frames_collage_icon_8,
            R.drawable.five_frames_collage_icon_9,
            R.drawable.five_frames_collage_icon_10,
            R.drawable.five_frames_collage_icon_11,
            R.drawable.five_frames_collage_icon_12,
            R.drawable.five_frames_collage_icon_13,
            R.drawable.five_frames_collage_icon_14,
            R.drawable.five_frames_collage_icon_15,
            R.drawable.five_frames_collage_icon_16,
            R.drawable.five_frames_collage_icon_17,
            R.drawable.five_frames_collage_icon_18,
    };

    /**
     * 18 entries in numeric order. Index 0 gives six_frames_collage_icon_1 and index 17 gives
     * six_frames_collage_icon_18.
     */
    static Integer[] sixFrameIcons = {
            R.drawable.six_frames_collage_icon_1,
            R.drawable.six_frames_collage_icon_2,
            R.drawable.six_frames_collage_icon_3,
            R.drawable.six_frames_collage_icon_4,
            R.drawable.six_frames_collage_icon_5,
            R.drawable.six_frames_collage_icon_6,
            R.drawable.six_frames_collage_icon_7,
            R.drawable.six_frames_collage_icon_8,
            R.drawable.six_frames_collage_icon_9,
            R.drawable.six_frames_collage_icon_10,
            R.drawable.six_frames_collage_icon_11,
            R.drawable.six_frames_collage_icon_12,
            R.drawable.six_frames_collage_icon_13,
            R.drawable.six_frames_collage_icon_14,
            R.drawable.six_frames_collage_icon_15,
            R.drawable.six_frames_collage_icon_16,
            R.drawable.six_frames_collage_icon_17,
            R.drawable.six_frames_collage_icon_18,
    };
    /**
     * 18 entries in numeric order. Index i gives seven_frames_collage_icon_(i + 1), so index 11
     * gives icon 12.
     */
    static Integer[] sevenFrameIcons = {
            R.drawable.seven_frames_collage_icon_1,
            R.drawable.seven_frames_collage_icon_2,
            R.drawable.seven_frames_collage_icon_3,
            R.drawable.seven_frames_collage_icon_4,
            R.drawable.seven_frames_collage_icon_5,
            R.drawable.seven_frames_collage_icon_6,
            R.drawable.seven_frames_collage_icon_7,
            R.drawable.seven_frames_collage_icon_8,
            R.drawable.seven_frames_collage_icon_9,
            R.drawable.seven_frames_collage_icon_10,
            R.drawable.seven_frames_collage_icon_11,
            R.drawable.seven_frames_collage_icon_12,
            R.drawable.seven_frames_collage_icon_13,
            R.drawable.seven_frames_collage_icon_14,
            R.drawable.seven_frames_collage_icon_15,
            R.drawable.seven_frames_collage_icon_16,
            R.drawable.seven_frames_collage_icon_17,
            R.drawable.seven_frames_collage_icon_18,
    };
    /**
     * 18 entries in numeric order, the largest frame count in this class. Index 17 gives
     * eight_frames_collage_icon_18.
     */
    static Integer[] eightFrameIcons = {
            R.drawable.eight_frames_collage_icon_1,
            R.drawable.eight_frames_collage_icon_2,
            R.drawable.eight_frames_collage_icon_3,
            R.drawable.eight_frames_collage_icon_4,
            R.drawable.eight_frames_collage_icon_5,
            R.drawable.eight_frames_collage_icon_6,
            R.drawable.eight_frames_collage_icon_7,
            R.drawable.eight_frames_collage_icon_8,
            R.drawable.eight_frames_collage_icon_9,
            R.drawable.eight_frames_collage_icon_10,
            R.drawable.eight_frames_collage_icon_11,
            R.drawable.eight_frames_collage_icon_12,
            R.drawable.eight_frames_collage_icon_13,
            R.drawable.eight_frames_collage_icon_14,
            R.drawable.eight_frames_collage_icon_15,
            R.drawable.eight_frames_collage_icon_16,
            R.drawable.eight_frames_collage_icon_17,
            R.drawable.eight_frames_collage_icon_18,
    };
}
