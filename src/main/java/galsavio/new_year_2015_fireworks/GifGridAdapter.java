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

import d.a.a.f_2;
import d.a.a.g_2;
import d.a.a.r.d_2;
import d.a.a.r.h.j_2;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * The adapter shows the local ColorData items first and then the remote GIF URLs. A position at or
 * beyond items.size() indexes urls at position minus items.size().
 */
public class GifGridAdapter extends RecyclerView.Adapter<GifGridAdapter.GridViewHolder> {

    private final ArrayList<ColorData> items;
    private final ArrayList<String> urls;
    private final DisplayMetrics metrics;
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

            // Each cell is one third of the screen width on a side. For example, 1080 px gives 360
            // x 360.
            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                    metrics.widthPixels / 3,
                    metrics.widthPixels / 3);
            holder.gifImage.setLayoutParams(imageParam);
            if (position < items.size()) {
                holder.downloadCard.setVisibility(View.GONE);
                ColorData colorItem = items.get(position);
                holder.gifImage.setImageResource(colorItem.getSelectedIndex());
            } else if (position < items.size() + urls.size()) {
                // Remote entries keep the download card's space but hide it. Local entries remove
                // the card from the layout.
                holder.downloadCard.setVisibility(View.INVISIBLE);
                f_2<String> requestItem = g_2.s(context).v(urls.get(position - items.size())).T();
                requestItem.M(R.drawable.loading);
                // Caches the decoded result and plays the loaded GIF in the GifImageView.
                requestItem.H(d.a.a.n.i.b_2.RESULT);
                requestItem.J(new d_2<String, d.a.a.n.k.h.b_2>() {
                    @Override
                    public boolean b(Exception e, String model, j_2<d.a.a.n.k.h.b_2> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean a(d.a.a.n.k.h.b_2 resource, String model, j_2<d.a.a.n.k.h.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                });
                requestItem.F();
                requestItem.p(holder.gifImage);

            }


            holder.card.setOnClickListener(view -> {
                Handler handler = new Handler(Looper.getMainLooper());
                // The click is delivered 300 ms later through ItemClickRunnable to the context,
                // which must implement OnItemClickListener.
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
     * This callback receives the flat adapter position, which covers local items followed by URLs.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
