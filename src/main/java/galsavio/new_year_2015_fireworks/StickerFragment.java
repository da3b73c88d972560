/*
 * Lists the PNG and JPG files in an app-specific sticker folder as a grid of thumbnails and tells
 * the host which one was tapped. onAttach stores the context. onCreateView then builds the folder
 * path, reads the folder and binds a StickerAdapter to the grid. loadStickers can later rescan the
 * same folder, sorted, into a fresh adapter. Each cell loads its image with Glide and, 300 ms
 * after a tap, passes the category name, position and file path to the host's
 * OnStickerSelectedListener.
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

public class StickerFragment extends Fragment {


    public Context context;
    private ArrayList<String> stickerPaths;
    private OnStickerSelectedListener listener;
    private GridView gridView;
    private String stickerDirPath;


    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    /**
     * Rescans the folder, sorts it with FileNameComparator and swaps in a new adapter. It relies
     * on stickerDirPath and gridView being set by onCreateView; if it is called earlier, new
     * File(null) throws and the exception is only printed. An empty or unlistable folder leaves
     * the grid as it was.
     */
    void loadStickers() {
        try {
            File file = new File(stickerDirPath);

            if (!file.exists())
                file.mkdirs();

            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                stickerPaths = new ArrayList<>();
                stickerPaths.clear();

                Arrays.sort(files, FileNameComparator.INSTANCE);

                for (File f : files) {
                    String fileName = f.getName();
                    // The match is on the end of the name and is case-sensitive: "star.png" and
                    // "star.jpg" are kept, while "star.PNG" and "star.gif" are skipped.
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        stickerPaths.add(f.getAbsolutePath());
                    }
                }
                StickerAdapter adapter = new StickerAdapter(context, stickerPaths);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onCreateView and loadStickers can reach the host before building paths or
        // adapters.
        this.context=context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stickers_fragemnt, container, false);
        try {
            // If getExternalFilesDir returns null, the NullPointerException lands in the catch
            // below and the inflated view is returned with an empty grid. The folder is created on
            // first use so later listings find it.
            stickerDirPath = context.getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.ExpressionStickers/";

            File file = new File(stickerDirPath);

            if (!file.exists())
                file.mkdirs();

            File[] files = file.listFiles();
            // Unlike in loadStickers, this first listing is not sorted, so the order is whatever
            // listFiles returns.
            if (files != null && files.length > 0) {
                stickerPaths = new ArrayList<>();
                stickerPaths.clear();
                for (File f : files) {
                    String fileName = f.getName();
                    if (fileName.endsWith("png") || fileName.endsWith("jpg")) {
                        stickerPaths.add(f.getAbsolutePath());
                    }


                }
            }

            gridView = view.findViewById(R.id.sticker_grid);

            // stickerPaths stays null when the folder is empty or holds no matching file list, and
            // then no adapter is set.
            if (stickerPaths != null) {
                gridView.setAdapter(new StickerAdapter(getContext(), stickerPaths));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }



    private class StickerAdapter extends BaseAdapter {


        Context context;
        LayoutInflater inflater;
        private final ArrayList<String> paths;


        /**
         * The context must implement OnStickerSelectedListener, or the cast throws
         * ClassCastException. The result goes into the fragment's listener field, which every
         * adapter shares.
         */
        StickerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.sticker, parent, false);

            ImageView imageView = rowView.findViewById(R.id.newtag);
            CardView cardView = rowView.findViewById(R.id.main);

            // The last four characters are cut to drop the extension, so the path ".../smile.png"
            // gives "expression.../smile sticker".
            imageView.setContentDescription("expression"+stickerPaths.get(position).substring(0,stickerPaths.get(position).length()-4)+" sticker");

            DrawableRequestBuilder request = Glide.with(context).load(stickerPaths.get(position));
            request.animate(R.anim.zoomin_recycle);
            request.fitCenter();
            request.into(imageView);


            // The selection is posted 300 ms later on the main looper. position is final, so the
            // delayed callback reports the cell that was tapped.
            cardView.setOnClickListener(v -> new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    listener.onStickerSelected("ExpressionStickers", position, stickerPaths.get(position));

                }
            }, 300));

            return rowView;
        }

    }

}
