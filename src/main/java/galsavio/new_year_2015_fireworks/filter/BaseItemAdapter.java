/*
 * Generic RecyclerView adapter base that keeps items in a list and takes a layout inflater from
 * the activity for subclasses to use when creating rows. addItem appends an item and reports its
 * insertion. The item count comes straight from the list.
 */
package galsavio.new_year_2015_fireworks.filter;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<T> items;
    protected AppCompatActivity activity;
    LayoutInflater inflater;

    BaseItemAdapter(AppCompatActivity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        inflater = activity.getLayoutInflater();
    }

    private synchronized void refresh() {
    }

    public synchronized void addItem(T item) {
        try {
            items.add(item);
            refresh();
            // indexOf finds the first equal element, so a duplicate item reports the earlier
            // position rather than the one just appended.
            notifyItemInserted(items.indexOf(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
