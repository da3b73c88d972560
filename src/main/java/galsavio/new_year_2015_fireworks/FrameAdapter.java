package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thumbnail grid of the older screens (frames in LauncherActivity and MainActivity, stickers in
 * MainActivity). The context is the listener: a tap reports its position to onThumbnailClick.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ThumbnailHolder> {

    /**
     * The adapter's context must implement this. Otherwise a tap throws ClassCastException.
     */
    public interface OnItemSelectedListener {
        void onThumbnailClick(int position);
    }

    private final Context context;
    private final int[] imageIds;
    private final int width;
    private final int height;

    /**
     * Thumbnails fill the cell's width and keep the image's proportions.
     */
    public FrameAdapter(Context context, int[] imageIds) {
        this(context, imageIds, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Thumbnails of a fixed size in pixels.
     */
    public FrameAdapter(Context context, int[] imageIds, int width, int height) {
        this.context = context;
        this.imageIds = imageIds;
        this.width = width;
        this.height = height;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // width and height are layout sizes: MATCH_PARENT, WRAP_CONTENT or pixels.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        // Lets a WRAP_CONTENT height follow the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        // This padding is in pixels, not dp.
        imageView.setPadding(4, 4, 4, 4);
        return new ThumbnailHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ThumbnailHolder holder, int position) {
        holder.imageView.setImageResource(imageIds[position]);
        // The position is read at tap time, not bind time, so it stays right after items move. It
        // can be NO_POSITION (-1) while the item is being removed.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnItemSelectedListener) context).onThumbnailClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbnailHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
