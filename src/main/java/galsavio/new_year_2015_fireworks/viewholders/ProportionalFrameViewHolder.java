/*
 * Shows a frame image in a cell whose height follows either a square or a vertical picture shape,
 * with overlays marking open, free, locked and downloadable items. The constructor picks
 * placeholder and layout size from cut_shape, then finds the views; each bind applies the layout,
 * loads the image with Glide under a key-based signature, sets overlay visibility from position,
 * count and label, and installs a delayed click handler that reports to the listener.
 */
package galsavio.new_year_2015_fireworks.viewholders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

public class ProportionalFrameViewHolder extends BaseViewHolder<ValueHolder, ColorMath> {

    private Context w;

    private FrameLayout.LayoutParams layoutParams;
    private Integer placeholder_resource;

    private ImageView imageView;
    private FrameLayout rootLayout;

    private CardView downloadCard;
    private TextView textView;

    private RelativeLayout freeLayout;
    private RelativeLayout unlockLayout;

    /**
     * Only "SQUARE" and "VERTICAL" set layoutParams and placeholder_resource; any other shape
     * leaves both null. picWidth and picHeight are used only for VERTICAL, where picWidth must be
     * nonzero.
     */
    public ProportionalFrameViewHolder(Context w, View itemView, ColorMath listener, String cut_shape, int picWidth, int picHeight) {
        super(itemView, listener);
        this.w = w;

        DisplayMetrics displayMetrics = w.getResources().getDisplayMetrics();

        if (cut_shape.equals("SQUARE")) {
            this.placeholder_resource = R.drawable.loading;

            // Square cells are half the screen width tall, e.g. 540 px on a 1080 px display.
            this.layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    displayMetrics.widthPixels / 2);

            int rightMargin = dpToPx(w, -4);
            int bottomMargin = dpToPx(w, -6);
            this.layoutParams.setMargins(0, 0, rightMargin, bottomMargin);

        } else if (cut_shape.equals("VERTICAL")) {
            this.placeholder_resource = R.drawable.online_loading;

            // half the screen width, height scaled by the picture's aspect ratio
            int height = (displayMetrics.widthPixels / 2) * picHeight / picWidth;

            // Halving happens before scaling with integer math, e.g. a 1080 px screen and a 3:4
            // picture give 540 * 4 / 3 = 720 px.
            this.layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height);

            // At 480 dpi these negative margins are -12 and -18 px.
            int rightMargin = dpToPx(w, -4);
            int bottomMargin = dpToPx(w, -6);
            this.layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
        }

        bindViews();
    }

    private void bindViews() {
        imageView = itemView.findViewById(R.id.recycler_frame_image_view);
        downloadCard = itemView.findViewById(R.id.download_image);
        textView = itemView.findViewById(R.id.new_text_view);
        rootLayout = itemView.findViewById(R.id.recycler_frame_root_layout);

        freeLayout = itemView.findViewById(R.id.free_layout);
        unlockLayout = itemView.findViewById(R.id.unlock_layout);
        rootLayout.setContentDescription(w.getString(R.string.photo_frame));
    }

    @Override
    public void bind(ValueHolder value, final int position, final int count, boolean isCard,
                     boolean canReport) {
        try {
            rootLayout.setLayoutParams(layoutParams);

            // Cache identity comes from the item's key, falling back to its value's string form
            // when the key is null.
            String cacheKey = value.getKey();
            if (cacheKey == null) {
                cacheKey = value.getValue().toString();
            }

            DrawableRequestBuilder request = Glide
                    .with(w)
                    .load(value.getValue());

            // Nothing is written to disk cache; the signature keeps Glide's memory cache entries
            // for different keys apart even when the loaded value is the same.
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
            request.signature(new StringSignature(cacheKey));
            request.placeholder(placeholder_resource);
            request.into(imageView);

            // All overlays are reset first so a recycled holder shows none of an earlier item's
            // state.
            if (position < count) {
                freeLayout.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.GONE);
                downloadCard.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                if (isCard) {
                    // Only the single last open item, position count-1, gets the badge and the
                    // bounce reload when bound as a card.
                    if (position == count - 1) {
                        textView.setVisibility(View.VISIBLE);
                        // This request uses the same signature and no disk cache as the first, and
                        // replaces it on the same ImageView.
                        DrawableRequestBuilder request2 = Glide
                                .with(w)
                                .load(value.getValue());

                        request2.animate(R.anim.bounce_2);
                        request2.diskCacheStrategy(DiskCacheStrategy.NONE);
                        request2.signature(new StringSignature(cacheKey));
                        request2.placeholder(R.drawable.loading);
                        request2.into(imageView);
                    }
                }
            } else {
                textView.setVisibility(View.GONE);
                // Labels are compared case-sensitively: "Free" shows the free layout, "Unlock" the
                // unlock layout, anything else the download card.
                if (value.getLabel().equals("Free")) {
                    freeLayout.setVisibility(View.VISIBLE);
                    unlockLayout.setVisibility(View.GONE);
                    downloadCard.setVisibility(View.GONE);
                } else if (value.getLabel().equals("Unlock")) {
                    freeLayout.setVisibility(View.GONE);
                    unlockLayout.setVisibility(View.VISIBLE);
                    downloadCard.setVisibility(View.GONE);
                } else {
                    freeLayout.setVisibility(View.GONE);
                    unlockLayout.setVisibility(View.GONE);
                    downloadCard.setVisibility(View.VISIBLE);
                }
            }

            rootLayout.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The badge is cleared on tap; the report then uses the position current after the
                // 250 ms delay.
                if (textView.getVisibility() == View.VISIBLE) {
                    textView.setVisibility(View.GONE);
                }
                if (getListener() != null) {
                    getListener().report(getAdapterPosition(), count, value.getLabel());
                }
            }, 250));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
