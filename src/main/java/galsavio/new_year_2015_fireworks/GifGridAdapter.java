/*
 * Fills a grid whose first cells are local drawables from items and whose remaining cells are
 * remote GIFs from urls, each cell a square one third of the screen wide. Positions below
 * items.size() index items, and later positions index urls after subtracting items.size(). A tap
 * posts an ItemClickRunnable 300 ms later, which hands the position to the constructor's context,
 * so that context must implement OnItemClickListener.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class GifGridAdapter extends RecyclerView.Adapter<GifGridAdapter.GridViewHolder> {

    private final ArrayList<ColorData> items;
    private final ArrayList<String> urls;
    private final DisplayMetrics metrics;
    /**
     * Package-visible so ItemClickRunnable can cast it to OnItemClickListener when a click fires.
     */
    final Context context;


    GifGridAdapter(Context context, ArrayList<ColorData> items, ArrayList<String> urls) {
        this.urls = urls;
        this.items = items;
        this.context = context;
        this.metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public void onBindViewHolder(final GridViewHolder holder, final int position) {
        try {

            // A square a third of the screen width: 1080 px gives 360x360.
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                    metrics.widthPixels / 3,
                    metrics.widthPixels / 3);
            holder.gifImage.setLayoutParams(imageParam);
            // With 3 items and 2 URLs, positions 0 to 2 show drawables and positions 3 and 4 load
            // urls[0] and urls[1].
            if (position < items.size()) {
                holder.downloadCard.setVisibility(View.GONE);
                ColorData colorItem = items.get(position);
                // Clears any Glide request left on a recycled view, so a late GIF load cannot
                // replace the drawable set next.
                Glide.clear(holder.gifImage);
                holder.gifImage.setImageResource(colorItem.getSelectedIndex());
            } else if (position < items.size() + urls.size()) {
                // Remote cells keep downloadCard's layout space but hide it; local cells remove it
                // entirely.
                holder.downloadCard.setVisibility(View.INVISIBLE);
                GifTypeRequest<String> requestItem = Glide.with(context).load(urls.get(position - items.size())).asGif();
                requestItem.placeholder(R.drawable.loading);
                requestItem.diskCacheStrategy(DiskCacheStrategy.RESULT);
                // Both callbacks return false, so Glide still applies the loaded GIF or the
                // failure handling itself.
                requestItem.listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                });
                requestItem.crossFade();
                requestItem.into(holder.gifImage);

            }


            holder.card.setOnClickListener(view -> {
                Handler handler = new Handler(Looper.getMainLooper());
                // The position captured at bind time is delivered after 300 ms on the main thread.
                handler.postDelayed(new ItemClickRunnable(GifGridAdapter.this, position), 300);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.grid_anim_view, parent, false);
        return new GridViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size() + urls.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        private final GifImageView gifImage;
        private final CardView downloadCard;
        private final CardView card;

        GridViewHolder(View view) {
            super(view);
            gifImage = view.findViewById(R.id.gif_img);
            downloadCard = view.findViewById(R.id.downloadImage);
            card = view.findViewById(R.id.card_view);
        }
    }

    /**
     * Must be implemented by the context passed to the constructor, which receives the clicked
     * adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
