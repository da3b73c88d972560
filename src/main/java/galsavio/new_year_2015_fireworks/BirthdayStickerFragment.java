/*
 * Shows the PNG and JPG files in an app-specific external folder as a grid of stickers and reports
 * a tapped sticker to the host. onAttach stores the context. onCreateView then builds the folder
 * path, creates the folder if it is missing, and collects the matching paths sorted by
 * FileNameComparator into the inner adapter. loadStickers rescans the folder later to refresh the
 * grid. Through the adapter, a tap calls the host's OnStickerSelectedListener 300 ms later with
 * "BirthdayStickers", the position and the path.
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

public class BirthdayStickerFragment extends Fragment {
    /**
     * Set in onCreateView. If loadStickers runs before that, new File(null) throws, and its catch
     * only prints the error.
     */
    private String stickersPath;
    /**
     * Holds absolute paths in grid order. It stays null until a scan finds a non-empty folder, and
     * no adapter is set in that case.
     */
    private ArrayList<String> stickerFiles;
    private GridView gridView;
    private OnStickerSelectedListener listener;
    private Context context;

    public static BirthdayStickerFragment newInstance() {
        return new BirthdayStickerFragment();
    }

    /**
     * Installs a fresh adapter, keeping the unsorted order that File.listFiles returns. If the
     * folder is empty or listFiles returns null, nothing changes and the previous adapter stays.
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
                for (File f : list) {
                    String extension = f.getName();
                    // Only the end of the name is tested, with no dot required: "cake.png" and
                    // "cake.jpg" pass, but "cake.jpeg" does not.
                    if (extension.endsWith("png") || extension.endsWith("jpg")) {
                        stickerFiles.add(f.getAbsolutePath());
                    }
                }
                BirthdayStickerAdapter birthdayStickerAdapter = new BirthdayStickerAdapter(context, stickerFiles);
                gridView.setAdapter(birthdayStickerAdapter);
                birthdayStickerAdapter.notifyDataSetChanged();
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
            // getExternalFilesDir can return null when external storage is unavailable. The
            // resulting NullPointerException is caught, and the bare layout is returned.
            stickersPath = context.getExternalFilesDir(null)
                    .getAbsolutePath() + "/Photo Frames/" + ".BirthdayStickers/";
            File file = new File(stickersPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] list = file.listFiles();
            if (list != null && list.length > 0) {
                stickerFiles = new ArrayList<>();
                // Sorting runs before the filter, so the grid follows the comparator's order of
                // names.
                Arrays.sort(list, FileNameComparator.INSTANCE);

                for (File f : list) {
                    String extension = f.getName();
                    if (extension.endsWith("png") || extension.endsWith("jpg")) {
                        stickerFiles.add(f.getAbsolutePath());
                    }
                }
            }

            gridView = (GridView) rootView.findViewById(R.id.sticker_grid);
            if (stickerFiles != null) {
                gridView.setAdapter(new BirthdayStickerAdapter(context, stickerFiles));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private class BirthdayStickerAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        private final ArrayList<String> stickerPaths;

        BirthdayStickerAdapter(Context context, ArrayList<String> stickerPaths) {
            this.context = context;
            this.stickerPaths = stickerPaths;
            // The host context must implement OnStickerSelectedListener. Otherwise this cast
            // throws ClassCastException, which the calling try blocks print, leaving the grid
            // without a new adapter.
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

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View imageLayout = inflater.inflate(R.layout.sticker, parent, false);

            ImageView newtag = imageLayout.findViewById(R.id.newtag);
            CardView cardView = imageLayout.findViewById(R.id.main);
            // Cuts the last four characters from the absolute path. For example,
            // "/d/.BirthdayStickers/cake.png" gives the description
            // "birthday/d/.BirthdayStickers/cake sticker".
            newtag.setContentDescription("birthday" + stickerFiles.get(position).substring(0, stickerFiles.get(position).length() - 4) + " sticker");

            DrawableRequestBuilder requestBuilder = Glide.with(context).load(stickerFiles.get(position));
            requestBuilder.animate(R.anim.zoomin_recycle);
            requestBuilder.fitCenter();
            requestBuilder.into(newtag);

            cardView.setOnClickListener(view -> {
                // Posts to the main looper 300 ms after the tap, using the position and path
                // captured when this cell was bound.
                new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onStickerSelected("BirthdayStickers", position, stickerFiles.get(position)), 300);
            });
            return imageLayout;
        }

    }
}
