/*
 * Binds a card showing one image plus two states: items before count are open and may carry a
 * badge, items at or past count show the unlock layout under a shadow layer. Views are looked up
 * once in the constructor; each bind loads the image with Glide, sets all three overlays'
 * visibility, and installs a delayed click handler that reports to the listener.
 */
package galsavio.new_year_2015_fireworks.viewholders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class ImageCardViewHolder extends BaseViewHolder<ValueHolder, ColorMath> {

    private final Context w;

    private ImageView imageView;
    private TextView textView;
    private CardView cardView;

    private RelativeLayout unlockLayout;
    private View shadowLayer;

    public ImageCardViewHolder(Context w, View itemView, ColorMath listener) {
        super(itemView, listener);
        this.w = w;
        bindViews();
    }

    /**
     * Must run after w is assigned, since the content description is read from it.
     */
    private void bindViews() {
        imageView = itemView.findViewById(R.id.recycler_frame_edit_image_view);
        textView = itemView.findViewById(R.id.new_text_view);
        cardView = itemView.findViewById(R.id.frame_root_card_view);
        unlockLayout = itemView.findViewById(R.id.unlock_layout);
        shadowLayer = itemView.findViewById(R.id.shadow_layer);
        cardView.setContentDescription(w.getString(R.string.greetings));
    }

    @Override
    public void bind(ValueHolder value, final int position, final int count, boolean isCard, boolean canReport) {
        try {
            DrawableRequestBuilder request = Glide
                    .with(w)
                    .load(value.getValue());

            request.skipMemoryCache(false);
            request.placeholder(R.drawable.loading);
            request.into(imageView);

            // Every overlay is reset to hidden, so a recycled holder carries nothing over from a
            // locked item.
            if (position < count) {
                unlockLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                shadowLayer.setVisibility(View.GONE);
                // With canReport true, the badge shows on the last four open items, e.g. positions
                // 16 to 19 when count is 20.
                if(canReport) {
                    if (position >= count - 4) {
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                textView.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.VISIBLE);
                shadowLayer.setVisibility(View.VISIBLE);
            }

            // The click is handled after a 250 ms delay on the main thread; getAdapterPosition() is
            // read when the delay runs, so it reflects the holder's position at that moment, not at
            // bind time.
            cardView.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The badge is hidden on tap, so it disappears once the item is opened.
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
