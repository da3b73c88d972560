package galsavio.new_year_2015_fireworks;

/**
 * Defers a grid click and forwards it to the adapter's context. A ClassCastException is thrown if
 * that context does not implement the listener.
 */
class ItemClickRunnable implements Runnable {
    final GifGridAdapter adapter;   // Adapter whose context receives the click
    final int position;              // Position of the clicked item

    ItemClickRunnable(GifGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // The adapter's context is expected to implement OnItemClickListener
        ((GifGridAdapter.OnItemClickListener) adapter.context).onItemClick(position);
    }
}
