/*
 * Base for the list's view holders: keeps the listener given at construction, which subclasses
 * fetch through getListener(), and converts dp to pixels; subclasses fill their views in bind().
 */
package galsavio.new_year_2015_fireworks.viewholders;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T, L> extends RecyclerView.ViewHolder {

    private L listener;

    BaseViewHolder(View itemView, L listener) {
        super(itemView);
        this.listener = listener;
    }

    protected L getListener() {
        return listener;
    }

    public abstract void bind(T value, int position, int count, boolean isCard, boolean canReport);

    /**
     * Scales by densityDpi/160 and truncates toward zero, so 2 dp at 480 dpi gives 6 px.
     */
    int dpToPx(Context w, float dp) {
        DisplayMetrics displayMetrics = w.getResources().getDisplayMetrics();
        float px = dp * (displayMetrics.densityDpi/160f);
        return (int) px;
    }
}
