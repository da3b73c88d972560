/*
 * Shows one greeting image in a list cell whose height is half the screen width, loaded with
 * Glide, and passes taps to the listener after a short delay. The constructor computes the layout
 * parameters and finds the views once; each bind reapplies those parameters, starts the image load
 * and replaces the click handler.
 */
package galsavio.new_year_2015_fireworks.viewholders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class GreetingPackViewHolder extends BaseViewHolder<ValueHolder, ColorMath> {

    private final Context w;

    private final FrameLayout.LayoutParams rootLayoutParams;
    private final Integer placeholder_resource;

    private ImageView imageView;
    private FrameLayout rootLayout;

    public GreetingPackViewHolder(Context w, View itemView, ColorMath listener) {
        super(itemView, listener);
        this.w = w;

        DisplayMetrics displayMetrics = w.getResources().getDisplayMetrics();
        this.placeholder_resource = R.drawable.loading1;

        // Width fills the parent; height is half the screen width in pixels, e.g. 540 px on a 1080
        // px wide display.
        this.rootLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                displayMetrics.widthPixels / 2);

        // Negative right and bottom margins let the cell reach past those edges; at 480 dpi they
        // are -12 and -18 px.
        int rightMargin = dpToPx(w, -4);
        int bottomMargin = dpToPx(w, -6);
        this.rootLayoutParams.setMargins(0, 0, rightMargin, bottomMargin);

        bindViews();
    }

    private void bindViews() {
        imageView = itemView.findViewById(R.id.recycler_greeting_image_view);
        rootLayout = itemView.findViewById(R.id.greetings_pack_root_layout);
        rootLayout.setContentDescription(w.getString(R.string.photo_frame));
    }

    @Override
    public void bind(ValueHolder value, int position, int count, boolean isCard, boolean canReport) {
        try {
            rootLayout.setLayoutParams(rootLayoutParams);

            DrawableRequestBuilder request = Glide
                    .with(w)
                    .load(value.getValue());

            // Passing false keeps Glide's memory cache in use for this load.
            request.skipMemoryCache(false);
            request.placeholder(placeholder_resource);
            request.into(imageView);

            // The tap is handled 250 ms later on the main thread, where the position is read;
            // count and label are the ones captured by this bind.
            rootLayout.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getListener() != null) {
                    getListener().report(getAdapterPosition(), count, value.getLabel());
                }
            }, 250));
        } catch (Exception e) {
            // Any failure is only logged, and the steps after it in bind are skipped.
            e.printStackTrace();
        }
    }
}
