/*
 * A fragment that shows a grid of the png and jpg files found in the app's external "Photo
 * Frames/.FlowerStickers/" folder, creating the folder if it is absent. onAttach keeps the
 * context, onCreateView builds the path list and the first adapter, and loadStickers can later
 * rebuild the list in name order. Each cell loads its image with Glide. A tap is passed, after a
 * short delay, to the OnStickerSelectedListener that the adapter's context must implement.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StickerListFragment extends Fragment {
    public GridView stickerGrid;
    private String stickerDir;
    public Context context;
    public ArrayList<String> stickerPaths;
    private OnStickerSelectedListener stickerSelectListener;

    public static StickerListFragment newInstance() {
        return new StickerListFragment();
    }

    /**
     * Rebuilds the list in FileNameComparator order and sets a new adapter. When the folder is
     * empty it returns without touching the grid, so the earlier stickers stay shown. It relies on
     * stickerDir and stickerGrid from onCreateView, so it must run after that.
     */
    void loadStickers() {
        try {

            File directory = new File(stickerDir);

            if (!directory.exists()) {
                directory.mkdirs();
            }

            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                stickerPaths = new ArrayList<>();
                stickerPaths.clear();

                Arrays.sort(files, FileNameComparator.INSTANCE);
                for (File file : files) {
                    final String fileName = file.getName();
                    // The test is case-sensitive and checks only the last letters: "a.png" and
                    // "xjpg" pass, while "A.PNG" and "b.jpeg" do not.
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        stickerPaths.add(file.getAbsolutePath());
                    }
                }
                StickerAdapter stickerAdapter = new StickerAdapter(context, stickerPaths);
                stickerGrid.setAdapter(stickerAdapter);
                stickerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateView, which builds the sticker folder path from it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stickers_fragemnt, container, false);
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the catch
            // then leaves the grid without an adapter.
            stickerDir = context.getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.FlowerStickers/";
            File directory = new File(stickerDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Unlike loadStickers, this listing is not sorted, so the first grid order is whatever
            // order listFiles returns.
            final File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                stickerPaths = new ArrayList<String>();
                stickerPaths.clear();
                for (File file : files) {
                    final String fileName = file.getName();
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        stickerPaths.add(file.getAbsolutePath());
                    }
                }
            }
            stickerGrid = v.findViewById(R.id.sticker_grid);
            // stickerPaths stays null when the folder has no files, and then no adapter is set.
            if (stickerPaths != null) {
                stickerGrid.setAdapter(new StickerAdapter(getContext(), stickerPaths));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private class StickerAdapter extends BaseAdapter {
        private final ArrayList<String> stickers;
        Context context;
        LayoutInflater inflater;

        StickerAdapter(Context context, ArrayList<String> stickers) {
            this.context = context;
            this.stickers = stickers;
            // The context must implement OnStickerSelectedListener; otherwise this cast throws,
            // and the caller's catch leaves the grid without a new adapter.
            stickerSelectListener = (OnStickerSelectedListener) context;
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            View vie;

            // Every call inflates a new view and ignores the recycled one passed in.
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            vie = inflater.inflate(R.layout.sticker, parent, false);
            ImageView newTag = vie.findViewById(R.id.newtag);
            CardView mainlayout = vie.findViewById(R.id.main);

            String category = "flower";
            // Paths come from the fragment's stickerPaths, the same list this adapter was built
            // with. The description drops the last four characters, so "/d/a.png" gives
            // "flower/d/a sticker".
            newTag.setContentDescription(category + stickerPaths.get(position).substring(0, stickerPaths.get(position).length() - 4) + " sticker");


            DrawableRequestBuilder request = Glide.with(context).load(stickerPaths.get(position));
            request.animate(R.anim.zoomin_recycle);
            request.fitCenter();
            request.into(newTag);

            mainlayout.setOnClickListener(v -> {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = () -> {
                    String category1 = "FlowerStickers";
                    stickerSelectListener.onStickerSelected(category1, position, stickerPaths.get(position));
                };
                // The selection reaches the listener 300 ms after the tap, on the main thread,
                // with the category "FlowerStickers", the grid position and the file path.
                mainHandler.postDelayed(myRunnable, 300);
            });
            return vie;
        }
    }
}
