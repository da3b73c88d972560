/*
 * Backs a RecyclerView strip of bitmaps in which one item is selected and shown with a border, and
 * each item may carry a color filter. Two parallel lists, bitmaps and filters, stay the same
 * length through every add and remove, and the index is the key they share. Clicks and
 * prependBitmap move selectedPosition, refresh the old and new rows, and report the choice through
 * the context cast to OnBitmapClickListener. setSelectedPosition moves the border without
 * reporting it.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.R;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class BitmapAdapter extends RecyclerView.Adapter<galsavio.new_year_2015_fireworks.collage.BitmapAdapter.PhotoViewHolder> {
    /**
     * Entry i of filters holds the color filter for entry i of bitmaps, or null when that item has
     * none.
     */
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<ColorMatrixColorFilter> filters;
    private int selectedPosition;
    /**
     * Stays -1 until the selection first changes, and the click handler skips refreshing it in
     * that case.
     */
    private int lastSelected = -1;
    /**
     * Size of the list given to the constructor, which hasItemAdded compares against the live
     * count.
     */
    private int initialCount;

    private Context context;

    /**
     * Copies the given bitmaps into a list of the adapter's own, each with a null filter, so later
     * changes to the caller's list do not alter it. A null list throws inside the try, which
     * leaves an empty adapter with initialCount 0.
     */
    BitmapAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        try {
            selectedPosition = 0;
            this.context = context;
            this.bitmaps = new ArrayList<>();
            filters = new ArrayList<>();
            for (int i = 0; i < bitmaps.size(); i++) {
                this.bitmaps.add(bitmaps.get(i));
                filters.add(null);
            }

            this.initialCount = bitmaps.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts a bitmap at index 0 and selects it, and only one prepended item is kept. Example: 3
     * items with item 2 selected; a first call with createNotifyEvent true inserts at 0, which
     * shifts the old selection to index 3, so lastSelected is 2 and rows 3 and 0 are refreshed. A
     * second call sees 4 > 3, removes the front item before inserting the new one, and the count
     * stays 4.
     */
    void prependBitmap(Bitmap bitmap, boolean createNotifyEvent) {
        if (!hasItemAdded()) {
            try {
                bitmaps.add(0, bitmap);
                filters.add(0, null);
                notifyItemInserted(0);
                lastSelected = selectedPosition;
                selectedPosition = 0;
                if (createNotifyEvent) {
                    // If row 0 was selected, the insert pushed it to index 1, so rows 0 and 1 are
                    // refreshed. Otherwise the old selection now sits at lastSelected + 1.
                    if (lastSelected == 0) {
                        notifyItemChanged(0);
                        notifyItemChanged(selectedPosition + 1);
                    } else {
                        notifyItemChanged(lastSelected + 1);
                        notifyItemChanged(selectedPosition);
                    }
                    ((OnBitmapClickListener) context).onBitmapClicked(selectedPosition, bitmaps.get(selectedPosition));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                bitmaps.remove(0);
                filters.remove(0);
                notifyItemRemoved(0);
                notifyItemRangeChanged(selectedPosition, bitmaps.size());

                bitmaps.add(0, bitmap);
                filters.add(0, null);
                notifyItemInserted(0);
                lastSelected = selectedPosition;
                selectedPosition = 0;
                if (lastSelected == 0) {
                    notifyItemChanged(0);
                    notifyItemChanged(selectedPosition + 1);
                } else {
                    notifyItemChanged(lastSelected);
                    notifyItemChanged(selectedPosition);
                }
                ((OnBitmapClickListener) context).onBitmapClicked(selectedPosition, bitmaps.get(selectedPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no filter has been set for the selected item.
     */
    ColorMatrixColorFilter getSelectedFilter() {
        return filters.get(selectedPosition);
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    public Bitmap getSelectedBitmap() {
        return bitmaps.get(selectedPosition);
    }

    /**
     * Equivalent to getItemCount() > initialCount, so it is true only after prependBitmap has
     * added its item.
     */
    boolean hasItemAdded() {
        return initialCount != getItemCount() && initialCount < getItemCount();
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        try {
            // holder.getAdapterPosition() is used for the index rather than the bound position, so
            // the current adapter position is used when clicked.
            holder.imageView.setImageBitmap(bitmaps.get(holder.getAdapterPosition()));
            // A recycled holder may still carry an earlier row's filter, so the filter is cleared
            // when this row has none.
            if (filters.get(holder.getAdapterPosition()) != null) {
                holder.imageView.setColorFilter(filters.get(holder.getAdapterPosition()));
            } else {
                holder.imageView.clearColorFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The listener reports the position, and picks the bitmap and selection, using
            // holder.getAdapterPosition().
            holder.frameLayout.setOnClickListener(view -> {
                try {
                    lastSelected = selectedPosition;
                    selectedPosition = holder.getAdapterPosition();
                    ((OnBitmapClickListener) context).onBitmapClicked(selectedPosition, bitmaps.get(holder.getAdapterPosition()));
                    notifyItemChanged(selectedPosition);
                    if (lastSelected != -1) {
                        notifyItemChanged(lastSelected);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Visibility is set both ways on every bind because a recycled view keeps the previous
            // row's state.
            if (holder.getAdapterPosition() == selectedPosition) {
                holder.borderView.setVisibility(View.VISIBLE);
            } else {
                holder.borderView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.square_blur_layout, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * The old row is refreshed first and the new row second, so both borders redraw. The position
     * is not range-checked here.
     */
    void setSelectedPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Removes the bitmap and inserts the new one at the same index. The filters list is not
     * touched, so any filter at that index then applies to the new bitmap. A bad index is caught
     * and printed.
     */
    void replaceBitmap(int position, Bitmap bitmap) {
        try {
            bitmaps.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(selectedPosition, bitmaps.size());

            bitmaps.add(position, bitmap);
            notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the entry in place so that filters keeps the same length as bitmaps. Passing null
     * clears the filter on the next bind.
     */
    void setFilter(int position, ColorMatrixColorFilter filter) {
        try {
            filters.remove(position);
            filters.add(position, filter);
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    /**
     * Holds the image, the clickable frame and the border view found in square_blur_layout.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final FrameLayout frameLayout;
        private final ImageView borderView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.square_blur_image_view);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.square_blur_frame_layout);
            borderView = (ImageView) itemView.findViewById(R.id.square_blur_image_border);
        }
    }

    /**
     * Must be implemented by the Context given to the constructor. If it is not, the cast throws,
     * the exception is caught and printed, and no callback arrives.
     */
    public interface OnBitmapClickListener {
        void onBitmapClicked(int position, Bitmap bitmap);
    }
}
