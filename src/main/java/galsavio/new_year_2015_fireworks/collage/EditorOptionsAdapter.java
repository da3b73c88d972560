/*
 * Shows one horizontal picker of the collage editor, backed either by drawable resource ids or by
 * ready-made bitmaps, and builds each item from the layout chosen for its editor tab.
 * onBindViewHolder sets the image, applies the selection look (a tint for frames, a larger scale
 * for colours) and sets an accessibility description. It also wires a click that reports the
 * chosen position to the host PhotoCollageEditActivity. Selection lives in selectedPosition and
 * selectedView, and a rebind redraws items from that state.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.R;

import java.util.ArrayList;

// Adapter for the frame, colour, background and overlay pickers of the collage editor
public class EditorOptionsAdapter extends RecyclerView.Adapter<EditorOptionsAdapter.ItemHolder> {
    /**
     * Fixed by the constructor that is used: true reads items from bitmaps, false reads them from
     * resourceIds. getItemCount and onBindViewHolder both branch on it.
     */
    private final boolean useBitmaps;
    /**
     * Set only by the resource-id constructor. decodeSampled, its only reader in this class, is
     * reached only on that path.
     */
    private Context context;
    /**
     * Drawable ids shown in order; position N of the list shows resourceIds[N].
     */
    private Integer[] resourceIds;
    private int itemLayout;
    private int clickColor;


    private LayoutInflater inflater;

    /**
     * Starts as an empty list and is replaced by the list passed to the bitmap constructor; items
     * show bitmaps.get(position).
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Starts at 0, so the first item has the selected look until a click or setSelectedPosition
     * changes it.
     */
    private int selectedPosition = 0;
    /**
     * The same object as the constructor's context, cast in setup; clicks are forwarded to it.
     */
    private PhotoCollageEditActivity activity;
    private CollageConfig.EditorTab tab;
    /**
     * The ImageView that currently has the selected look, so a click can undo that look before the
     * new selection is drawn.
     */
    private ImageView selectedView = null;

    public EditorOptionsAdapter(Context context, Integer[] resourceIds, CollageConfig.EditorTab tab) {
        useBitmaps = false;
        this.resourceIds = resourceIds;
        this.context = context;
        setup(context, tab);
    }

    public EditorOptionsAdapter(Context context, ArrayList<Bitmap> bitmaps, CollageConfig.EditorTab tab) {
        useBitmaps = true;
        this.bitmaps = bitmaps;
        setup(context, tab);
    }
    /**
     * Shared by both constructors. The context must be a PhotoCollageEditActivity, or the cast
     * throws ClassCastException before the adapter is usable.
     */
    private void setup(Context context, CollageConfig.EditorTab tab) {
        inflater = LayoutInflater.from(context);
        activity = (PhotoCollageEditActivity) context;

        this.tab = tab;
        // Tint that is put over the selected frame item with SRC_ATOP.
        clickColor = ContextCompat.getColor(context, R.color.clickColor);
        // FRAMES and STICKER_COLOR each get their own item layout; every other tab, BG and
        // OVERLAYS among them, uses bg_view_item.
        switch (tab) {

            case FRAMES:
                itemLayout = R.layout.frame_item;
                break;

            case STICKER_COLOR:
                itemLayout = R.layout.color_item;
                break;

            default:
                itemLayout = R.layout.bg_view_item;
        }
    }

    /**
     * Maps a colour position to a spoken description, e.g. position 4 gets "red color". Positions
     * outside 0 to 19 set nothing, so the view keeps whatever description it already had.
     */
    private void setColorDescription(ImageView im , int num){
        switch (num){
            case 0:
                im.setContentDescription("white color");
                break;
            case 1:
                im.setContentDescription("gray color");
                break;
            case 2:
                im.setContentDescription("black color");
                break;
            case 3:
                im.setContentDescription("dark red color");
                break;
            case 4:
                im.setContentDescription("red color");
                break;
            case 5:
                im.setContentDescription("bright red color");
                break;
            case 6:
                im.setContentDescription("pink color");
                break;
            case 7:
                im.setContentDescription("purple pink color");
                break;
            case 8:
                im.setContentDescription("purple color");
                break;
            case 9:
                im.setContentDescription("dark purple color");
                break;
            case 10:
                im.setContentDescription("dark blue color");
                break;
            case 11:
                im.setContentDescription("blue color");
                break;
            case 12:
                im.setContentDescription("sky blue color");
                break;
            case 13:
                im.setContentDescription("ocean blue color");
                break;
            case 14:
                im.setContentDescription("green color");
                break;
            case 15:
                im.setContentDescription("dark green color");
                break;
            case 16:
                im.setContentDescription("light green color");
                break;
            case 17:
                im.setContentDescription("parrot green color");
                break;
            case 18:
                im.setContentDescription("yellow color");
                break;
            case 19:
                im.setContentDescription("orange color");
                break;

        }
    }

    /**
     * The position is captured at bind time and used later by the click listener, which is why the
     * RecyclerView lint check is suppressed on the parameter.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(ItemHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (useBitmaps){
            holder.image.setImageBitmap(bitmaps.get(position));
        }else{
            try {
                // If inflating the full-size drawable runs out of memory, the catch below retries
                // through decodeSampled(1, ...), which samples the image at half size. Any other
                // failure is only printed, and the item keeps its previous image.
                holder.image.setImageResource(resourceIds[position]);
            }catch (OutOfMemoryError e){
                try{
                    holder.image.setImageBitmap(decodeSampled(1, resourceIds[position]));
                }catch (Exception e_ex){
                    e_ex.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Colour swatches grow to 0.75 when selected and shrink to 0.6 otherwise, so the selection
        // is shown by size alone.
        if (tab == CollageConfig.EditorTab.STICKER_COLOR) {
            if (position == selectedPosition) {
                holder.image.setScaleX(0.75f);
                holder.image.setScaleY(0.75f);
            }else{
                holder.image.setScaleX(0.6f);
                holder.image.setScaleY(0.6f);
            }
            selectedView = holder.image;
        } else {
            // Frame, background and overlay items keep the same 0.85 scale. Only a selected frame
            // is tinted, and unselected items have their filter cleared, because recycled views
            // can still carry an old tint.
            if (position == selectedPosition) {
                if (tab == CollageConfig.EditorTab.FRAMES) {
                    holder.image.setColorFilter(clickColor, PorterDuff.Mode.SRC_ATOP);
                }
                holder.image.setScaleX(0.85f);
                holder.image.setScaleY(0.85f);
                selectedView = holder.image;
            } else {
                holder.image.clearColorFilter();
                holder.image.setScaleX(0.85f);
                holder.image.setScaleY(0.85f);
            }
        }
        // The click handler works only with the bind-time position and holder. Any exception from
        // the activity call is printed and swallowed.
        holder.frame.setOnClickListener(view -> {
            try{
                switch (tab) {
                    case FRAMES:
                        // The old tint is cleared before notifyItemChanged(position) rebinds, so only
                        // one frame item ever appears tinted.
                        if (selectedView != null) {
                            selectedView.clearColorFilter();
                        }
                        activity.selectFrame(position, holder.image);
                        selectedPosition = position;
                        selectedView = holder.image;
                        notifyItemChanged(position);
                        break;
                    case STICKER_COLOR:
                        // The old swatch is reduced to 0.7 right away. The rebind that follows
                        // then sets each swatch to its final 0.75 or 0.6 scale.
                        if (selectedView != null) {
                            selectedView.setScaleX(0.7f);
                            selectedView.setScaleY(0.7f);
                        }
                        selectedPosition = position;
                        // notifyDataSetChanged() rebinds every item so the new selection gets the
                        // larger scale and the others get the smaller one.
                        notifyDataSetChanged();
                        selectedView = holder.image;
                        activity.selectStickerColor(position);
                        break;
                    default:
                        // Background and overlay clicks only report the position. Their highlight
                        // state is not changed here.
                        activity.selectItem(position);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        });
        switch (tab) {

            case FRAMES:

                // The description comes from the resource entry name. Underscores become spaces
                // and "icon" becomes a space, so a name such as frame_icon_2 is read as "frame
                // 2".
                String entryName = activity.getResources().
                        getResourceEntryName(resourceIds[position]).
                        replace("_"," ").replace("icon"," ");
                holder.image.setContentDescription(entryName);

                break;
            case STICKER_COLOR:
                    setColorDescription(holder.image , position);
                break;
            case BG:
                // Position 0 of the background list is the no-background entry, so it gets a fixed
                // description instead of a resource name.
                if (position == 0) {
                    holder.image.setContentDescription("No Background");
                } else {

                    entryName = activity.getResources().
                            getResourceEntryName(resourceIds[position]).
                            replace("_"," ");
                    entryName = entryName.replace("icon"," ");
                    holder.image.setContentDescription(entryName);
                }
                break;
            case OVERLAYS:
                // Position 0 of the overlay list is the no-border entry, like position 0 for
                // backgrounds.
                if (position == 0) {
                    holder.image.setContentDescription("No Border");
                } else {

                    entryName = activity.getResources().
                            getResourceEntryName(resourceIds[position]).
                            replace("_"," ");
                    entryName = entryName.replace("icon"," ");
                    holder.image.setContentDescription(entryName);
                }
                break;


        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the layout chosen in setup, so every item in one adapter shares a single layout.
        View v = inflater.inflate(itemLayout, parent, false);
        return new ItemHolder(v);
    }

    // decodes with a sample size of 2^exponent, retrying smaller on out-of-memory
    public Bitmap decodeSampled(int exponent, int resId){
        // Stops after three retries: exponent 1, 2 and 3 give inSampleSize 2, 4 and 8 (a half, a
        // quarter and an eighth of each side), and 4 returns null.
        if (exponent > 3) return null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) Math.pow(2, exponent);

            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            // On another out-of-memory error it recurses with the next power of two. A non-memory
            // exception ends the attempt with null.
            return decodeSampled(exponent + 1, resId);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only stores the index. Items show it the next time they are bound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        if (useBitmaps){
            return bitmaps.size();
        }
        return resourceIds.length;
    }

    /**
     * Each of the three item layouts must contain views with ids iv and frame_layout; the holder
     * looks both up once.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final FrameLayout frame;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            frame = itemView.findViewById(R.id.frame_layout);
        }
    }
}
