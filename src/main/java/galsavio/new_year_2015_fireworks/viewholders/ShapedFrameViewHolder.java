/*
 * Shows a frame image at a fixed 70 dp width centred inside a card, with the same open, free,
 * locked and download overlays as the other frame cells. The constructor finds the views first,
 * then builds the image's layout parameters from cut_shape and pads the image; each bind applies
 * those parameters to the image view, loads it with a key-based Glide signature, sets overlays
 * from position, count and label, and installs a delayed click handler.
 */
package galsavio.new_year_2015_fireworks.viewholders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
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

public class ShapedFrameViewHolder extends BaseViewHolder<ValueHolder, ColorMath> {

    private Context context;

    private FrameLayout.LayoutParams layoutParams;
    private Integer placeholder_resource;

    private ImageView imageView;
    private CardView rootCard;

    private CardView downloadCard;
    private TextView textView;

    private RelativeLayout freeLayout;
    private RelativeLayout unlockLayout;

    public ShapedFrameViewHolder(Context w, View itemView, ColorMath listener, String cut_shape, int picWidth, int picHeight) {
        super(itemView, listener);
        this.context = w;

        // Views are found before the sizing code because the image view gets padding below;
        // context must already be set for the content description.
        bindViews();

        int padding = dpToPx(w, 2);

        // Only "SQUARE" and "VERTICAL" create layoutParams; any other shape leaves it null and the
        // gravity assignment below throws.
        if (cut_shape.equals("SQUARE")) {
            this.placeholder_resource = R.drawable.loading;
            // A 70 dp square, e.g. 210 px at 480 dpi.
            int side = dpToPx(context, 70);
            layoutParams = new FrameLayout.LayoutParams(side, side);

        } else if (cut_shape.equals("VERTICAL")) {
            this.placeholder_resource = R.drawable.vertical_loading;
            // keep the picture's aspect ratio at a fixed width
            int widthPixels = dpToPx(context, 70);
            // The ratio is applied in whole dp before scaling, e.g. 70 * 16 / 9 = 124 dp, then 372
            // px at 480 dpi; picWidth must be nonzero.
            int heightPixels = dpToPx(context, 70 * picHeight / picWidth);
            layoutParams = new FrameLayout.LayoutParams(widthPixels, heightPixels);

        }
        // Gravity centres the image inside its parent frame.
        layoutParams.gravity = Gravity.CENTER;
        imageView.setPadding(padding, padding, padding, padding);
    }

    private void bindViews() {
        imageView = itemView.findViewById(R.id.recycler_frame_edit_image_view);
        downloadCard = itemView.findViewById(R.id.download_image);
        textView = itemView.findViewById(R.id.new_text_view);
        rootCard = itemView.findViewById(R.id.frame_root_card_view);
        freeLayout = itemView.findViewById(R.id.free_layout);
        unlockLayout = itemView.findViewById(R.id.unlock_layout);
        rootCard.setContentDescription(context.getString(R.string.photo_frame));
    }

    @Override
    public void bind(ValueHolder value, final int position, final int count, boolean isCard,
                     boolean canReport) {
        try {
            // Here the parameters size the image itself rather than the root card.
            imageView.setLayoutParams(layoutParams);

            // The item's key names the cache entry; a null key falls back to the value's string
            // form.
            String cacheKey = value.getKey();
            if (cacheKey == null) {
                cacheKey = value.getValue().toString();
            }

            DrawableRequestBuilder request = Glide
                    .with(context)
                    .load(value.getValue());

            // Disk caching is off, and the signature separates memory cache entries per key.
            request.diskCacheStrategy(DiskCacheStrategy.NONE);
            request.signature(new StringSignature(cacheKey));
            request.placeholder(placeholder_resource);
            request.into(imageView);

            if (position < count) {
                freeLayout.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.GONE);
                downloadCard.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                // With canReport true only the last open item, position count-1, shows the badge;
                // there is no bounce reload here.
                if(canReport) {
                    if (position == count - 1) {
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                textView.setVisibility(View.GONE);
                // Case-sensitive match: "Free" and "Unlock" pick their layouts, any other label
                // shows the download card.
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

            rootCard.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The badge is cleared when the delayed tap runs, before the listener is told.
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
