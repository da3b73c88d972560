/*
 * Hosts a two-tab pager of saved creations, with images in the first tab and GIFs in the second,
 * plus a shared toolbar of back, delete and cancel buttons. onCreate wires the views, builds the
 * pager and starts MediaLoadTask. That task reads display names from two MediaStore albums, splits
 * them by file extension, then picks the opening tab and loads a banner ad only when something was
 * found. The fragments register handlers through the four setters. Toolbar clicks and the back key
 * are routed to the handler of the active tab, and the back key closes the activity only when that
 * handler agrees.
 */
package galsavio.new_year_2015_fireworks;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class CreationDisplay extends AppCompatActivity {

    /**
     * Position of the last selected tab, updated by the tab listener and read only by
     * onBackPressed.
     */
    private int currentTab = 0;
    private FrameLayout adContainer;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MediaLoadTask loadTask;
    public AppCompatImageView deleteView;
    protected TextView deleteCountView, titleView;
    protected AppCompatImageView cancelView, backView;
    private ProgressBar progressBar;
    /**
     * The four handler fields stay null until the matching setter runs; every caller checks for
     * null and then does nothing.
     */
    protected ImageBackHandler imageBackHandler;
    protected ImageActionListener imageActionListener;
    protected GifBackHandler gifBackHandler;
    protected GifActionListener gifActionListener;


    /**
     * Computes an anchored adaptive banner size from the container width in dp. Before layout the
     * container width is 0, so the screen width is used instead: 1080 px at density 2.75 gives a
     * 392 dp wide banner.
     */
    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // API 30 and later read metrics from the activity's display; older releases use the window
        // manager's default display.
        if(Build.VERSION.SDK_INT >= 30) {
            getDisplay().getRealMetrics(displayMetrics);
        }else getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(CreationDisplay.this, adWidth);
    }

    /**
     * Replaces anything already in the container with a fresh banner, so repeated calls leave a
     * single ad view. Failures are printed and the screen carries on without an ad.
     */
    private void loadBannerAd() {
        try {
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // The size is set after the view is added; getAdSize reads the container's current
            // width.
            adView.setAdSize(getAdSize());
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter order fixes the tab positions that the rest of the class relies on: 0 is images and
     * 1 is GIFs.
     */
    private void setupPager(ViewPager viewPager){
        try {
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            ImageCreationFragment f1 = ImageCreationFragment.newInstance();
            GifCreationsFragment f2 = GifCreationsFragment.newInstance();
            adapter.addFragment(f1, "IMAGE");
            adapter.addFragment(f2, "GIF");
            viewPager.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * handleImageBack returns true when the activity may close; false keeps it open.
     */
    public interface ImageBackHandler{
        boolean handleImageBack();
    }

    /**
     * isCancel is true from the cancel button and false from the delete button.
     */
    public interface ImageActionListener{
        void onImageAction(boolean isCancel);
    }

    public interface GifBackHandler{
        boolean handleGifBack();
    }

    public interface GifActionListener{
        void onGifAction(boolean isCancel);
    }

    public void setImageBackHandler(ImageBackHandler handler) {
        this.imageBackHandler = handler;
    }

    public void setImageActionListener(ImageActionListener listener) {
        this.imageActionListener = listener;
    }

    public void setGifBackHandler(GifBackHandler handler) {
        this.gifBackHandler = handler;
    }

    public void setGifActionListener(GifActionListener listener) {
        this.gifActionListener = listener;
    }

    /**
     * The two lists are filled by doInBackground and read by onPostExecute; the task's string
     * result is unused and always null.
     */
    private class MediaLoadTask extends BackgroundTask<String, String, String> {

        ArrayList<String> imageNames = new ArrayList<>();
        ArrayList<String> gifNames = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show progress bar
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String s) {
            //query gallery for images in the app's albums
            try {
                // Only the display name column is fetched, since the names are all the task keeps.
                String[] thumbColumns = {MediaStore.Images.Media.DISPLAY_NAME};

                Cursor thumbCursor;
                // Restricts rows to the two album buckets, newest date taken first, so each list
                // keeps that order.
                thumbCursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbColumns,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ",
                        new String[]{"Photo Frames NL", "Photo Frames"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                if (thumbCursor != null) {

                    for (int i = 0; i < thumbCursor.getCount(); i++) {
                        thumbCursor.moveToPosition(i);
                        String name = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        // Extension checks are case-sensitive; names with any other ending are
                        // skipped and land in neither list.
                        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                            imageNames.add(name);
                        } else if (name.endsWith(".gif")) {
                            gifNames.add(name);
                        }
                    }

                    thumbCursor.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressBar.setVisibility(View.GONE);

                // Images take priority: with any images the first tab opens, with only GIFs the
                // second, and with neither the first tab opens without an ad.
                if(imageNames.size() > 0){
                    // Posting queues the ad load on the container for a later pass of the UI
                    // thread, when the container has usually been laid out and getAdSize sees a
                    // real width.
                    adContainer.post(CreationDisplay.this::loadBannerAd);
                    viewPager.setCurrentItem(0);
                }
                else if(gifNames.size() > 0){
                    adContainer.post(CreationDisplay.this::loadBannerAd);
                    viewPager.setCurrentItem(1);
                }
                else{
                    viewPager.setCurrentItem(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected void onError(Exception exception) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_play);
        try {
            adContainer = findViewById(R.id.adContainerView);
            viewPager = findViewById(R.id.viewpager);
            cancelView = findViewById(R.id.cancel_image_view);
            deleteCountView = findViewById(R.id.delete_count);
            titleView = findViewById(R.id.textCreation);
            backView = findViewById(R.id.back);
            progressBar = findViewById(R.id.creations_progress_bar);
            deleteView = findViewById(R.id.delete);

            setupPager(viewPager);
            // Paired with clearing MediaRepository.instance in onBackPressed when the activity
            // closes.
            MediaRepository.ensureInstance();
            TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    currentTab = tab.getPosition();
                }
            };

            tabLayout = findViewById(R.id.tabs);
            // Ties the tabs to the pager, so the tab titles come from the adapter.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(listener);
            backView.setOnClickListener(view -> onBackPressed());
            // Started after the pager and tabs exist, because onPostExecute switches the pager's
            // page.
            loadTask = new MediaLoadTask();
            loadTask.execute();

            deleteView.setOnClickListener(view -> {
                try {
                    // Delete and cancel read the live selected tab, while the back key uses
                    // currentTab as kept by the listener.
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        if (imageActionListener != null) {
                            imageActionListener.onImageAction(false);
                        }
                    } else {
                        if (gifActionListener != null) {
                            gifActionListener.onGifAction(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            cancelView.setOnClickListener(view -> {
                try {
                    if (tabLayout.getSelectedTabPosition() == 0) {
                        if (imageActionListener != null) {
                            imageActionListener.onImageAction(true);
                        }
                    } else {
                        if (gifActionListener != null) {
                            gifActionListener.onGifAction(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Cancels the media query if the activity is destroyed before the query finishes.
            if (loadTask != null) {
                loadTask.cancel();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {

        super.onRestoreInstanceState(bundle);
        // Restores the tab saved under "POSITION" by onSaveInstanceState; a missing key reads as
        // 0, the image tab.
        if(viewPager!=null) {
            viewPager.setCurrentItem(bundle.getInt("POSITION"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            savedInstanceState.putInt("POSITION", tabLayout.getSelectedTabPosition());
            super.onSaveInstanceState(savedInstanceState);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts false, so if the active tab has no back handler the back key does nothing.
        boolean shouldCloseActivity = false;

        try {
            if (currentTab == 0) {
                if (imageBackHandler != null) {
                    shouldCloseActivity = imageBackHandler.handleImageBack();
                }
            } else {
                if (gifBackHandler != null) {
                    shouldCloseActivity = gifBackHandler.handleGifBack();
                }
            }

            if (shouldCloseActivity) {
                // Clears the shared repository before the activity finishes.
                MediaRepository.instance = null;
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
