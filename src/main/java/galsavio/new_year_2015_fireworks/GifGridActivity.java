/*
 * Presents a three-column picker of animated frame sets and returns the chosen one to the calling
 * activity through setResult. The grid is treated as one flat range of positions: first the
 * bundled sets built from drawable resources (gifItems), then the icons already saved under the
 * app's external files directory (downloadedPaths), and, when online, the remote sets whose folder
 * does not exist yet (availableFrameNames together with availableIconUrls). LoadTask fills these
 * lists once the activity is created. The swipe-to-refresh handler and DownloadTask refill the
 * last two lists and install a fresh adapter. Tapping a remote set records pendingIndex and runs
 * selectFrameSet to fix selectedFrameUrls and gifDir, then shows a confirmation dialog; on
 * approval, DownloadTask saves the set's icon and every frame and reloads the grid.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GifGridActivity extends AppCompatActivity implements AnimGridAdapter.GridItemListener, GifGridAdapter.OnItemClickListener {

    /**
     * One ColorData per bundled set, appended by loadGifItems and never cleared, so its size is
     * the grid position where the downloaded icons begin (21 once LoadTask has run).
     */
    private final ArrayList<ColorData> gifItems = new ArrayList<>();
    /**
     * Absolute paths of the icon files in the .ic_gif folder, cleared and refilled by
     * loadDownloadedPaths; its order is the order of the downloaded block in the grid, and its
     * size is the offset that separates downloaded positions from pending ones.
     */
    private final ArrayList<String> downloadedPaths = new ArrayList<>();
    /**
     * The 45 remote set names, index-aligned with iconUrls; each name is also the folder created
     * under .org for that set and the case label in selectFrameSet, so the three must stay spelled
     * alike for a set to be recognised as downloaded.
     */
    private final String[] frameNames = {"Flower1", "Flower2", "Flower3", "Flower4", "Flower5", "Flower6", "Love1", "Love2", "Love3", "Morning1", "Morning2", "Morning3", "Morning4", "Morning5", "Morning6", "Morning7", "Morning8", "Morning9", "Morning10",
            "Morning11", "Morning12", "Morning13", "Morning14", "Morning15", "Morning16", "Morning17", "Morning18", "Night1", "Night2", "Night3", "Night4", "Night5", "Night6", "Night7", "Night8", "Night9", "Night10", "Night11", "Night12", "Night13", "Night14", "Night15", "Night16", "Night17", "Night18"};
    /**
     * Icon URL per remote set, at the same index as its name in frameNames: for example index 9 is
     * the first goodmorning icon and frameNames[9] is "Morning1"; loadFrameNames copies both
     * arrays in lockstep.
     */
    private final String[] iconUrls = {
            "https://storage.googleapis.com/example-bucket/gifs/flower/1/1icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/flower/2/2icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/flower/3/3icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/flower/4/4icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/flower/5/5icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/flower/6/6icon.gif",

            "https://storage.googleapis.com/example-bucket/gifs/love/1/1icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/love/2/2icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/love/3/3icon.gif",

            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/1/1icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/2/2icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/3/3icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/4/4icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/5/5icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/6/6icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/7/7icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/8/8icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/9/9icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/10/10icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/11/11icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/12/12icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/13/13icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/14/14icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/15/15icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/16/16icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/17/17icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/18/18icon.gif",


            "https://storage.googleapis.com/example-bucket/gifs/goodnight/1/1icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/2/2icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/3/3icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/4/4icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/5/5icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/6/6icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/7/7icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/8/8icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/9/9icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/10/10icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/11/11icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/12/12icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/13/13icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/14/14icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/15/15icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/16/16icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/17/17icon.gif",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/18/18icon.gif"

    };
    /**
     * Frame URL arrays, one per remote set; their lengths differ (six for flower1 here, three for
     * love2, two for love3), and DownloadTask fetches one file per entry, naming it after the last
     * path segment such as 1.png.
     */
    private final String[] flower1Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/flower/1/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/1/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/1/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/1/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/1/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/1/6.png",

    };
    private final String[] flower2Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/flower/2/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/2/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/2/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/2/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/2/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/2/6.png",

    };
    private final String[] flower3Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/flower/3/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/3/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/3/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/3/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/3/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/3/6.png",

    };
    private final String[] flower4Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/flower/4/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/4/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/4/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/4/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/4/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/4/6.png",

    };
    private final String[] flower5Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/flower/5/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/5/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/5/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/5/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/5/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/5/6.png",

    };
    private final String[] flower6Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/flower/6/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/6/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/6/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/6/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/6/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/flower/6/6.png",

    };
    private final String[] love1Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/love/1/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/1/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/1/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/1/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/1/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/1/6.png",

    };
    private final String[] love2Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/love/2/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/2/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/2/3.png",

    };
    private final String[] love3Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/love/3/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/love/3/2.png",

    };
    private final String[] morning1Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/1/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/1/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/1/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/1/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/1/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/1/6.png",

    };
    private final String[] morning2Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/2/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/2/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/2/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/2/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/2/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/2/6.png",

    };
    private final String[] morning3Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/3/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/3/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/3/3.png",

    };
    private final String[] morning4Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/4/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/4/2.png",

    };
    private final String[] morning5Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/5/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/5/2.png",

    };
    private final String[] morning6Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/6/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/6/2.png",

    };
    private final String[] morning7Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/7/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/7/2.png",

    };

    private final String[] morning8Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/8/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/8/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/8/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/8/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/8/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/8/6.png",

    };
    private final String[] morning9Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/9/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/9/2.png",

    };
    private final String[] morning10Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/10/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/10/2.png",

    };
    private final String[] morning11Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/11/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/11/2.png",

    };
    private final String[] morning12Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/12/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/12/2.png",

    };
    private final String[] morning13Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/13/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/13/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/13/3.png",

    };

    private final String[] morning14Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/14/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/14/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/14/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/14/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/14/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/14/6.png",

    };
    private final String[] morning15Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/15/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/15/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/15/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/15/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/15/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/15/6.png",

    };

    private final String[] morning16Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/16/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/16/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/16/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/16/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/16/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/16/6.png",

    };
    private final String[] morning17Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/17/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/17/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/17/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/17/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/17/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/17/6.png",

    };
    private final String[] morning18Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/18/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/18/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/18/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/18/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/18/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodmorning/18/6.png",

    };

    private final String[] night1Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/1/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/1/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/1/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/1/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/1/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/1/6.png",

    };

    private final String[] night2Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/2/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/2/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/2/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/2/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/2/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/2/6.png",

    };
    private final String[] night3Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/3/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/3/2.png",

    };
    private final String[] night4Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/4/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/4/2.png",

    };
    private final String[] night5Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/5/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/5/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/5/3.png",

    };
    private final String[] night6Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/6/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/6/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/6/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/6/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/6/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/6/6.png",

    };

    private final String[] night7Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/7/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/7/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/7/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/7/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/7/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/7/6.png",

    };
    private final String[] night8Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/8/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/8/2.png",

    };
    private final String[] night9Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/9/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/9/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/9/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/9/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/9/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/9/6.png",

    };

    private final String[] night10Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/10/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/10/2.png",

    };
    private final String[] night11Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/11/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/11/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/11/3.png",

    };
    private final String[] night12Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/12/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/12/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/12/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/12/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/12/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/12/6.png",

    };

    private final String[] night13Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/13/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/13/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/13/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/13/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/13/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/13/6.png",

    };

    private final String[] night14Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/14/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/14/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/14/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/14/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/14/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/14/6.png",

    };

    private final String[] night15Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/15/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/15/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/15/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/15/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/15/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/15/6.png",

    };

    private final String[] night16Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/16/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/16/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/16/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/16/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/16/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/16/6.png",

    };
    private final String[] night17Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/17/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/17/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/17/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/17/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/17/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/17/6.png",

    };


    private final String[] night18Frames = {
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/18/1.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/18/2.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/18/3.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/18/4.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/18/5.png",
            "https://storage.googleapis.com/example-bucket/gifs/goodnight/18/6.png",

    };
    /**
     * Icon URLs of the sets not yet downloaded, rebuilt together with availableFrameNames so index
     * k in both lists refers to the same set; downloadIconFile reads the entry at pendingIndex.
     */
    private final ArrayList<String> availableIconUrls = new ArrayList<>();
    /**
     * Drawable ids of the 21 bundled thumbnails; index i here is also the index handed to
     * getGifFrameIds, and the array length is sent back to the caller as "gif_length".
     */
    private final Integer[] thumbnailIds = {
            R.drawable.gif_icon1, R.drawable.gif_icon2, R.drawable.gif_icon3, R.drawable.gif_icon4, R.drawable.gif_icon5, R.drawable.gif_icon6, R.drawable.gif_icon7,
            R.drawable.gif_icon8, R.drawable.gif_icon9, R.drawable.gif_icon10, R.drawable.gif_icon11, R.drawable.gif_icon12, R.drawable.gif_icon13, R.drawable.gif_icon14,
            R.drawable.gif_icon15, R.drawable.gif_icon16, R.drawable.gif_icon17, R.drawable.gif_icon18, R.drawable.gif_icon19, R.drawable.gif_icon20, R.drawable.gif_icon21,

    };
    /**
     * Offline notice, made visible by the scroll listener installed in LoadTask's offline branch
     * and hidden whenever an online adapter is installed.
     */
    private CardView netCardView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout adContainer;
    /**
     * Only one of these two adapters is attached at a time, depending on connectivity when the
     * grid was last rebuilt; each rebuild replaces the attached one with a new instance.
     */
    private GifGridAdapter onlineAdapter;
    private AnimGridAdapter downloadedAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Both task fields are kept so onDestroy can cancel whatever is still running.
     */
    private LoadTask loadTask;
    private DownloadTask downloadTask;
    /**
     * Written by onItemClick2 through selectFrameSet before the confirmation dialog opens, and
     * read by DownloadTask's loop, so it must be set before startDownload runs.
     */
    private String[] selectedFrameUrls;
    /**
     * Destination folder for the frames of the chosen set, written by selectFrameSet; several
     * methods declare a local variable of the same name, which shadows this field and leaves it
     * unchanged.
     */
    private File gifDir;
    /**
     * Layout-manager state read from the "rPosition" key in onCreate, restored by LoadTask once
     * its adapter is attached.
     */
    private Parcelable savedScrollState;
    /**
     * Confirmation dialog built once in onCreate and reused for every remote-set tap.
     */
    private Dialog dialog;
    /**
     * Scratch result of selectFrameSet; it keeps the last chosen set's array between calls.
     */
    private String[] frameUrls;
    /**
     * Offset of the tapped item inside the not-yet-downloaded block, computed on every tap by
     * onItemClick2 and read only by downloadIconFile during a download.
     */
    int pendingIndex;

    // Picks the frame URLs and the target folder for the not yet downloaded set at this index.
    private String[] selectFrameSet(int selectedIndex) {
        // Requires loadFrameNames to have filled availableFrameNames; with nothing downloaded yet,
        // index 0 is "Flower1", which pairs flower1Frames with the .org/Flower1 folder. An index
        // past the list's end throws, and onItemClick2's handler swallows it, so no dialog
        // appears.
        switch (availableFrameNames.get(selectedIndex)) {
            case "Flower1":
                frameUrls = flower1Frames;
                // The folder name written here must equal the set's entry in frameNames, because
                // loadFrameNames compares folder names under .org against that array to drop
                // finished sets from the pending list.
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Flower1");
                break;
            case "Flower2":
                frameUrls = flower2Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Flower2");
                break;
            case "Flower3":
                frameUrls = flower3Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Flower3");
                break;
            case "Flower4":
                frameUrls = flower4Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Flower4");
                break;
            case "Flower5":
                frameUrls = flower5Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Flower5");
                break;
            case "Flower6":
                frameUrls = flower6Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Flower6");
                break;
            case "Love1":
                frameUrls = love1Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Love1");
                break;
            case "Love2":
                frameUrls = love2Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Love2");
                break;
            case "Love3":
                frameUrls = love3Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Love3");
                break;
            case "Morning1":
                frameUrls = morning1Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org/" + "Morning1/");
                break;
            case "Morning2":
                frameUrls = morning2Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning2");
                break;
            case "Morning3":
                frameUrls = morning3Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning3");
                break;
            case "Morning4":
                frameUrls = morning4Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning4");
                break;
            case "Morning5":
                frameUrls = morning5Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning5");
                break;
            case "Morning6":
                frameUrls = morning6Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning6");
                break;
            case "Morning7":
                frameUrls = morning7Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning7");
                break;
            case "Morning8":
                frameUrls = morning8Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning8");
                break;
            case "Morning9":
                frameUrls = morning9Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning9");
                break;
            case "Morning10":
                frameUrls = morning10Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning10");
                break;
            case "Morning11":
                frameUrls = morning11Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning11");
                break;
            case "Morning12":
                frameUrls = morning12Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning12");
                break;
            case "Morning13":
                frameUrls = morning13Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning13");
                break;
            case "Morning14":
                frameUrls = morning14Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning14");
                break;
            case "Morning15":
                frameUrls = morning15Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning15");
                break;

            case "Morning16":
                frameUrls = morning16Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning16");
                break;
            case "Morning17":
                frameUrls = morning17Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning17");
                break;

            case "Morning18":
                frameUrls = morning18Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Morning18");
                break;


            case "Night1":
                frameUrls = night1Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night1");
                break;
            case "Night2":
                frameUrls = night2Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night2");
                break;
            case "Night3":
                frameUrls = night3Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night3");
                break;
            case "Night4":
                frameUrls = night4Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night4");
                break;
            case "Night5":
                frameUrls = night5Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night5");
                break;
            case "Night6":
                frameUrls = night6Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night6");
                break;
            case "Night7":
                frameUrls = night7Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night7");
                break;
            case "Night8":
                frameUrls = night8Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night8");
                break;
            case "Night9":
                frameUrls = night9Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night9");
                break;
            case "Night10":
                frameUrls = night10Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night10");
                break;
            case "Night11":
                frameUrls = night11Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night11");
                break;
            case "Night12":
                frameUrls = night12Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night12");
                break;
            case "Night13":
                frameUrls = night13Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night13");
                break;

            case "Night14":
                frameUrls = night14Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night14");
                break;
            case "Night15":
                frameUrls = night15Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night15");
                break;
            case "Night16":
                frameUrls = night16Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night16");
                break;

            case "Night17":
                frameUrls = night17Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night17");
                break;
            case "Night18":
                frameUrls = night18Frames;
                gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org" + "/Night18");
                break;
        }
        return frameUrls;
    }

    /**
     * Each confirmed download gets a new DownloadTask, and the field keeps the latest one for
     * onDestroy; when NetworkUtils reports no connection, only a toast is shown and no task
     * starts.
     */
    private void startDownload() {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                downloadTask = new DownloadTask();
                downloadTask.execute();
            } else {
                Toast.makeText(this, "Please Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the adaptive banner size from the ad container's width converted to
     * density-independent pixels.
     */
    private AdSize getBannerAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 30 the activity's own display supplies the real full-screen metrics; older
        // releases use the window manager's default display instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.getDisplay().getRealMetrics(displayMetrics);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        float density = displayMetrics.density;
        // The container is zero wide until it has been laid out; in that case the full screen
        // width in pixels is used instead.
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        // Converts pixels to dp by dividing by the density and truncating: 1080 px at density 2.75
        // gives 392.7, cast to 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Rebuilds downloadedPaths from the files in the .ic_gif folder, so one file there equals one
     * downloaded entry in the grid.
     */
    private void loadDownloadedPaths() {
        try {
            // Cleared first because both refresh and DownloadTask call this again; without it,
            // paths would be appended twice.
            downloadedPaths.clear();
            File gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.ic_gif/");
            if (!gifDir.exists()) {
                gifDir.mkdirs();
            }
            // listFiles returns null when the folder cannot be read; that case and an empty folder
            // both leave the list empty.
            File[] gifFiles = gifDir.listFiles();
            if (gifFiles != null && gifFiles.length > 0) {
                // The comparator's order becomes the order of the downloaded block, so positions
                // computed in the click handlers depend on it.
                Arrays.sort(gifFiles, FileNameComparator.INSTANCE);
                for (File gifFile : gifFiles) {
                    downloadedPaths.add(gifFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Initial load: shows the loading dialog, fills the bundled, downloaded and pending lists,
     * then attaches the adapter that fits current connectivity and restores the saved scroll
     * state.
     */
    private class LoadTask extends BackgroundTask<String, Void, Bitmap> {

        /**
         * Both tasks share one LoadingDialog; it is shown with a new label only if it is not
         * already on screen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setLabel("Loading gifs ..");
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String arg) {
            try {
                // loadGifItems appends without clearing, so it belongs only in this one-time task;
                // the other two loaders clear their lists and can be rerun.
                loadGifItems(thumbnailIds);
                loadDownloadedPaths();
                loadFrameNames();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No bitmap is produced; the result of the load lives in the list fields read by
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Connectivity decides which adapter is built: only the online branch passes
                // availableIconUrls, so pending remote sets appear only when a connection is
                // present.
                boolean connected = NetworkUtils.isNetworkAvailable(getApplicationContext());
                if (connected) {
                    // The "downloaded_previously" tag is the value passed for a grid built from
                    // what is already on disk; DownloadTask passes "downloaded_latest" instead.
                    downloadedAdapter = new AnimGridAdapter(GifGridActivity.this, gifItems, downloadedPaths, availableIconUrls, "downloaded_previously");
                    recyclerView.setAdapter(downloadedAdapter);
                    // The saved state can only be applied after an adapter is attached, because
                    // the layout manager needs items to scroll to.
                    if (savedScrollState != null && recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(savedScrollState);

                    }
                    if (netCardView.getVisibility() == View.VISIBLE) {
                        netCardView.setVisibility(View.GONE);
                    }
                } else {
                    // The offline adapter receives just the bundled and downloaded lists, so
                    // positions past those two blocks do not exist in this grid.
                    onlineAdapter = new GifGridAdapter(GifGridActivity.this, gifItems, downloadedPaths);
                    recyclerView.setAdapter(onlineAdapter);

                    if (savedScrollState != null && recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().onRestoreInstanceState(savedScrollState);
                    }

                    // Shows the offline card once the list is scrolled to its end
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // All three checks must hold when scrolling stops: no further
                            // scrolling downward, still offline, and fewer downloaded icons than
                            // the 45 remote sets in iconUrls, meaning more could be fetched.
                            if (!recyclerView.canScrollVertically(1) && !NetworkUtils.isNetworkAvailable(getApplicationContext()) && downloadedPaths.size() < iconUrls.length) {
                                netCardView.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {
        }

    }

    /**
     * Names of the remote sets whose .org folder does not exist yet, in frameNames order; filled
     * by loadFrameNames and indexed by selectFrameSet with pendingIndex-style offsets.
     */
    private final ArrayList<String> availableFrameNames = new ArrayList<>();

    /**
     * Builds the views, starts LoadTask, wires swipe-to-refresh, and prepares the loading and
     * confirmation dialogs that the tasks and tap handlers use later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_grid_lay);
        try {
            netCardView = findViewById(R.id.net_card_view);
            swipeRefreshLayout = findViewById(R.id.swipe_lay);
            // Makes sure the .ic_gif folder exists before any code lists or writes to it.
            File gifDir = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.ic_gif/");
            if (!gifDir.exists()) {
                gifDir.mkdirs();
            }
            recyclerView = findViewById(R.id.grid_anim);
            // Three items per row; the flat position arithmetic in the click handlers does not
            // depend on the column count.
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
            adContainer = findViewById(R.id.adContainerView);
            // Posting defers the ad setup until after the first layout pass, so getBannerAdSize
            // can read the container's measured width.
            adContainer.post(this::loadBannerAd);
            // Restores the scroll position saved by onSaveInstanceState under the same "rPosition"
            // key.
            if (savedInstanceState != null) {
                savedScrollState = savedInstanceState.getParcelable("rPosition");
            }
            loadTask = new LoadTask();
            loadTask.execute();
            // Refresh reruns the two clearing loaders and rebuilds the adapter; loadGifItems is
            // not called again, since it appends and gifItems already holds the 21 bundled
            // entries.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                try {
                    boolean connected = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    loadDownloadedPaths();
                    loadFrameNames();
                    if (connected) {
                        downloadedAdapter = new AnimGridAdapter(GifGridActivity.this, gifItems, downloadedPaths, availableIconUrls, "downloaded_previously");
                        recyclerView.setAdapter(downloadedAdapter);
                        if (netCardView.getVisibility() == View.VISIBLE) {
                            netCardView.setVisibility(View.GONE);
                        }
                    } else {
                        onlineAdapter = new GifGridAdapter(GifGridActivity.this, gifItems, downloadedPaths);
                        recyclerView.setAdapter(onlineAdapter);
                    }
                    // Stops the refresh spinner even when the adapter is unchanged; an exception
                    // before this point skips it.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Configured once here and stored in loadingDialog for both tasks; it cannot be
            // cancelled by the user, so it stays until a task's onPostExecute dismisses it.
            LoadingDialog progressDialog = LoadingDialog.create(this);

            progressDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
            progressDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
            progressDialog.setCancellable(false);
            progressDialog.setDimAmount(.5f);

            progressDialog.setCornerRadius(2f);
            progressDialog.setLabel("Loading gifs ..", getResources().getColor(R.color.grey_600));

            progressDialog.setAnimationSpeed(2);
            loadingDialog = progressDialog;

            // The confirmation dialog is inflated once; its yes and no areas are wired below and
            // reused for every remote-set tap.
            dialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View d_view = layoutInflater.inflate(R.layout.frames_dialog, null);
            dialog.setContentView(d_view);
            // Back closes the dialog but a touch outside does not, so only an explicit choice or
            // Back dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.CENTER);
            }
            RelativeLayout yesLay = d_view.findViewById(R.id.yes);
            RelativeLayout noLay = d_view.findViewById(R.id.no);
            TextView tv = d_view.findViewById(R.id.text);
            tv.setText(R.string.download_gif);

            // Dismisses first, then starts the download for the set already chosen by
            // onItemClick2.
            yesLay.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                startDownload();
            });
            // Declining only closes the dialog; selectedFrameUrls and gifDir keep the last choice
            // until the next tap.
            noLay.setOnClickListener(v -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any dialog still on screen, since a dialog left showing after its activity is
     * destroyed leaks its window, and cancels both tasks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // DownloadTask checks isCancelled between frames, so after this it stops before
            // fetching the next frame.
            if (loadTask != null) {
                loadTask.cancel();
            }
            if (downloadTask != null) {
                downloadTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the chosen set: first its icon into .ic_gif, then each URL in selectedFrameUrls as a
     * PNG into gifDir, and finally reloads the lists and the grid.
     */
    private class DownloadTask extends BackgroundTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shares the loading dialog with LoadTask and relabels it for the download.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.setLabel("Downloading gif..");
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String arg) {
            try {
                // The icon is stored before any frame, so its file in .ic_gif adds the set to
                // downloadedPaths even if some frames fail.
                downloadIconFile();
                // Reads selectedFrameUrls and gifDir as set by selectFrameSet before the dialog
                // opened; a tap on another pending set before this finishes would change them.
                for (String frameUrl : selectedFrameUrls) {
                    // Checked once per frame, so a cancel stops the loop between files, not in the
                    // middle of one.
                    if (isCancelled()) {
                        break;
                    }
                    URL imageUrl = null;
                    InputStream is = null;
                    Bitmap bitmap = null;
                    try {
                        imageUrl = new URL(frameUrl);
                        // A plain GET per frame; an IOException leaves bitmap null, and the save
                        // step below then writes nothing for that URL.
                        HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        is = connection.getInputStream();
                        // decodeStream returns null when the data is not a decodable image, which
                        // is handled the same way as a failed request.
                        bitmap = BitmapFactory.decodeStream(is);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The name is taken from the URL path with its leading slash:
                        // "/gifs/flower/1/3.png" yields "/3.png", which new File(gifDir, ...)
                        // resolves to 3.png inside gifDir.
                        String framePath = (imageUrl != null) ? imageUrl.getPath() : null;
                        String frameName = (framePath != null) ? framePath.substring(framePath.lastIndexOf('/')) : null;
                        if (bitmap != null && !gifDir.exists()) {
                            gifDir.mkdirs();
                        }
                        File gifFile = (frameName != null) ? new File(gifDir, frameName) : null;
                        FileOutputStream fos = (gifFile != null) ? new FileOutputStream(gifFile) : null;
                        if (bitmap != null) {
                            // Quality 100 is passed, but PNG is lossless and the quality value has
                            // no effect on it.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        if (gifFile != null) {
                            // Passes each saved frame's path to MediaScanner as soon as its file
                            // is written.
                            new MediaScanner(GifGridActivity.this, gifFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused by onPostExecute, which rereads the disk instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Rebuilds both lists from disk, so the finished set moves from the pending block to
            // the downloaded block before the new adapter is built.
            super.onPostExecute(result);
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadDownloadedPaths();
                loadFrameNames();
                // Always uses the online adapter here, even if the connection dropped during the
                // download.
                downloadedAdapter = new AnimGridAdapter(GifGridActivity.this, gifItems, downloadedPaths, availableIconUrls, "downloaded_latest");
                recyclerView.setAdapter(downloadedAdapter);
                // Scrolls to the last downloaded position: with 21 bundled items and 3 downloaded
                // icons that is 21 + 3 - 1 = 23.
                recyclerView.scrollToPosition(gifItems.size() + downloadedPaths.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onError(Exception ex) {
        }
    }

    /**
     * Saves the grid's scroll state under "rPosition", the key onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (recyclerView.getLayoutManager() != null) {
                outState.putParcelable("rPosition", recyclerView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Collects the frame sets (and their icon URLs) whose folder does not exist yet.
    private void loadFrameNames() {
        try {
            // Both lists are cleared together so they stay index-aligned across reloads.
            availableFrameNames.clear();
            availableIconUrls.clear();
            // A set counts as downloaded once its folder exists under this directory.
            // DownloadTask creates that folder once the first frame has been fetched, so the
            // folder's presence alone decides this.
            File notfile = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.org/");
            // Creating the .org folder here means listFiles below returns an empty array rather
            // than null on a first run.
            if (!notfile.exists()) {
                notfile.mkdirs();
            }
            File[] notfiles = notfile.listFiles();

            // With no folders yet (or an unreadable directory), every one of the 45 sets is
            // pending, in frameNames order.
            if ((notfiles == null || notfiles.length == 0)) {
                Collections.addAll(availableFrameNames, frameNames);
                Collections.addAll(availableIconUrls, iconUrls);
            } else {
                // Flag for whether the current name matched a folder; it is reset after each name
                // so the next name starts unmatched.
                boolean check = false;
                for (int i = 0; i < frameNames.length; i++) {
                    for (File gifDir : notfiles) {
                        String folderName = gifDir.getName();
                        // The names contain no slash, so lastIndexOf returns -1 and substring(0)
                        // is the whole name; "Night5" matches only a folder named exactly
                        // "Night5".
                        if (frameNames[i].substring(frameNames[i].lastIndexOf("/") + 1).equals(folderName)) {
                            check = true;
                            break;
                        }
                    }
                    // Unmatched names are added with the icon at the same index, keeping the two
                    // lists aligned: if Flower2 and Night5 exist, 43 sets remain and index 1
                    // becomes Flower3.
                    if (!check) {
                        availableFrameNames.add(frameNames[i]);
                        availableIconUrls.add(iconUrls[i]);
                    } else {
                        check = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the pending set's icon into .ic_gif; entry pendingIndex of availableIconUrls matches
     * entry pendingIndex of availableFrameNames, which selectFrameSet used for the frames.
     */
    private void downloadIconFile() {
        try {
            // The millisecond count is appended to the file name, so fetching the same icon twice
            // gives two distinct files rather than overwriting one.
            long timeStamp = System.currentTimeMillis();
            // For ".../flower/1/1icon.gif" the slash index keeps "/1icon.gif", and the file
            // becomes 1icon.gif followed by the millisecond count inside the .ic_gif folder.
            int lastIndex = availableIconUrls.get(pendingIndex).lastIndexOf('/');
            String assetName = availableIconUrls.get(pendingIndex).substring(lastIndex);
            File icFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/.ic_gif/", assetName + timeStamp);
            URL imageUrl = new URL(availableIconUrls.get(pendingIndex));
            HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int current;
            // Reads the whole response into memory byte by byte before anything is written, so an
            // interrupted transfer creates no icon file.
            while ((current = bufferedInputStream.read()) != -1) {
                byteArrayOutputStream.write((byte) current);
            }
            // Any exception above is caught and only printed, after which DownloadTask carries on
            // with the frames.
            FileOutputStream fileOutputStream = new FileOutputStream(icFile);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles taps in the bundled and downloaded blocks only; a position past both blocks is
     * ignored.
     */
    @Override
    public void onItemClick(int position) {
        try {
            // With 21 bundled sets, positions 0 to 20 return the ColorData itself along with its
            // position and the bundled count.
            if (position < gifItems.size()) {
                Intent intent = new Intent();
                intent.putExtra("gif_obj", gifItems.get(position));
                intent.putExtra("position", position);
                intent.putExtra("gif_length", thumbnailIds.length);

                setResult(Activity.RESULT_OK, intent);
                finish();

            } else if (position < gifItems.size() + downloadedPaths.size()) {
                // The downloaded block returns only the position; the caller must subtract the
                // bundled count itself to find the icon.
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns bundled and downloaded gifs; for a not yet downloaded set, asks to download it.
    @Override
    public void onItemClick2(int position) {
        try {
            // Computed on every tap and negative for bundled or downloaded items; with 21 bundled
            // and 2 downloaded, position 25 gives 25 - 21 - 2 = 2, the third pending set.
            pendingIndex = position - gifItems.size() - downloadedPaths.size();

            // Same bundled-block result as onItemClick, ending the activity with the chosen set.
            if (position < gifItems.size()) {
                Intent intent = new Intent();
                intent.putExtra("gif_obj", gifItems.get(position));
                intent.putExtra("position", position);
                intent.putExtra("gif_length", thumbnailIds.length);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (position < gifItems.size() + downloadedPaths.size()) {
                // Unlike onItemClick, this path also sends the bundled count as "gif_length".
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("gif_length", thumbnailIds.length);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                try {
                    // Chooses the frames and target folder before the dialog opens, because the
                    // dialog's yes handler only starts the download and relies on this choice.
                    selectedFrameUrls = selectFrameSet(position - gifItems.size() - downloadedPaths.size());
                    boolean connected = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    // Offline, the dialog is skipped, so the tap has no visible effect even though
                    // the set was already selected.
                    if (connected && dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a fresh banner in the container, sized to its current width, and requests an ad.
     */
    private void loadBannerAd() {
        try {
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id));
            // Clearing first keeps a single banner if this runs more than once.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            AdSize adSize = getBannerAdSize();
            // The size and the unit id must both be set before loadAd is called, which is why the
            // size is applied here first.
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns each bundled thumbnail id into a ColorData holding the thumbnail, a "gif_N" label and
     * its frame drawables, appending them to gifItems.
     */
    private void loadGifItems(Integer[] gifIds) {
        try {
            for (int i = 0; i < gifIds.length; i++) {
                ColorData gif = new ColorData();
                // Stores the thumbnail's drawable id, not a position, through setSelectedIndex.
                gif.setSelectedIndex(gifIds[i]);
                // Labels are one-based: index 0 becomes "gif_1", index 20 becomes "gif_21".
                gif.setLabel("gif_" + (i + 1));
                // The loop index doubles as the getGifFrameIds index, so thumbnailIds and the
                // switch cases must stay in the same order.
                int[] frameIds = getGifFrameIds(i);
                if (frameIds == null) {
                    frameIds = new int[]{R.drawable.gif1_1, R.drawable.gif1_2};
                }
                gif.setColors(frameIds);
                gifItems.add(gif);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a bundled index to its frame drawables: indexes 0 to 5 and 15 to 20 have six frames
     * each, and indexes 6 to 14 have two.
     */
    int[] getGifFrameIds(int index) {
        // An index outside 0 to 20 matches no case and returns this empty array.
        int[] ids = {};
        switch (index) {
            case 0:
                ids = new int[]{R.drawable.gif1_1, R.drawable.gif1_2, R.drawable.gif1_3, R.drawable.gif1_4, R.drawable.gif1_5, R.drawable.gif1_6};
                break;
            case 1:
                ids = new int[]{R.drawable.gif2_1, R.drawable.gif2_2, R.drawable.gif2_3, R.drawable.gif2_4, R.drawable.gif2_5, R.drawable.gif2_6};
                break;
            case 2:
                ids = new int[]{R.drawable.gif3_1, R.drawable.gif3_2, R.drawable.gif3_3, R.drawable.gif3_4, R.drawable.gif3_5, R.drawable.gif3_6};
                break;
            case 3:
                ids = new int[]{R.drawable.gif4_1, R.drawable.gif4_2, R.drawable.gif4_3, R.drawable.gif4_4, R.drawable.gif4_5, R.drawable.gif4_6};
                break;
            case 4:
                ids = new int[]{R.drawable.gif5_1, R.drawable.gif5_2, R.drawable.gif5_3, R.drawable.gif5_4, R.drawable.gif5_5, R.drawable.gif5_6};
                break;
            case 5:
                ids = new int[]{R.drawable.gif6_1, R.drawable.gif6_2, R.drawable.gif6_3, R.drawable.gif6_4, R.drawable.gif6_5, R.drawable.gif6_6};
                break;
            // From index 6 the resource numbers no longer follow the index: index 6 uses the gif13
            // pair and index 15 uses the gif22 frames.
            case 6:
                ids = new int[]{R.drawable.gif13_1, R.drawable.gif13_2};
                break;
            case 7:
                ids = new int[]{R.drawable.gif14_1, R.drawable.gif14_2};
                break;
            case 8:
                ids = new int[]{R.drawable.gif15_1, R.drawable.gif15_2};
                break;
            case 9:
                ids = new int[]{R.drawable.gif16_1, R.drawable.gif16_2};
                break;
            case 10:
                ids = new int[]{R.drawable.gif17_1, R.drawable.gif17_2};
                break;
            case 11:
                ids = new int[]{R.drawable.gif18_1, R.drawable.gif18_2};
                break;
            case 12:
                ids = new int[]{R.drawable.gif19_1, R.drawable.gif19_2};
                break;
            case 13:
                ids = new int[]{R.drawable.gif20_1, R.drawable.gif20_2};
                break;
            case 14:
                ids = new int[]{R.drawable.gif21_1, R.drawable.gif21_2};
                break;
            case 15:
                ids = new int[]{R.drawable.gif22_1, R.drawable.gif22_2, R.drawable.gif22_3, R.drawable.gif22_4, R.drawable.gif22_5, R.drawable.gif22_6};
                break;
            case 16:
                ids = new int[]{R.drawable.gif23_1, R.drawable.gif23_2, R.drawable.gif23_3, R.drawable.gif23_4, R.drawable.gif23_5, R.drawable.gif23_6};
                break;

            case 17:
                ids = new int[]{R.drawable.gif24_1, R.drawable.gif24_2, R.drawable.gif24_3, R.drawable.gif24_4, R.drawable.gif24_5, R.drawable.gif24_6};
                break;
            case 18:
                ids = new int[]{R.drawable.gif25_1, R.drawable.gif25_2, R.drawable.gif25_3, R.drawable.gif25_4, R.drawable.gif25_5, R.drawable.gif25_6};
                break;

            case 19:
                ids = new int[]{R.drawable.gif26_1, R.drawable.gif26_2, R.drawable.gif26_3, R.drawable.gif26_4, R.drawable.gif26_5, R.drawable.gif26_6};
                break;


            case 20:
                ids = new int[]{R.drawable.gif27_1, R.drawable.gif27_2, R.drawable.gif27_3, R.drawable.gif27_4, R.drawable.gif27_5, R.drawable.gif27_6};
                break;
        }
        return ids;
    }

}
