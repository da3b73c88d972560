/*
 * Shows a tall frame image in a cell five thirds of half the screen width high, with a badge for
 * the newest item and a download card for items past count. The constructor computes the layout
 * size and finds the views; each bind applies the size, loads the image with Glide, sets badge and
 * download card from position and count, and installs a delayed click handler reporting to the
 * listener.
 */
package galsavio.new_year_2015_fireworks.viewholders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class WideFrameViewHolder extends BaseViewHolder<ValueHolder, ColorMath> {

    private final Context w;

    private final FrameLayout.LayoutParams layoutParams;
    private final Integer placeholder_resource;

    private ImageView imageView;
    private FrameLayout rootLayout;

    private CardView downloadCard;
    private TextView textView;

    public WideFrameViewHolder(Context w, View itemView, ColorMath listener) {
        super(itemView, listener);
        this.w = w;

        DisplayMetrics displayMetrics = w.getResources().getDisplayMetrics();
        this.placeholder_resource = R.drawable.loading1;

        // Integer math in order halve, times 5, divide by 3: a 1080 px screen gives 540 * 5 / 3 =
        // 900 px.
        int height = (displayMetrics.widthPixels / 2) * 5 / 3;

        this.layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height);

        // At 480 dpi these negative margins are -12 and -18 px.
        int rightMargin = dpToPx(w, -4);
        int bottomMargin = dpToPx(w, -6);
        this.layoutParams.setMargins(0, 0, rightMargin, bottomMargin);

        bindViews();
    }

    private void bindViews() {
        imageView = itemView.findViewById(R.id.recycler_frame_image_view);
        downloadCard = itemView.findViewById(R.id.download_image);
        textView = itemView.findViewById(R.id.new_text_view);
        rootLayout = itemView.findViewById(R.id.recycler_frame_root_layout);
        rootLayout.setContentDescription(w.getString(R.string.photo_frame));
    }

    @Override
    public void bind(ValueHolder value, int position, int count, boolean isCard, boolean canReport) {
        try {
            rootLayout.setLayoutParams(layoutParams);

            DrawableRequestBuilder request = Glide
                    .with(w)
                    .load(value.getValue());

            request.skipMemoryCache(false);
            request.placeholder(placeholder_resource);
            request.into(imageView);

            // Both overlays are hidden first so recycled holders drop an earlier item's state.
            if (position < count) {
                downloadCard.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                if (isCard) {
                    // Only position count-1 shows the badge, and only when bound as a card.
                    if (position == count - 1) {
                        textView.setVisibility(View.VISIBLE);
                        // A second load on the same ImageView replaces the first, this time with
                        // the bounce animation.
                        DrawableRequestBuilder request2 = Glide
                                .with(w)
                                .load(value.getValue());

                        request2.animate(R.anim.bounce_2);
                        request2.skipMemoryCache(false);
                        request2.placeholder(R.drawable.loading);
                        request2.into(imageView);
                    }
                }
            } else {
                // Items at or past count show the download card and never the badge.
                textView.setVisibility(View.GONE);
                downloadCard.setVisibility(View.VISIBLE);
            }

            // Reporting is delayed 250 ms and uses getAdapterPosition() at that moment, with the
            // count captured at bind time.
            rootLayout.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The badge disappears on tap once the delay has run.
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
