/*
 * Lists the PNG and JPG files in an app-specific external folder as a sticker grid and reports a
 * tapped sticker to the host. onAttach stores the context. onCreateView then builds the folder
 * path, creates the folder if it is missing, collects matching paths and hands them to the inner
 * adapter. loadStickers rescans the folder later, sorted by FileNameComparator, and installs a new
 * adapter. A tap on a cell calls the host's OnStickerSelectedListener 300 ms later with
 * "CharacterStickers", the position and the file path.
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

public class CharacterStickerFragment extends Fragment {
    private String stickersPath;
    /**
     * Holds absolute paths in grid order. It stays null until a scan finds a non-empty folder, and
     * onCreateView sets no adapter in that case.
     */
    private ArrayList<String> stickerFiles;
    private GridView gridView;
    private OnStickerSelectedListener listener;
    /**
     * Set in onAttach. onCreateView builds the folder path from it, and loadStickers passes it to
     * the adapter.
     */
    public Context context;

    public static CharacterStickerFragment newInstance() {
        return new CharacterStickerFragment();
    }

    /**
     * Call only after onCreateView, which sets stickersPath and gridView. Before that, new
     * File(null) throws and the catch just prints it. An empty or unreadable folder leaves the
     * current adapter in place.
     */
    void loadStickers() {

        try {
            File file = new File(stickersPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] list = file.listFiles();
            if (list != null && list.length > 0) {
                stickerFiles = new ArrayList<>();
                // Sorts before filtering, while the first scan in onCreateView does not sort. A
                // reload can therefore reorder the grid.
                Arrays.sort(list, FileNameComparator.INSTANCE);

                for (File f : list) {
                    String extension = f.getName();
                    // Only the end of the name is tested: "hero.png" and "hero.jpg" match, but
                    // "hero.jpeg" does not.
                    if (extension.endsWith("png") || extension.endsWith("jpg")) {
                        stickerFiles.add(f.getAbsolutePath());
                    }
                }
                CharacterStickerAdapter characterStickerAdapter = new CharacterStickerAdapter(context, stickerFiles);
                gridView.setAdapter(characterStickerAdapter);
                characterStickerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.stickers_fragemnt, container, false);

        try {
            // getExternalFilesDir may return null when external storage is unavailable. The
            // resulting exception is caught, and the bare layout is returned.
            stickersPath = context.getExternalFilesDir(null)
                    .getAbsolutePath() + "/Photo Frames/" + ".CharacterStickers/";
            File file = new File(stickersPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] list = file.listFiles();
            if (list != null && list.length > 0) {
                stickerFiles = new ArrayList<>();
                // The first scan keeps whatever order File.listFiles returns, which is
                // unspecified.
                for (File f : list) {
                    String extension = f.getName();
                    if (extension.endsWith("png") || extension.endsWith("jpg")) {
                        stickerFiles.add(f.getAbsolutePath());
                    }
                }
            }

            gridView = (GridView) rootView.findViewById(R.id.sticker_grid);
            if (stickerFiles != null) {
                // The adapter takes the context from getContext(), not the stored field, and casts it
                // to the listener.
                gridView.setAdapter(new CharacterStickerAdapter(getContext(), stickerFiles));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private class CharacterStickerAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private final ArrayList<String> stickerPaths;

        CharacterStickerAdapter(Context context, ArrayList<String> stickerPaths) {
            this.context = context;
            this.stickerPaths = stickerPaths;
            // The cast throws ClassCastException if the context does not implement
            // OnStickerSelectedListener. The surrounding try blocks print it, and the grid gets no
            // adapter.
            listener = (OnStickerSelectedListener) context;
        }

        @Override
        public int getCount() {
            return stickerPaths.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new cell is inflated for every position, and convertView is not reused.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View imageLayout = inflater.inflate(R.layout.sticker, parent, false);

            ImageView newtag = imageLayout.findViewById(R.id.newtag);
            CardView cardView = imageLayout.findViewById(R.id.main);
            // Drops the last four characters of the absolute path. For example,
            // "/d/.CharacterStickers/hero.png" gives "character/d/.CharacterStickers/hero
            // sticker".
            newtag.setContentDescription("character" + stickerFiles.get(position).substring(0, stickerFiles.get(position).length() - 4) + " sticker");

            // Glide loads the file asynchronously, plays the zoom-in animation and fits the image
            // inside the cell.
            DrawableRequestBuilder requestBuilder = Glide.with(context).load(stickerFiles.get(position));
            requestBuilder.animate(R.anim.zoomin_recycle);
            requestBuilder.fitCenter();
            requestBuilder.into(newtag);

            cardView.setOnClickListener(view -> {
                // Runs on the main looper 300 ms after the tap, with the position and path
                // captured when this cell was bound.
                new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onStickerSelected("CharacterStickers", position, stickerFiles.get(position)), 300);
            });
            return imageLayout;
        }

    }
}
