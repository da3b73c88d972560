/*
 * Lists png and jpg files from a sticker folder under the app's external files directory, shows
 * them in a grid and reports taps to the host. onAttach stores the context, onCreateView builds
 * the folder path, lists the files and installs a StickerAdapter, and loadStickers rebuilds the
 * list in comparator order once the view exists. Each cell loads its image with Glide and, 300 ms
 * after a tap, hands the position and path to the listener.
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

public class StickerFragment2 extends Fragment {

    public Context context;
    private GridView stickerGrid;
    /**
     * Stays null when the folder is empty or missing, so onCreateView then leaves the grid without
     * an adapter.
     */
    private ArrayList<String> stickerPaths;
    private OnStickerSelectedListener listener;



    /**
     * Needs stickersDir and stickerGrid from onCreateView; called earlier, it throws inside the
     * try and only prints a stack trace. An empty folder leaves the current adapter in place.
     */
    void loadStickers() {
        try {
            File sourceDir = new File(stickersDir);
            if (!sourceDir.exists()) {
                sourceDir.mkdirs();
            }

            File[] files = sourceDir.listFiles();
            if (files != null && files.length > 0) {
                stickerPaths = new ArrayList<>();
                stickerPaths.clear();

                // Positions follow FileNameComparator.INSTANCE rather than listFiles order, which
                // has no guaranteed order.
                Arrays.sort(files, FileNameComparator.INSTANCE);

                for (final File file : files) {
                    String name = file.getName();
                    // The match is on the raw suffix, case-sensitive and without a dot: "a.PNG" is
                    // skipped, while a name ending in "xjpg" is kept.
                    if (name.endsWith("png") || name.endsWith("jpg")) {
                        stickerPaths.add(file.getAbsolutePath());
                    }
                }

                StickerAdapter stickerAdapter=new StickerAdapter(context, stickerPaths);
                stickerGrid.setAdapter(stickerAdapter);

                stickerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context=context;
    }

    public static StickerFragment2 newInstance()
    {
        return new StickerFragment2();

    }

    private String stickersDir;

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup parent, Bundle savedInstanceState) {
        View v = li.inflate(R.layout.stickers_fragemnt, parent, false);
        try {
            // getExternalFilesDir(null) can return null when shared storage is unavailable; the
            // exception that follows is caught below, and the inflated view is returned with an
            // empty grid.
            stickersDir = context.getExternalFilesDir(null).getAbsolutePath()
                + "/Photo Frames/.SmileyStickers/";
            File sourceDir = new File(stickersDir);
            if (!sourceDir.exists()) {
                sourceDir.mkdirs();
            }

            File[] files = sourceDir.listFiles();
            if (files != null && files.length > 0) {
                stickerPaths = new ArrayList<>();
                stickerPaths.clear();
                for (final File file : files) {
                    String name = file.getName();
                    if (name.endsWith("png") || name.endsWith("jpg")) {
                        stickerPaths.add(file.getAbsolutePath());
                    }
                }
            }

            stickerGrid = v.findViewById(R.id.sticker_grid);
            if (stickerPaths != null) {
                StickerAdapter stickerAdapter=new StickerAdapter(getContext(), stickerPaths);
            stickerGrid.setAdapter(stickerAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    public class StickerAdapter extends BaseAdapter {


        private final ArrayList<String> paths;
        Context context;
        LayoutInflater inflater;


        StickerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
            // The adapter's context must implement OnStickerSelectedListener, or this cast throws
            // ClassCastException; the listener is stored in the enclosing fragment's field.
            listener = (OnStickerSelectedListener) context;
        }

        public int getCount() {
            return paths.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sticker, parent, false);
            ImageView stickerImage = convertView.findViewById(R.id.newtag);
            CardView mainCard = convertView.findViewById(R.id.main);
            // Drops the last four characters of the path, e.g. "/x/star.png" becomes "/x/star",
            // giving "smiley/x/star sticker".
            stickerImage.setContentDescription("smiley"+stickerPaths.get(position).substring(0,(stickerPaths.get(position).length()-4))+" sticker");
            DrawableRequestBuilder requestBuilder = Glide.with(context).load(stickerPaths.get(position));
            requestBuilder.animate(R.anim.zoomin_recycle);
            requestBuilder.fitCenter();
            requestBuilder.into(stickerImage);
            // The callback runs 300 ms later on the main looper and passes the fixed category
            // "SmileyStickers", the position and the path read from the fragment's stickerPaths at
            // that moment.
            mainCard.setOnClickListener(v -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    listener.onStickerSelected("SmileyStickers", position, stickerPaths.get(position));
                }, 300);
            });
            return convertView;
        }

    }


}
