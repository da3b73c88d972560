/*
 * Shows the image files from a stickers folder under the app's external files directory in a grid
 * and reports a tapped sticker to the host, which must implement OnStickerSelectedListener.
 * onCreateView builds the folder path, collects the file names ending in png or jpg and sets an
 * adapter. loadStickers repeats the scan, sorts by FileNameComparator and replaces the adapter.
 * Both leave the grid unchanged when the folder holds no files.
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

public class StickersFragment extends Fragment {
    private ArrayList<String> stickerPaths;
    private GridView stickerGrid;
    private OnStickerSelectedListener listener;
    public Context context;
    private String stickersDir;

    public static StickersFragment newInstance() {
        return new StickersFragment();
    }

    /**
     * Depends on onCreateView having set stickersDir and stickerGrid. Calling it earlier gives a
     * NullPointerException, which nothing here catches.
     */
    void loadStickers() {
        File dir = new File(stickersDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        // An empty or unreadable folder leaves stickerPaths and the current adapter as they were.
        if (files != null && files.length > 0) {
            stickerPaths = new ArrayList<>();
            stickerPaths.clear();
            Arrays.sort(files, FileNameComparator.INSTANCE);
            for (File f : files) {
                String fname = f.getName();
                // The suffix test has no dot and is case-sensitive, so "a.PNG" is skipped.
                if (fname.endsWith("png") || fname.endsWith("jpg")) {
                    stickerPaths.add(f.getAbsolutePath());
                }
            }
            StickerAdapter adapter = new StickerAdapter(context, stickerPaths);
            stickerGrid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context p) {
        super.onAttach(p);
        // Stored here because onCreateView reads it to build the stickers path.
        context = p;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stickers_fragemnt, container, false);
        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // NullPointerException that follows lands in the catch, and the view is returned with
            // no adapter.
            stickersDir = context.getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.LoveStickers/";
            File dir = new File(stickersDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                stickerPaths = new ArrayList<>();
                stickerPaths.clear();
                for (File f : files) {
                    String fname = f.getName();
                    if (fname.endsWith("png") || fname.endsWith("jpg")) {
                        stickerPaths.add(f.getAbsolutePath());
                    }
                }
            }
            stickerGrid = (GridView) rootView.findViewById(R.id.sticker_grid);
            // Still null when the folder had no files on first creation, in which case the grid
            // stays empty.
            if (stickerPaths != null)
                stickerGrid.setAdapter(new StickerAdapter(getContext(), stickerPaths));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private class StickerAdapter extends BaseAdapter {
        private final ArrayList<String> paths;
        Context context;
        LayoutInflater inflater;

        StickerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
            // Sets the fragment's listener by casting the context, so a host that is not an
            // OnStickerSelectedListener fails here with ClassCastException.
            listener = (OnStickerSelectedListener) context;
        }

        @Override
        public int getCount() {
            return paths.size();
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
        public View getView(final int idx, View view, ViewGroup parent) {
            // A new row is inflated on every call. The preview, the label and the click handler
            // all read the fragment's stickerPaths at idx.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sticker, parent, false);
            ImageView preview = (ImageView) view.findViewById(R.id.newtag);
            CardView stickerMain = (CardView) view.findViewById(R.id.main);

            // Drops the last four characters of the full path, so "/x/star.png" becomes
            // "love/x/star sticker".
            preview.setContentDescription("love" + stickerPaths.get(idx).substring(0, (stickerPaths.get(idx).length() - 4)) + " sticker");
            DrawableRequestBuilder requestBuilder = Glide.with(context).load(stickerPaths.get(idx));
            requestBuilder.animate(R.anim.zoomin_recycle);
            requestBuilder.fitCenter();
            requestBuilder.into(preview);
            // After 300 ms, reports the "LoveStickers" category, the index and the sticker's full
            // path.
            stickerMain.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onStickerSelected("LoveStickers", idx, stickerPaths.get(idx)), 300));
            return view;
        }
    }
}
