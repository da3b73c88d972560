/*
 * Shows one card per icon in effectIcons and tracks a single selected position that starts at 0. A
 * tap on a card moves the selection and asks RecyclerView to rebind the old and new rows, so only
 * their colours change. It then calls onEffectClick on the context, which is cast to
 * OnEffectClickListener and throws ClassCastException if the context does not implement it.
 */
package galsavio.new_year_2015_fireworks.echo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.R;

/**
 * EchoActivity's list of echo layouts, one icon each. The selected item is highlighted; a tap
 * selects it and hands its index to the context, which must implement OnEffectClickListener.
 * The first layout starts selected, as EchoActivity runs it first.
 */
public class MirrorEffectAdapter extends RecyclerView.Adapter<MirrorEffectAdapter.EffectViewHolder> {
    private final Context context;
    private final Integer[] effectIcons;
    /**
     * Index of the highlighted card; only the click handler changes it.
     */
    private int selectedPosition = 0;

    public MirrorEffectAdapter(Context context, Integer[] effectIcons) {
        this.context = context;
        this.effectIcons = effectIcons;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mirror_effect_item, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, final int position) {
        holder.icon.setImageResource(effectIcons[position]);
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.clickColor : R.color.White));
        // position is captured when the row is bound; the listener is set again on every bind, so
        // a recycled card gets the index of its new row.
        holder.cardView.setOnClickListener(view -> {
            int previous = selectedPosition;
            selectedPosition = position;
            // The old row is rebound to White and the new one to clickColor; tapping the card
            // already selected rebinds the same row twice with no visible change.
            notifyItemChanged(previous);
            notifyItemChanged(position);
            ((OnEffectClickListener) context).onEffectClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return effectIcons.length;
    }

    static class EffectViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardView;
        private final ImageView icon;

        EffectViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            icon = view.findViewById(R.id.iv);
        }
    }

    public interface OnEffectClickListener {
        void onEffectClick(int effectIndex);
    }
}
