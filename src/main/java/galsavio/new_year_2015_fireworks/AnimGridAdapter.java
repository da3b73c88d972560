/*
 * Feeds a RecyclerView grid of square animation tiles drawn from three sources laid end to end:
 * the built-in items in defaultItems, then downloadedUrls, then customUrls. getItemCount sums the
 * three sizes, and onBindViewHolder maps each position to its source by subtracting the sizes of
 * the earlier sections, then sets badge visibility for that section. Built-in tiles show a
 * drawable resource directly, while URL tiles are loaded as GIFs through Glide with a loading
 * placeholder. A tap is forwarded after a short delay to the hosting Context, which must implement
 * GridItemListener.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class AnimGridAdapter extends RecyclerView.Adapter<AnimGridAdapter.ImageViewHolder> {

    /**
     * Read once in the constructor and used on every bind to size each tile to a third of the
     * screen width.
     */
    private final DisplayMetrics displayMetrics;
    private final Context context;
    private final ArrayList<ColorData> defaultItems;
    private final ArrayList<String> customUrls;
    private final ArrayList<String> downloadedUrls;
    /**
     * Only the exact value "downloaded_latest" marks the last downloaded tile as new; any other
     * value leaves every tile unmarked.
     */
    private final String downloadState;

    /**
     * The three lists are kept as given rather than copied, so changes made to them by the caller
     * appear only after the adapter is notified.
     */
    AnimGridAdapter(Context context, ArrayList<ColorData> defaultItems,
                    ArrayList<String> downloadedUrls, ArrayList<String> customUrls,
                    String downloadState) {
        this.downloadedUrls = downloadedUrls;
        this.defaultItems = defaultItems;
        this.context = context;
        this.customUrls = customUrls;
        displayMetrics = context.getResources().getDisplayMetrics();
        this.downloadState = downloadState;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        try {
            // Tiles are square with a side of one third of the screen width, so a 1080-pixel-wide
            // screen gives 360 by 360 pixel tiles.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    displayMetrics.widthPixels / 3, displayMetrics.widthPixels / 3);
            holder.image.setLayoutParams(layoutParams);

            // Positions run through built-in items, then downloaded urls, then custom urls
            if (position < defaultItems.size()) {

                // Built-in tiles carry neither badge, and both are reset because a recycled holder
                // may still show badges from a URL tile.
                holder.downloadBadge.setVisibility(View.GONE);
                holder.newBadge.setVisibility(View.GONE);

                ColorData colorObj = defaultItems.get(position);

                // Cancels any Glide GIF request still pending on this recycled view, so a late
                // load cannot overwrite the resource set on the next line.
                Glide.clear(holder.image);
                // The value from getSelectedIndex is passed as a drawable resource id.
                holder.image.setImageResource(colorObj.getSelectedIndex());

            } else if (position < defaultItems.size() + downloadedUrls.size()) {

                // INVISIBLE hides the download badge but keeps its layout space, unlike the GONE
                // used for built-in tiles.
                holder.downloadBadge.setVisibility(View.INVISIBLE);
                holder.newBadge.setVisibility(View.GONE);

                // The list index is the position minus the built-in count: with 12 built-in items,
                // position 14 loads downloadedUrls[2]. RESULT caches the decoded result on disk,
                // and crossFade fades the GIF in over the placeholder.
                GifTypeRequest<String> requestBuilder = Glide.with(context).load(downloadedUrls.get(position - defaultItems.size())).asGif();
                requestBuilder.placeholder(R.drawable.loading);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                requestBuilder.crossFade();
                requestBuilder.into(holder.image);

                // The last downloaded item gets the "new" badge and a bounce animation
                if (downloadState.equals("downloaded_latest") && position == defaultItems.size() + downloadedUrls.size() - 1) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                    // A second request into the same view replaces the first, this time with the
                    // bounce_2 animation; with 12 built-ins and 3 downloads, only position 14
                    // takes this path.
                    requestBuilder = Glide.with(context).load(downloadedUrls.get(position - defaultItems.size())).asGif();
                    requestBuilder.animate(R.anim.bounce_2);
                    requestBuilder.placeholder(R.drawable.loading);
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                    requestBuilder.crossFade();
                    requestBuilder.into(holder.image);

                }

            } else if (position >= defaultItems.size() + downloadedUrls.size() && position < defaultItems.size() + customUrls.size() + downloadedUrls.size()) {

                // Custom URL tiles are the only section that shows the download badge.
                holder.downloadBadge.setVisibility(View.VISIBLE);
                holder.newBadge.setVisibility(View.GONE);

                // Both earlier sections are subtracted: with 12 built-ins and 3 downloads,
                // position 16 loads customUrls[1].
                GifTypeRequest<String> requestBuilder = Glide.with(context).load(customUrls.get(position - (defaultItems.size() + downloadedUrls.size()))).asGif();
                requestBuilder.placeholder(R.drawable.loading);
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                requestBuilder.crossFade();
                requestBuilder.into(holder.image);

            }

            // The position captured here is the one at bind time. The context is cast only when
            // the delayed runnable fires, outside this try block, so a host that does not
            // implement GridItemListener throws then.
            holder.itemCard.setOnClickListener(view -> new Handler(Looper.getMainLooper()).postDelayed(() ->
                    ((GridItemListener) context).onItemClick2(position), 300));

            // The description is keyed by the absolute position, not by the index within a
            // section.
            setItemDescription(holder.image, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.grid_anim_view, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // With 12 built-ins, 3 downloads and 2 custom URLs this returns 17: positions 0 to 11 are
        // built-in, 12 to 14 downloaded, and 15 to 16 custom.
        return defaultItems.size() + customUrls.size() + downloadedUrls.size();
    }

    /**
     * Implemented by the hosting Context, which receives the tapped adapter position.
     */
    interface GridItemListener {
        void onItemClick2(int position);
    }

    /**
     * Holds the image and the three cards looked up once per inflated grid_anim_view layout, so
     * binds avoid repeated findViewById calls.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final GifImageView image;
        private final CardView downloadBadge, newBadge, itemCard;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = (GifImageView) itemView.findViewById(R.id.gif_img);
            downloadBadge = (CardView) itemView.findViewById(R.id.downloadImage);
            newBadge = (CardView) itemView.findViewById(R.id.new_text_card_view);
            itemCard = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Labels come from a fixed table for positions 0 to 65, whichever section the position falls
     * in; for any other position no case matches and the view keeps its previous description.
     */
    private void setItemDescription(ImageView imageView, int index) {
        switch (index) {
            case 0:
                imageView.setContentDescription("flower item 1");
                break;
            case 1:
                imageView.setContentDescription("flower item 2");
                break;
            case 2:
                imageView.setContentDescription("flower item 3");
                break;
            case 3:
                imageView.setContentDescription("flower item 4");
                break;
            case 4:
                imageView.setContentDescription("flower item 5");
                break;
            case 5:
                imageView.setContentDescription("flower item 6");
                break;
            case 6:
                imageView.setContentDescription("flower item 7");
                break;
            case 7:
                imageView.setContentDescription("flower item 8");
                break;
            case 8:
                imageView.setContentDescription("flower item 9");
                break;
            case 9:
                imageView.setContentDescription("flower item 10");
                break;
            case 10:
                imageView.setContentDescription("flower item 11");
                break;
            case 11:
                imageView.setContentDescription("flower item 12");
                break;
            case 12:
                imageView.setContentDescription("birthday item 1");
                break;
            case 13:
                imageView.setContentDescription("birthday item 2");
                break;
            case 14:
                imageView.setContentDescription("birthday item 3");
                break;
            case 15:
                imageView.setContentDescription("birthday item 4");
                break;
            case 16:
                imageView.setContentDescription("birthday item 5");
                break;
            case 17:
                imageView.setContentDescription("birthday item 6");
                break;
            case 18:
                imageView.setContentDescription("birthday item 7");
                break;
            case 19:
                imageView.setContentDescription("birthday item 8");
                break;
            case 20:
                imageView.setContentDescription("birthday item 9");
                break;
            case 21:
                imageView.setContentDescription("kiss");
                break;
            case 22:
                imageView.setContentDescription("kiss me");
                break;
            case 23:
                imageView.setContentDescription("break up");
                break;
            case 24:
                imageView.setContentDescription("love key");
                break;
            case 25:
                imageView.setContentDescription("i love you");
                break;
            case 26:
                imageView.setContentDescription("hearts");
                break;
            case 27:
                imageView.setContentDescription("rotating heart");
                break;
            case 28:
                imageView.setContentDescription("love kiss");
                break;
            case 29:
                imageView.setContentDescription("love letter");
                break;
            case 30:
                imageView.setContentDescription("gif item 30");
                break;
            case 31:
                imageView.setContentDescription("gif item 31");
                break;
            case 32:
                imageView.setContentDescription("gif item 32");
                break;
            case 33:
                imageView.setContentDescription("gif item 33");
                break;
            case 34:
                imageView.setContentDescription("gif item 34");
                break;
            case 35:
                imageView.setContentDescription("gif item 35");
                break;
            case 36:
                imageView.setContentDescription("gif item 36");
                break;
            case 37:
                imageView.setContentDescription("gif item 37");
                break;
            case 38:
                imageView.setContentDescription("gif item 38");
                break;
            case 39:
                imageView.setContentDescription("gif item 39");
                break;
            case 40:
                imageView.setContentDescription("gif item 40");
                break;
            case 41:
                imageView.setContentDescription("gif item 41");
                break;
            case 42:
                imageView.setContentDescription("gif item 42");
                break;
            case 43:
                imageView.setContentDescription("gif item 43");
                break;
            case 44:
                imageView.setContentDescription("gif item 44");
                break;
            case 45:
                imageView.setContentDescription("gif item 45");
                break;
            case 46:
                imageView.setContentDescription("gif item 46");
                break;
            case 47:
                imageView.setContentDescription("gif item 47");
                break;
            case 48:
                imageView.setContentDescription("gif item 48");
                break;
            case 49:
                imageView.setContentDescription("gif item 49");
                break;
            case 50:
                imageView.setContentDescription("gif item 50");
                break;
            case 51:
                imageView.setContentDescription("gif item 51");
                break;
            case 52:
                imageView.setContentDescription("gif item 52");
                break;
            case 53:
                imageView.setContentDescription("gif item 53");
                break;
            case 54:
                imageView.setContentDescription("gif item 54");
                break;
            case 55:
                imageView.setContentDescription("gif item 55");
                break;
            case 56:
                imageView.setContentDescription("gif item 56");
                break;
            case 57:
                imageView.setContentDescription("gif item 57");
                break;
            case 58:
                imageView.setContentDescription("gif item 58");
                break;
            case 59:
                imageView.setContentDescription("gif item 59");
                break;
            case 60:
                imageView.setContentDescription("gif item 60");
                break;
            case 61:
                imageView.setContentDescription("gif item 61");
                break;
            case 62:
                imageView.setContentDescription("gif item 62");
                break;
            case 63:
                imageView.setContentDescription("gif item 63");
                break;
            case 64:
                imageView.setContentDescription("gif item 64");
                break;
            case 65:
                imageView.setContentDescription("gif item 65");
                break;
        }
    }

}
