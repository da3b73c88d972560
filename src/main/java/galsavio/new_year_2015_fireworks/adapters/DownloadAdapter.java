/*
 * Shows one grid made of three back-to-back sections: bundled drawable resources, then images at
 * local paths, then remote URLs. Each position is mapped to its section by subtracting the sizes
 * of the sections before it, and getItemCount adds the same three sizes. Remote rows carry a price
 * label from priceMap that picks a "Free" or "Unlock" badge. Taps go to the hosting Context, which
 * must implement DownloadItemListener. In "download_latest" order the last local row shows a
 * corner label until it is tapped.
 */
package galsavio.new_year_2015_fireworks.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.R;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    private final Integer[] resourceIds;
    private final Context context;
    private final ArrayList<String> downloadedUrls;
    private final ArrayList<String> localPaths;
    private final LayoutInflater inflater;
    private String sortOrder;
    @SuppressLint("UseSparseArrays")
    private HashMap<String, String> priceMap = new HashMap<String, String>();

    public HashMap<String, String> getPriceMap() {
        return priceMap;
    }

    public DownloadAdapter(final Context context, final Integer[] resourceIds, ArrayList<String> localPaths,
                           final ArrayList<String> downloadedUrls, String sortOrder) {
        this.context = context;
        this.localPaths = localPaths;
        this.downloadedUrls = downloadedUrls;
        this.resourceIds = resourceIds;
        this.sortOrder = sortOrder;

        // sortOrder must not be null, since equals is called on it. In "download_previous" order
        // labels alternate by index: for URLs a, b, c, a and c get "Free" and b gets "Unlock".
        if(this.sortOrder.equals("download_previous")){
            for(int i = 0; i < downloadedUrls.size(); i++){
                if(i%2 == 0){
                    priceMap.put(String.valueOf(downloadedUrls.get(i)),"Free");
                }
                else{
                    priceMap.put(String.valueOf(downloadedUrls.get(i)),"Unlock");
                }
            }
        }

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, int position) {
        try{
            // Example with 3 resource ids, 2 local paths and 4 URLs: positions 0-2 are resources,
            // 3-4 local paths (index position-3), 5-8 URLs (index position-5).
            if (position < resourceIds.length) {
                Glide.with(context).load(resourceIds[position]).into(holder.image);
                // Each branch sets all three badge visibilities, because holders are recycled and
                // would otherwise keep a badge from another row.
                holder.freeLayout.setVisibility(View.GONE);
                holder.unlockLayout.setVisibility(View.GONE);
                holder.cornerLabel.setVisibility(View.INVISIBLE);
            }else if (position < resourceIds.length + localPaths.size()) {
                Glide.with(context).load(localPaths.get(position - resourceIds.length)).into(holder.image);
                // Only the final local row qualifies, which is position 4 in the example above.
                if(this.sortOrder.equals("download_latest") && position == resourceIds.length + localPaths.size() - 1){
                    holder.cornerLabel.setVisibility(View.VISIBLE);
                }else{
                    holder.cornerLabel.setVisibility(View.INVISIBLE);
                }
                holder.freeLayout.setVisibility(View.GONE);
                holder.unlockLayout.setVisibility(View.GONE);
            } else {
                String path = downloadedUrls.get(position - resourceIds.length - localPaths.size());
                DrawableRequestBuilder request = Glide.with(context).load(path);
                request.placeholder(R.drawable.loading);
                request.into(holder.image);
                // Any label other than "Free" shows the unlock badge.
                if (priceMap.get(path).equals("Free")) {
                    holder.freeLayout.setVisibility(View.VISIBLE);
                    holder.unlockLayout.setVisibility(View.GONE);
                } else {
                    holder.freeLayout.setVisibility(View.GONE);
                    holder.unlockLayout.setVisibility(View.VISIBLE);
                }

                holder.cornerLabel.setVisibility(View.INVISIBLE);
            }

            // The listener is replaced on every bind and captures the position as it was at bind
            // time.
            holder.cardView.setOnClickListener(view->{
                try{
                    // True for every resource or local row, because the second bound already
                    // covers the first.
                    if (position < resourceIds.length || position < resourceIds.length + localPaths.size()) {
                        if (position == resourceIds.length + localPaths.size() - 1 && this.sortOrder.equals("download_latest")) {
                            // Clearing the sort order hides the "new" corner label
                            this.sortOrder = "";
                            // Only the last local row can show the label, so it alone is rebound.
                            notifyItemChanged(resourceIds.length + localPaths.size() - 1);
                        }
                        ((DownloadItemListener) context).onItemClick(position, localPaths.size(), null);
                    } else {
                        // Uses the same offset as binding, so the price matches the badge on that
                        // row.
                        String price = priceMap.get(downloadedUrls.get(position - resourceIds.length - localPaths.size()));

                        ((DownloadItemListener) context).onItemClick(position, localPaths.size(), price);
                    }
                }catch(Exception e){
                    // Any exception here is printed and the tap is dropped, including a
                    // ClassCastException when the Context does not implement DownloadItemListener.
                    e.printStackTrace();
                }
            });
        }catch(Exception e){
            // If binding throws, the trace is printed and the rest of the bind is skipped,
            // including setting the click listener.
            e.printStackTrace();
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every row uses the same layout whatever the view type.
        View view = inflater.inflate(R.layout.bg_item, parent, false);
        return new DownloadViewHolder(view);
    }

    public void setPriceMap(HashMap<String, String> priceMap) {
        // Only the reference changes and no notice is sent, so rows already on screen keep their
        // old badges until they are rebound.
        this.priceMap = priceMap;
    }

    @Override
    public int getItemCount() {
            // Must match the three-section mapping in onBindViewHolder.
            return resourceIds.length + localPaths.size() + downloadedUrls.size() ;
    }

    /**
     * Caches the views of one bg_item row, looked up by id once.
     */
    static class DownloadViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final RelativeLayout freeLayout;
        private final RelativeLayout unlockLayout;
        private final CardView cardView;
        private final TextView cornerLabel;

        DownloadViewHolder(View view) {
            super(view);
            freeLayout = view.findViewById(R.id.free_layout);
            unlockLayout = view.findViewById(R.id.unlock_layout);
            image = view.findViewById(R.id.iv);
            cardView = view.findViewById(R.id.card_view);
            cornerLabel = view.findViewById(R.id.corner);

        }
    }

    /**
     * price is null for resource and local rows and holds the priceMap label for URL rows.
     */
    public interface DownloadItemListener {
        void onItemClick(int position, int localSize, String price);
    }
}
