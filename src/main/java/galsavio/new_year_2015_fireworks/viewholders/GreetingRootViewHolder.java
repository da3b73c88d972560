/*
 * Shows a greeting image in a cell whose height is half the screen width, with a badge text that
 * appears only on the last four items when bound as a card. Each bind reapplies the precomputed
 * layout parameters, loads the image with Glide, sets the badge from position and count, and
 * installs a click handler that hides the badge and reports the tap 250 ms later.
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

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class GreetingRootViewHolder extends BaseViewHolder<ValueHolder, ColorMath> {

    private final Context w;

    private final FrameLayout.LayoutParams rootLayoutParams;

    private ImageView imageView;
    private FrameLayout rootLayout;
    private TextView textView;

    public GreetingRootViewHolder(Context w, View itemView, ColorMath listener) {
        super(itemView, listener);
        this.w = w;

        DisplayMetrics displayMetrics = w.getResources().getDisplayMetrics();
        // Height is half the screen width, e.g. 540 px on a 1080 px display; computed once per
        // holder and reused on every bind.
        this.rootLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                displayMetrics.widthPixels / 2);

        // At 480 dpi these negative margins are -12 and -18 px.
        int rightMargin = dpToPx(w, -4);
        int bottomMargin = dpToPx(w, -6);
        this.rootLayoutParams.setMargins(0, 0, rightMargin, bottomMargin);

        bindViews();
    }

    private void bindViews() {
        imageView = itemView.findViewById(R.id.recycler_greeting_image_view);
        textView = itemView.findViewById(R.id.new_text_view);
        rootLayout = itemView.findViewById(R.id.greetings_root_layout);
        rootLayout.setContentDescription(w.getString(R.string.photo_frame));
    }

    @Override
    public void bind(ValueHolder value, int position, int count, boolean isCard, boolean canReport) {
        try {
            rootLayout.setLayoutParams(rootLayoutParams);

            DrawableRequestBuilder request = Glide
                    .with(w)
                    .load(value.getValue());

            request.skipMemoryCache(false);
            request.placeholder(R.drawable.loading);
            request.into(imageView);

            // The badge is hidden first so a recycled holder never keeps it from an earlier item;
            // it is shown again only for positions count-4 through count-1, e.g. 6 to 9 when count
            // is 10.
            if (position < count) {
                textView.setVisibility(View.GONE);
                if (isCard) {
                    if (position >= count - 4) {
                        textView.setVisibility(View.VISIBLE);
                        // reload the image with the bounce animation for the newest items
                        DrawableRequestBuilder request2 = Glide
                                .with(w)
                                .load(value.getValue());

                        // The second request targets the same ImageView, so Glide cancels the
                        // first one and this bouncing load is what shows.
                        request2.animate(R.anim.bounce_2);
                        request2.skipMemoryCache(false);
                        request2.placeholder(R.drawable.loading);
                        request2.into(imageView);
                    }
                }
            } else {
                // Positions at or past count never show the badge.
                textView.setVisibility(View.GONE);
            }

            rootLayout.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Tapping hides the badge immediately after the delay, before the listener is
                // told.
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
