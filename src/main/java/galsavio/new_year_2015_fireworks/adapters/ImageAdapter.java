/*
 * Grid adapter whose sections, layout and click reporting all depend on a type string fixed at
 * construction. "online" shows only urls. "overlay" shows resources, then overlayIds, then
 * extraIds, and uses the overlay layout. "pip" and "background_changer" show resources, urls, then
 * pipUrls. Any other type shows resources, urls, then extraIds. Third-section rows show a download
 * card, the last middle-section row gets a corner label in "download_latest" order, and taps are
 * passed to the Context as an ImageClickListener.
 */
package galsavio.new_year_2015_fireworks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.R;

import java.util.ArrayList;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private final Context context;
    private final Integer[] resourceIds;
    //urls
    private ArrayList<String> urls;
    private ArrayList<String> pipUrls;
    private ArrayList<Integer> overlayIds;
    private ArrayList<Integer> extraIds;

    private final String type;
    private LayoutInflater inflater;
    private String sortOrder;
    /**
     * Set once by setupLayout and used for every row that is created.
     */
    private int layoutRes;

    /**
     * Fills urls and pipUrls; overlayIds and extraIds stay null.
     */
    public ImageAdapter(Context context, Integer[] containedDrawables, ArrayList<String> urls,
                        ArrayList<String> pipUrls, final String type, final String sortType) {
        this.context = context;
        this.urls = urls;
        this.pipUrls = pipUrls;
        this.resourceIds = containedDrawables;
        this.type = type;
        this.sortOrder = sortType;
        setupLayout(context);
    }

    /**
     * Fills overlayIds and extraIds; urls and pipUrls stay null.
     */
    public ImageAdapter(Context context, Integer[] containedDrawables, ArrayList<Integer> overlayIds, ArrayList<Integer> extraIds,
                        final String type, final String sortType, final String unused) {
        this.context = context;
        this.overlayIds = overlayIds;
        this.extraIds = extraIds;
        this.sortOrder = sortType;
        this.resourceIds = containedDrawables;
        this.type = type;
        setupLayout(context);
    }

    /**
     * type must not be null, since a switch on a null String throws NullPointerException.
     */
    public void setupLayout(Context context) {
        inflater = LayoutInflater.from(context);
        switch (type) {
            case "overlay":
                layoutRes = R.layout.overlay_item;
                break;
            default:
                layoutRes = R.layout.bg_item;
        }
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        switch (type) {
            case "online":
                // Online rows leave the download card and corner label as the layout inflates
                // them.
                Glide.with(context).load(urls.get(position)).into(holder.image);
                break;
            case "overlay":
                // Example with 2 resources, 3 overlay ids and 1 extra id: positions 0-1 are
                // resources, 2-4 overlays (index position-2), 5 the extra (index position-5).
                if (position < resourceIds.length) {
                        Glide.with(context).load(resourceIds[position]).into(holder.image);
                        holder.downloadCard.setVisibility(View.GONE);
                        holder.cornerLabel.setVisibility(View.INVISIBLE);

            }else if(position < resourceIds.length + overlayIds.size()){
                    Glide.with(context).load(overlayIds.get(position - resourceIds.length)).into(holder.image);
                    holder.downloadCard.setVisibility(View.GONE);
                // Only the last overlay row qualifies, which is position 4 in the example.
                if(this.sortOrder.equals("download_latest") && position == resourceIds.length + overlayIds.size() - 1){
                    holder.cornerLabel.setVisibility(View.VISIBLE);
                }else{
                    holder.cornerLabel.setVisibility(View.INVISIBLE);
                }
            } else {
                    Glide.with(context).load(extraIds.get(position - resourceIds.length - overlayIds.size())).into(holder.image);
                // Only third-section rows show the download card.
                holder.downloadCard.setVisibility(View.VISIBLE);
                holder.cornerLabel.setVisibility(View.INVISIBLE);

            }
            break;
        default:
            // Same layout of sections as the overlay example, with urls as the middle section.
            if (position < resourceIds.length) {
                Glide.with(context).load(resourceIds[position]).into(holder.image);
                holder.downloadCard.setVisibility(View.GONE);
                holder.cornerLabel.setVisibility(View.INVISIBLE);
            } else if (position < resourceIds.length + urls.size()) {
                Glide.with(context).load(urls.get(position - resourceIds.length)).into(holder.image);
                holder.downloadCard.setVisibility(View.GONE);

                if(this.sortOrder.equals("download_latest") && position == resourceIds.length + urls.size() - 1){
                    holder.cornerLabel.setVisibility(View.VISIBLE);
                }else{
                    holder.cornerLabel.setVisibility(View.INVISIBLE);
                }

            }
            else{
                // pip and background_changer load their third section from pipUrls, every other
                // type from extraIds, both with the loading placeholder.
                if(type.equals("pip") || type.equals("background_changer")){
                    DrawableRequestBuilder request = Glide.with(context).load(pipUrls.get(position - resourceIds.length - urls.size()));
                    request.placeholder(R.drawable.loading);
                    request.into(holder.image);
                }else {
                    DrawableRequestBuilder request = Glide.with(context).load(extraIds.get(position - resourceIds.length - urls.size()));
                    request.placeholder(R.drawable.loading);
                    request.into(holder.image);
                }
                holder.downloadCard.setVisibility(View.VISIBLE);
                holder.cornerLabel.setVisibility(View.INVISIBLE);
            }
    }



    // Set on every bind and for every type, capturing the position as it was at bind time. Nothing
    // here catches a ClassCastException, so the Context must implement ImageClickListener.
    holder.cardView.setOnClickListener(view->
    {
        if(type.equals("overlay")){
            // The overlay type measures its middle section with overlayIds, while the other types
            // use urls.
            if(position == resourceIds.length + overlayIds.size() - 1 && this.sortOrder.equals("download_latest")){
                // Clearing the sort order hides the "new" corner label
                this.sortOrder = "";
                notifyItemChanged(resourceIds.length + overlayIds.size() - 1);

            }

            ((ImageClickListener) context).onPhotoClick(position, overlayIds.size());
        }else {
            if(position == resourceIds.length + urls.size() - 1 && this.sortOrder.equals("download_latest")){
                // Clearing the sort order hides the "new" corner label
                this.sortOrder = "";
                notifyItemChanged(resourceIds.length + urls.size() - 1);

            }

            ((ImageClickListener) context).onPhotoClick(position, urls.size());
        }
    });
    }    @Override
    public ImageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // All rows inflate the single layout chosen in setupLayout, whatever the view type.
        View view = inflater.inflate(layoutRes, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Caches one row's image, card, download card and corner label, looked up by id once.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final CardView cardView;
        private final CardView downloadCard;
        private final TextView cornerLabel;

        ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv);
            cardView = view.findViewById(R.id.card_view);
            downloadCard = view.findViewById(R.id.downloadImage);
            cornerLabel = view.findViewById(R.id.corner);
        }
    }

    @Override
    public int getItemCount() {
        // Each case adds the same sections that onBindViewHolder maps, for example 2 + 3 + 1 = 6
        // rows in the overlay example.
        switch (type) {
            case "online":
                return urls.size();
            case "overlay":
                return resourceIds.length + overlayIds.size() + extraIds.size() ;
            case "pip":
            case "background_changer":
                return resourceIds.length + urls.size() + pipUrls.size() ;
            default:
                return resourceIds.length + urls.size() + extraIds.size() ;
        }
    }

    /**
     * localSize is overlayIds.size() for the overlay type and urls.size() for all others.
     */
    public interface ImageClickListener {
        void onPhotoClick(int position, int localSize);
    }
}
