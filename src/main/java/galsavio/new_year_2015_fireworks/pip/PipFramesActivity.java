/*
 * Shows a two-column grid of picture-in-picture frames, lets the user download more of them, and
 * lets the user pick a photo for one. LoadFramesTask maps each remote icon URL to its frame URL,
 * its mask URL and a Free or Unlock label, and rescans the local icon and frame folders.
 * rebuildGrid then lists the built-in icons, the local icons and the icon URLs whose frame is
 * absent, and adds two native ad slots. Tapping a local cell runs photo selection, cropping and
 * PipEditActivity in turn. Tapping a remote cell, after a confirm or rewarded-video dialog, runs
 * DownloadFrameTask, which saves the three images and rebuilds the grid.
 */
package galsavio.new_year_2015_fireworks.pip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.DrawableTinter;
import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.NetworkUtils;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.custom_galry.PhotoSelectionActivity;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;
import galsavio.new_year_2015_fireworks.wallpaper12.crop.CropImage;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

/**
 * Implements the popup close callback, so NativeAdManager can call hideAdPopup when the user
 * closes the floating ad.
 */
public class PipFramesActivity extends AppCompatActivity implements NativeAdManager.OnClosePopupListener {

	/**
	 * Drawable ids for the first four cells; these never need downloading, so they count toward
	 * the local section in the adapter's localRow.
	 */
	private final Integer[] builtinIconIds = {R.drawable.pipicon1, R.drawable.pipicon2, R.drawable.pipicon3, R.drawable.pipicon4};

	/**
	 * Remote thumbnails for frames not yet on the device. Entry i goes with frameUrls[i] and
	 * maskUrls[i]: LoadFramesTask indexes the other two arrays by the icon index, so all three
	 * must keep the same order and at least this length.
	 */
	private final String[] iconUrls = {"https://frames.example/pip/pipicon5.jpg",
			"https://frames.example/pip/pipicon6.jpg",
			"https://frames.example/pip/pipicon7.jpg",
			"https://frames.example/pip/pipicon8.jpg",
			"https://frames.example/pip/pipicon9.jpg",
			"https://frames.example/pip/pipicon10.jpg",
			"https://frames.example/pip/pipicon11.jpg",
			"https://frames.example/pip/pipicon12.jpg",
			"https://frames.example/pip/pipicon13.jpg",
			"https://frames.example/pip/pipicon14.jpg",
			"https://frames.example/pip/pipicon15.jpg",
			"https://frames.example/pip/pipicon16.jpg",
			"https://frames.example/pip/pipicon17.jpg",
			"https://frames.example/pip/pipicon18.jpg",
			"https://frames.example/pip/pipicon19.jpg",
			"https://frames.example/pip/pipicon20.jpg",

	};
	/**
	 * Full frame images; the part after the last slash is also the file name loadDownloadedFrames
	 * looks for in the frames folder to decide whether a frame is present.
	 */
	private final String[] frameUrls = {"https://frames.example/pip/pip5.png",
			"https://frames.example/pip/pip6.png",
			"https://frames.example/pip/pip7.png",
			"https://frames.example/pip/pip8.png",
			"https://frames.example/pip/pip9.png",
			"https://frames.example/pip/pip10.png",
			"https://frames.example/pip/pip11.png",
			"https://frames.example/pip/pip12.png",
			"https://frames.example/pip/pip13.png",
			"https://frames.example/pip/pip14.png",
			"https://frames.example/pip/pip15.png",
			"https://frames.example/pip/pip16.png",
			"https://frames.example/pip/pip17.png",
			"https://frames.example/pip/pip18.png",
			"https://frames.example/pip/pip19.png",
			"https://frames.example/pip/pip20.png",

	};
	/**
	 * Mask images, saved by DownloadFrameTask's third pass into the masks folder under the last
	 * path segment of each URL.
	 */
	private final String[] maskUrls = {"https://frames.example/pip/pipmask5.png",
			"https://frames.example/pip/pipmask6.png",
			"https://frames.example/pip/pipmask7.png",
			"https://frames.example/pip/pipmask8.png",
			"https://frames.example/pip/pipmask9.png",
			"https://frames.example/pip/pipmask10.png",
			"https://frames.example/pip/pipmask11.png",
			"https://frames.example/pip/pipmask12.png",
			"https://frames.example/pip/pipmask13.png",
			"https://frames.example/pip/pipmask14.png",
			"https://frames.example/pip/pipmask15.png",
			"https://frames.example/pip/pipmask16.png",
			"https://frames.example/pip/pipmask17.png",
			"https://frames.example/pip/pipmask18.png",
			"https://frames.example/pip/pipmask19.png",
			"https://frames.example/pip/pipmask20.png",

	};
	/**
	 * Backing list of the grid. A cell holds an Integer drawable id, a String local icon path or
	 * remote icon URL, or at the two ad positions null, -1 or a loaded native ad; Glide loads
	 * non-ad entries directly, and the price and URL maps are looked up with their toString().
	 */
	private final ArrayList<Object> gridItems = new ArrayList<>();
	private Integer[] builtinIcons;
	private RecyclerView framesRecycler;
	private String framesDirPath;
	private String iconsDirPath;
	/**
	 * Absolute paths of png and jpg files in the icons folder, sorted by FileNameComparator;
	 * loadLocalIcons replaces the list on each call.
	 */
	private ArrayList<String> localIcons;
	/**
	 * Set once in onCreate to the fixed URL arrays; every lookup goes through these three fields.
	 */
	private String[] activeIconUrls;
	private String[] activeFrameUrls;
	private String[] activeMaskUrls;
	/**
	 * Maps an icon URL to its frame URL; rebuilt on every LoadFramesTask run and read by
	 * DownloadFrameTask's first pass.
	 */
	private HashMap<String, String> iconToFrameUrl;
	/**
	 * Side of each square cell in pixels, half the screen width, so two cells fill a row; a 1080
	 * px wide screen gives 540.
	 */
	private int frameSize;
	/**
	 * Frame index passed to PipEditActivity as "position". When the grid has its full 22 items,
	 * the ad slots are subtracted out; the value is kept in the saved state.
	 */
	private int selectedPosition;
	/**
	 * totalItems is the list size before the ad slots go in; the adapter compares it with the
	 * current count to detect a list built offline. adSlotFlag is 1 when the first ad slot is in
	 * the list, because that slot shifts every local cell by one.
	 */
	private int totalItems, firstAdPosition, secondAdPosition, adSlotFlag = 1;
	private LoadingDialog progressHud;
	/**
	 * Icon URLs whose frame file is not in the frames folder, in array order; these are the cells
	 * that offer a download.
	 */
	private ArrayList<String> missingFrames;
	/**
	 * Placeholder drawable Glide shows while a cell image loads.
	 */
	private int loadingResId;
	private FramesAdapter framesAdapter;
	@SuppressLint("UseSparseArrays")
	private final HashMap<String, String> priceByIconUrl = new HashMap<>();
	/**
	 * The folder fields are set by startFrameDownload before each download. DownloadFrameTask
	 * writes into them, and on failure or cancel deletes from them.
	 */
	private File masksFolder;
	/**
	 * Maps an icon URL to its mask URL; read by DownloadFrameTask's third pass.
	 */
	private HashMap<String, String> maskUrlByIcon = new HashMap<>();
	private File iconsFolder;
	private File framesFolder;
	private String masksDirPath;
	/**
	 * Confirmation dialog for Free cells; its yes button starts the download for pendingPosition.
	 */
	private Dialog downloadDialog;
	/**
	 * Grid scroll state from the saved bundle, reapplied by rebuildGrid.
	 */
	private Parcelable savedLayoutState;
	/**
	 * resultProcessStarted is true while PipEditActivity is open. If the activity is recreated
	 * meanwhile, activityResultPending comes back true, so the returning result does not start a
	 * second load after the one onCreate already started.
	 */
	private boolean activityResultPending, resultProcessStarted;
	/**
	 * Result of NativeAdManager.getValentineAd on the last rebuild. When set, both ad slots take
	 * its ad at once, and the adapter treats the slots as ads whatever the network state.
	 */
	private NativeAdHolder unlockState;
	private final NativeAdManager adManager = NativeAdManager.getInstance();
	/**
	 * Ad shown by the floating popup button; a replaced ad is destroyed, and the current one is
	 * destroyed in onDestroy.
	 */
	private UnifiedNativeAd loadedAd;
	/**
	 * Kept so onDestroy can cancel a load or download that is still running.
	 */
	private LoadFramesTask loadTask;
	private DownloadFrameTask downloadTask;
	private LinearLayout popupButton;
	FrameLayout popupHolder;
	RelativeLayout adLayoutContainer;
	/**
	 * True while the popup ad covers the screen; it blocks a second open until hideAdPopup or the
	 * back key resets it.
	 */
	private boolean adShown = false;
	private RelativeLayout totalLayout;
	Animation adAnimation;
	ImageView popupImage;
	private TextView adHint;
	/**
	 * Sizes for an ad cell: 300 dp tall once an ad has loaded, and the full width with a small
	 * left margin.
	 */
	private RelativeLayout.LayoutParams bigAdParams;
	/**
	 * Rewarded-video prompt shown for Unlock cells.
	 */
	private Dialog watchVideoDialog;
	/**
	 * Wait dialog shown when the video is asked for before a rewarded ad has loaded; the reward
	 * listener dismisses it.
	 */
	Dialog loadingDialog;
	/**
	 * Size of an empty ad slot: full width and 100 dp tall.
	 */
	private RelativeLayout.LayoutParams smallAdParams;

	/**
	 * Requests one native ad for the floating button. On load, the button shows the ad icon with a
	 * pulsing animation, or the animated fallback drawable when the ad has no icon bitmap. The ad
	 * is then kept as loadedAd and the button is enabled.
	 */
	private void loadPopupAd() {
		try {
			AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.thumb_native_id));
			builder.forUnifiedNativeAd(unifiedNativeAd -> {
				try {

					Bitmap bitmap = getAdIconBitmap(unifiedNativeAd);
					if (bitmap != null) {
						popupImage.setImageBitmap(bitmap);
						adHint.setVisibility(View.VISIBLE);
						popupButton.startAnimation(adAnimation);
					} else {
						// The cast below expects R.drawable.ad to be an animation list; any
						// exception is caught below, and loadedAd is then left unchanged.
						popupImage.setImageResource(R.drawable.ad);
						popupButton.clearAnimation();
						adHint.setVisibility(View.GONE);
						((AnimationDrawable) popupImage.getDrawable()).start();
					}

					// An ad that arrives after the activity is destroyed, finishing or being
					// recreated is destroyed at once rather than kept.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed() || isFinishing()
							|| isChangingConfigurations()) {
						unifiedNativeAd.destroy();
						return;
					}
					// Only one popup ad is held at a time: the previous one is released before the
					// new one takes its place.
					if (loadedAd != null) {
						loadedAd.destroy();
					}
					loadedAd = unifiedNativeAd;
					popupButton.setVisibility(View.VISIBLE);
					popupButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			AdLoader adLoader = builder.build();

			adLoader.loadAd(new AdRequest.Builder().build());


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the unlock holder's ad into an ad slot and redraws that cell. It reads
	 * unlockState.getAd(), so callers use it only when unlockState is set.
	 */
	private void refreshPremiumItem(int position) {
		try {
			gridItems.set(position, unlockState.getAd());
			framesAdapter.notifyItemChanged(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills missingFrames with the icon URL of every frame whose file name is not in the frames
	 * folder. For each frame URL it takes the name after the last slash and compares it with each
	 * file name; a frame named pip7.png counts as present when the folder holds pip7.png.
	 */
	private void loadDownloadedFrames() {
		try {
			// Cleared first, so repeated loads do not add duplicates.
			missingFrames.clear();
			File folder = new File(framesDirPath);
			if (!folder.exists())
				folder.mkdirs();
			File[] files = folder.listFiles();
			// An empty or unreadable folder means no frame is present, so every icon URL is added
			// as missing.
			if (files != null && files.length != 0) {
				// flag records whether the current URL matched a file, and is reset before the
				// next URL.
				boolean flag = false;
				for (int i = 0; i < activeFrameUrls.length; i++) {
					for (File file : files) {
						if (activeFrameUrls[i].substring(activeFrameUrls[i].lastIndexOf("/") + 1).equals(file.getName())) {
							flag = true;
							break;
						}
					}
					if (!flag)
						missingFrames.add(activeIconUrls[i]);
					else
						flag = false;
				}
			} else
				Collections.addAll(missingFrames, activeIconUrls);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the list, the adapter and the layout manager from the built-in, local and missing
	 * entries. The status goes to the new adapter, where "downloaded_latest" marks the last local
	 * cell as new. Ad slots are inserted only when there is an unlock ad or a network; offline the
	 * grid has no slots and adSlotFlag is 0.
	 */
	private void rebuildGrid(String status) {
		try {
			gridItems.clear();
			framesAdapter = new FramesAdapter(PipFramesActivity.this, status);
			unlockState = adManager.getValentineAd();
			Collections.addAll(gridItems, builtinIcons);
			gridItems.addAll(localIcons);
			gridItems.addAll(missingFrames);
			// Recorded before the slots go in, so the adapter can later tell that an offline-built
			// list lacks them.
			totalItems = gridItems.size();
			if (unlockState != null) {
				// The slot at 4 is inserted first, so the second insert lands at index 13 of the
				// final list. Each slot starts as -1 and is then replaced by the unlock ad; the
				// native ad loads that follow can replace it again.
				gridItems.add(firstAdPosition, -1);
				gridItems.add(secondAdPosition, -1);
				refreshPremiumItem(firstAdPosition);
				refreshPremiumItem(secondAdPosition);
				loadNativeAdAt(firstAdPosition);
				loadNativeAdAt(secondAdPosition);
			} else if (NetworkUtils.isNetworkAvailable(PipFramesActivity.this)) {
				// Online without an unlock ad, the slots start as null, which the adapter draws at
				// 100 dp until loadNativeAdAt fills them.
				gridItems.add(firstAdPosition, null);
				gridItems.add(secondAdPosition, null);
				loadNativeAdAt(firstAdPosition);
				loadNativeAdAt(secondAdPosition);
			}

			// bonusRow adds one to the local boundary when more than seven local icons run past
			// the second slot at 13. With nine local icons, they sit at 5 to 12 and at 14, so
			// localRow = 1 + 4 + 9 + 1 = 15.
			if (unlockState != null) {
				adSlotFlag = 1;
				if (localIcons.size() <= 7)
					bonusRow = 0;
				else
					bonusRow = 1;
			} else if (NetworkUtils.isNetworkAvailable(PipFramesActivity.this)) {
				adSlotFlag = 1;
				if (localIcons.size() <= 7)
					bonusRow = 0;
				else
					bonusRow = 1;
			} else {
				bonusRow = 0;
				adSlotFlag = 0;
			}

			// Tells RecyclerView that item changes do not resize the recycler itself.
			framesRecycler.setHasFixedSize(true);
			GridLayoutManager manager = new GridLayoutManager(PipFramesActivity.this, 2);
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// ad rows take the full width of the two-column grid
					switch (framesAdapter.getItemViewType(position)) {
						case 0:
							return 1;
						case 1:
							return 2;
						default:
							return -1;
					}
				}
			});
			framesRecycler.setLayoutManager(manager);
			framesRecycler.setAdapter(framesAdapter);
			// Reapplies the scroll position saved in onSaveInstanceState to the new layout
			// manager.
			if (savedLayoutState != null) {
				((GridLayoutManager) framesRecycler.getLayoutManager()).onRestoreInstanceState(savedLayoutState);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a drawable resource at 1/2^scale of its width and height; scale 1 gives inSampleSize
	 * 2 and a quarter of the pixels. On OutOfMemoryError it calls itself with scale + 1, so each
	 * retry halves the sides again. Other failures return null.
	 */
	private Bitmap decodeResourceSampled(int resource, int scale) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = (int) Math.pow(2d, scale);
			return BitmapFactory.decodeResource(getResources(), resource, options);
		} catch (OutOfMemoryError oom) {
			return decodeResourceSampled(resource, scale + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes a stream with inSampleSize 2^scale, so scale 1 halves each side. It returns null
	 * when decoding throws or runs out of memory.
	 */
	private Bitmap decodeStreamSampled(InputStream stream, int scale) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = (int) Math.pow(2d, scale);
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} catch (OutOfMemoryError oom) {
			decodeStreamSampled(stream, scale + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Shows the wait dialog used when a rewarded video is asked for before one has loaded. The
	 * content view is inflated again on each call, and the width is set to 90% of the screen, 972
	 * px on a 1080 px screen. The dialog is shown only if it is not already showing and the
	 * activity is not finishing.
	 */
	private void showLoadingDialog() {
		try {
			int width = getResources().getDisplayMetrics().widthPixels;
			if (loadingDialog.getWindow() != null) {
				loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				// On API 30 and up, the status bar is hidden through the activity window's insets
				// controller; older versions set the fullscreen flag on the dialog window.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					final WindowInsetsController insetsController = getWindow().getInsetsController();
					if (insetsController != null) {
						insetsController.hide(WindowInsets.Type.statusBars());
					}
				} else {
					loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}

			LayoutInflater inflater = LayoutInflater.from(PipFramesActivity.this);
			@SuppressLint("InflateParams") View confirmDialog = inflater.inflate(R.layout.load_video, null, false);

			loadingDialog.setContentView(confirmDialog);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(loadingDialog.getWindow().getAttributes());
			lp.width = (int) (width * 0.9f);
			lp.gravity = Gravity.CENTER;
			loadingDialog.getWindow().setAttributes(lp);

			FrameLayout closeDialogFrameLayout = confirmDialog.findViewById(R.id.close_dialog_frame_layout);
			ProgressBar loadingProgressBar = confirmDialog.findViewById(R.id.loading_progress_bar);
			// Tints the spinner with the app's primary blue.
			DrawableTinter.tint(loadingProgressBar.getIndeterminateDrawable(), getResources().getColor(R.color.blueColorPrimary));
			closeDialogFrameLayout.setOnClickListener(v -> {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			});

			if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
				loadingDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("CheckResult")
	private void showWatchVideoDialog() {
		try {
			if (watchVideoDialog.getWindow() != null) {
				watchVideoDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				// Status bar handling matches showLoadingDialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					final WindowInsetsController insetsController = getWindow().getInsetsController();
					if (insetsController != null) {
						insetsController.hide(WindowInsets.Type.statusBars());
					}
				} else {
					watchVideoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}

			LayoutInflater inflater = LayoutInflater.from(PipFramesActivity.this);
			@SuppressLint("InflateParams") View confirmDialog = inflater.inflate(R.layout.watch_video_download_dialog, null, false);

			watchVideoDialog.setContentView(confirmDialog);

			RelativeLayout closeDialogFrameLayout = confirmDialog.findViewById(R.id.close_dialog_frame_layout);
			RelativeLayout watchFrameLayout = confirmDialog.findViewById(R.id.watch_frame_layout);

			TextView showMessageTextView = confirmDialog.findViewById(R.id.tv_conform_text);
			showMessageTextView.setText(getString(R.string.watch_a_video_to_download_this_frame));


			closeDialogFrameLayout.setOnClickListener(v -> {
				if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
					watchVideoDialog.dismiss();
				}
			});
			watchFrameLayout.setOnClickListener(view -> {
				// The watch action runs 250 ms after the tap, on the main looper.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> {
					try {
						// Cleared for each attempt and set by the first reward callback, so a
						// repeated callback for the same video starts only one download.
						rewardPending = false;
						if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
							watchVideoDialog.dismiss();
						}
						// Registered before the video or the wait dialog is shown. On reward it
						// closes the wait dialog and starts the download for the saved cell.
						AdManager.setRewardListener(() -> {
							try {
								if (rewardPending) {
									return;
								}
								rewardPending = true;
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								startFrameDownload(pendingPosition, pendingCount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						});
						// Without a loaded rewarded ad, the wait dialog is shown instead.
						if (AdManager.isRewardedAdLoaded()) {
							AdManager.showRewardedAd(PipFramesActivity.this);
						} else {
							showLoadingDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}, 250);
			});


			if (watchVideoDialog != null && !watchVideoDialog.isShowing() && !isFinishing()) {
				watchVideoDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens CropImage on the picked photo with a 1:1 aspect. The result returns under request code
	 * 400 and is passed on to PipEditActivity.
	 */
	private void cropPickedImage(Uri sourceUri) {
		try {
			Intent intent = new Intent(PipFramesActivity.this, CropImage.class);
			intent.putExtra("image-path", sourceUri);
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			startActivityForResult(intent, 400);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces localIcons with the contents of the icons folder, creating the folder when it is
	 * absent. Files are sorted with FileNameComparator, and only names ending in png or jpg are
	 * kept.
	 */
	private void loadLocalIcons() {
		(localIcons = new ArrayList<>()).clear();
		try {
			File folder = new File(iconsDirPath);
			if (!folder.exists())
				folder.mkdirs();
			File[] files = folder.listFiles();
			if (files != null && files.length > 0) {
				Arrays.sort(files, FileNameComparator.INSTANCE);
				for (File file : files) {
					String name = file.getName();
					if (name.endsWith("png") || name.endsWith("jpg")) {
						localIcons.add(file.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the frames, masks and icons folders when absent and stores them in the fields
	 * DownloadFrameTask writes to, so it must run before the task starts. position is the grid
	 * index of the tapped cell; total is the local boundary at the time of the tap. Offline it
	 * only shows a toast.
	 */
	final void startFrameDownload(int position, int total) {
		try {
			framesFolder = new File(framesDirPath);
			if (!framesFolder.exists()) {
				framesFolder.mkdirs();
			}
			masksFolder = new File(masksDirPath);
			if (!masksFolder.exists()) {
				masksFolder.mkdirs();
			}
			iconsFolder = new File(iconsDirPath);
			if (!iconsFolder.exists()) {
				iconsFolder.mkdirs();
			}

			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				downloadTask = new DownloadFrameTask(position, total);
				downloadTask.execute();
			} else {
				FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ad icon as a bitmap, or null when the ad has no icon or the icon has no
	 * drawable; the drawable is cast to BitmapDrawable.
	 */
	private Bitmap getAdIconBitmap(UnifiedNativeAd ad) {
		NativeAd.Image icon = ad.getIcon();
		if (icon == null) {
			return null;
		}

		Drawable drawable = icon.getDrawable();
		if (drawable == null) {
			return null;
		}
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * Opens the in-app photo picker under request code 115. A NullPointerException is reported
	 * with a toast; other failures are only logged.
	 */
	private void openPhotoSelection() {
		try {
			Intent intent = new Intent(getApplicationContext(), PhotoSelectionActivity.class);
			startActivityForResult(intent, 115);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			runOnUiThread(() -> FancyToast.makeText(getApplicationContext(), "Error! Please go back and come again", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the floating popup ad button and starts the first popup ad load. It reads totalLayout,
	 * so onCreate assigns that field first. Tapping the button hides the button and the main
	 * layout, then inflates loadedAd, with a close control, into popupHolder.
	 */
	private void setupPopupAd() {
		try {
			popupButton = findViewById(R.id.popupButton);
			popupHolder = findViewById(R.id.popup_holder);
			adLayoutContainer = findViewById(R.id.layoutContainer);
			// If the full background runs out of memory, it falls back to a copy decoded at half
			// size, and to plain white if that also fails.
			try {
				adLayoutContainer.setBackgroundResource(R.drawable.native_ad_bg);
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
				try {
					Bitmap bitmap = decodeResourceSampled(R.drawable.native_ad_bg, 1);
					if (bitmap != null) {
						Drawable drawable = new BitmapDrawable(getResources(), bitmap);
						adLayoutContainer.setBackground(drawable);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					adLayoutContainer.setBackgroundColor(getResources().getColor(R.color.White));
				} catch (Exception e) {
					e.printStackTrace();
					adLayoutContainer.setBackgroundColor(getResources().getColor(R.color.White));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			adAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_scale);
			popupImage = findViewById(R.id.popUpImageView);
			adHint = findViewById(R.id.ad_hint);
			NativeAdManager adManager = NativeAdManager.getInstance();
			// The ad container starts hidden; only a button tap shows it.
			adLayoutContainer.setVisibility(View.INVISIBLE);
			totalLayout.setVisibility(View.VISIBLE);
			popupButton.setOnClickListener(view -> {
				try {
					// Ignores taps while the popup is already open.
					if (adShown) {
						return;
					}
					adAnimation.cancel();
					adAnimation.reset();
					popupButton.clearAnimation();
					popupButton.setVisibility(View.INVISIBLE);
					popupButton.setEnabled(false);
					adLayoutContainer.setVisibility(View.VISIBLE);
					totalLayout.setVisibility(View.GONE);
					adShown = true;

					if (adLayoutContainer.getVisibility() != View.VISIBLE) {
						totalLayout.setVisibility(View.VISIBLE);
						return;
					}

					if (adManager != null) {
						// Passes this activity, which implements the popup close listener, so
						// closing the ad leads to hideAdPopup.
						adManager.inflateAdWithCloseIntoLayout(this, popupHolder, loadedAd);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}

			});

			// A repeat count of -1 is Animation.INFINITE, so the pulse never stops on its own.
			adAnimation.setRepeatCount(-1);
			loadPopupAd();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one native ad for a grid ad slot. When it arrives, the ad is written into gridItems
	 * at the given index and that cell is redrawn. The index is fixed when the request is made, so
	 * the list must still have its slot there when the ad arrives.
	 */
	private void loadNativeAdAt(int position) {
		try {
			AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.wall_beach_romantic_valentine_native_id));
			builder.forUnifiedNativeAd(unifiedNativeAd -> {
				try {
					gridItems.set(position, unifiedNativeAd);
					framesAdapter.notifyItemChanged(position);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			AdLoader adLoader = builder.build();

			adLoader.loadAd(new AdRequest.Builder().build());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void hideAdPopup() {
		popupHolder.removeAllViews();
		adLayoutContainer.setVisibility(View.GONE);
		totalLayout.setVisibility(View.VISIBLE);
		adShown = false;
		loadPopupAd();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 115 && resultCode == RESULT_OK) {
				Uri uri = data.getParcelableExtra("image_uri");
				if (uri != null) {
					cropPickedImage(uri);
				}
			} else if (requestCode == 400 && resultCode == RESULT_OK) {
				Uri sourceUri = data.getData();
				if (sourceUri != null) {
					Intent intent = new Intent(PipFramesActivity.this, PipEditActivity.class);
					intent.putExtra("Uri", sourceUri.toString());
					intent.putExtra("position", selectedPosition);
					startActivityForResult(intent, 143);
					resultProcessStarted = true;
				}
			} else if (requestCode == 143 && resultCode == RESULT_OK) {
				// A result restored with activityResultPending set skips the reload, because
				// onCreate already started LoadFramesTask; the flag is cleared either way, so
				// later results reload normally.
				if (!activityResultPending && data != null) {
					loadTask = new LoadFramesTask();
					loadTask.execute();
					resultProcessStarted = false;
				}
				activityResultPending = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cell index and local boundary of the last tapped remote cell; the confirm dialog and the
	 * reward callback both start the download from these.
	 */
	int pendingPosition, pendingCount;
	/**
	 * 1 when the local section runs past the second ad slot; the adapter adds it into localRow.
	 */
	private int bonusRow;
	boolean rewardPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frames);

		try {
			if (savedInstanceState != null) {
				selectedPosition = savedInstanceState.getInt("selectedPosition");
				savedLayoutState = savedInstanceState.getParcelable("rPosition");
				activityResultPending = savedInstanceState.getBoolean("isActivityResult", false);
				resultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);
			}

			LoadingDialog progressDialog = LoadingDialog.create(this);
			progressDialog.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
			progressDialog.setWindowColor(ContextCompat.getColor(this, R.color.White));
			progressDialog.setDimAmount(0.5f);
			progressDialog.setAnimationSpeed(2.0f);
			progressDialog.setCancellable(false);
			progressDialog.setCornerRadius(2);
			progressHud = progressDialog;

			totalLayout = findViewById(R.id.totalLayout);
			TextView frameTitleTextView = findViewById(R.id.title);
			bigAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					dpToPx(300, getApplicationContext()));
			int margin = dpToPx(2, this);
			bigAdParams.setMargins(dpToPx(4, this), margin, margin, margin);

			smallAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					dpToPx(100, getApplicationContext()));

			activeIconUrls = iconUrls;
			activeFrameUrls = frameUrls;
			activeMaskUrls = maskUrls;
			// The three folders sit under the app's external files directory, and their last names
			// start with a dot.
			framesDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/Pip/.PIP Frames";
			masksDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/Pip/.PIP Masks";
			iconsDirPath = getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/Pip/.PIP Icons";
			builtinIcons = builtinIconIds;
			loadingResId = R.drawable.loading;
			frameTitleTextView.setText(R.string.pip_frame);
			// The first ad slot follows the four built-in icons; the second is nine cells later at
			// 13, counted in the list after the first slot is inserted.
			firstAdPosition = 4;
			secondAdPosition = 4 + 9;
			framesRecycler = findViewById(R.id.framesView);
			frameSize = getResources().getDisplayMetrics().widthPixels / 2;
			missingFrames = new ArrayList<>();

			downloadDialog = new Dialog(PipFramesActivity.this, R.style.DialogSlideAnimationTopDown);
			downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			@SuppressLint("InflateParams") View dialogView = ((LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.frames_dialog, null);
			downloadDialog.setContentView(dialogView);
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.setCancelable(true);
			if (downloadDialog.getWindow() != null) {
				downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				downloadDialog.getWindow().setGravity(Gravity.CENTER);
			}

			RelativeLayout positiveConfirmation = dialogView.findViewById(R.id.yes);
			RelativeLayout negativeConfirmation = dialogView.findViewById(R.id.no);
			TextView dialogTextView = dialogView.findViewById(R.id.text);
			dialogTextView.setText(R.string.want_to_download_pip);

			// Yes closes the dialog and starts the download for the cell saved in pendingPosition.
			positiveConfirmation.setOnClickListener(view -> {
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				startFrameDownload(pendingPosition, pendingCount);
			});

			negativeConfirmation.setOnClickListener(view -> {
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
			});


			// Runs after totalLayout is assigned above, which setupPopupAd needs.
			setupPopupAd();

			watchVideoDialog = new Dialog(PipFramesActivity.this, R.style.DialogSlideAnimationTopDown);
			watchVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			watchVideoDialog.setCancelable(true);
			watchVideoDialog.setCanceledOnTouchOutside(false);

			loadingDialog = new Dialog(PipFramesActivity.this, R.style.MaterialDialogSheet);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);

			// Rebuilds the maps, rescans the folders and then builds the grid.
			loadTask = new LoadFramesTask();
			loadTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (progressHud != null && progressHud.isShowing()) {
				progressHud.dismiss();
				progressHud = null;
			}
			if (downloadDialog != null && downloadDialog.isShowing()) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
			if (watchVideoDialog != null && watchVideoDialog.isShowing()) {
				watchVideoDialog.dismiss();
				watchVideoDialog = null;
			}

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			if (loadTask != null) {
				loadTask.cancel();
			}
			if (loadedAd != null) {
				loadedAd.destroy();
			}
			if (downloadTask != null) {
				downloadTask.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (adLayoutContainer != null && adLayoutContainer.getVisibility() == View.VISIBLE) {
				loadPopupAd();
				popupHolder.removeAllViews();
				adLayoutContainer.setVisibility(View.GONE);
				totalLayout.setVisibility(View.VISIBLE);
				adShown = false;
				return false;
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putInt("selectedPosition", selectedPosition);
			outState.putBoolean("isResultProcessStarted", resultProcessStarted);
			if (resultProcessStarted) {
				outState.putBoolean("isActivityResult", true);
			}
			if (framesRecycler.getLayoutManager() != null) {
				outState.putParcelable("rPosition", framesRecycler.getLayoutManager().onSaveInstanceState());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading HUD, rebuilds the URL and price maps, and rescans the local folders. It
	 * then rebuilds the grid with status "downloaded_previously", so no cell is marked new.
	 */
	private class LoadFramesTask extends BackgroundTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (progressHud != null && !progressHud.isShowing()) {
					progressHud.setLabel("LOADING...."
							, getResources().getColor(R.color.grey_600));
					progressHud.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String strings) {
			try {
				// The maps are keyed by icon URL, because missing cells in the grid hold exactly
				// those strings.
				iconToFrameUrl = new HashMap<>();
				for (int i = 0; i < activeIconUrls.length; i++) {
					iconToFrameUrl.put(activeIconUrls[i], activeFrameUrls[i]);
					if (i % 2 == 0)
						priceByIconUrl.put(activeIconUrls[i], "Free");
					else
						priceByIconUrl.put(activeIconUrls[i], "Unlock");
				}
				maskUrlByIcon = new HashMap<>();
				for (int i = 0; i < activeIconUrls.length; i++)
					maskUrlByIcon.put(activeIconUrls[i], activeMaskUrls[i]);
				// Both lists must be refreshed before onPostExecute calls rebuildGrid, which reads
				// them.
				loadLocalIcons();
				loadDownloadedFrames();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (progressHud != null && progressHud.isShowing())
					progressHud.dismiss();
				rebuildGrid("downloaded_previously");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onError(Exception e) {

		}
	}

	/**
	 * Converts dp to pixels with densityDpi / 160, dropping the fraction; 300 dp at 480 dpi gives
	 * 900 px.
	 */
	public int dpToPx(float dps, Context context) {
		return (int) (dps * (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	/**
	 * Adapter over gridItems: view type 1 draws an ad slot, and type 0 draws a frame cell. Cells
	 * before the local boundary open the photo chain; later cells offer a download.
	 */
	public class FramesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final Context context;
		/**
		 * "downloaded_latest" marks the last local cell as just downloaded until it is tapped; the
		 * tap switches it to "downloaded_previously".
		 */
		private String downloadState;
		/**
		 * Holder of the most recently bound frame cell.
		 */
		private FrameViewHolder boundHolder;

		FramesAdapter(Context context, String status) {
			this.context = context;
			downloadState = status;
		}

		@Override
		public int getItemCount() {
			return gridItems.size();
		}

		@Override
		public int getItemViewType(int position) {
			// With an unlock ad, the two slots are always ad views; offline without one, every
			// cell is a frame cell.
			if (unlockState != null) {
				return (position == firstAdPosition || position == secondAdPosition) ? 1 : 0;
			} else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				// If the grid was built offline, the list holds only totalItems entries. Once the
				// network is available, the first call here inserts the two null ad slots, sets the
				// local boundary as rebuildGrid does online and starts loading them. The grid is told
				// once the current layout is over. After that the count differs from totalItems, so
				// the insert does not repeat.
				if (getItemCount() == totalItems) {
					gridItems.add(firstAdPosition, null);
					gridItems.add(secondAdPosition, null);
					adSlotFlag = 1;
					bonusRow = localIcons.size() <= 7 ? 0 : 1;
					framesRecycler.post(this::notifyDataSetChanged);
					loadNativeAdAt(firstAdPosition);
					loadNativeAdAt(secondAdPosition);
				}
				return (position == firstAdPosition || position == secondAdPosition) ? 1 : 0;
			}
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// Ad slot: a null entry keeps the loading layout at 100 dp. A loaded native ad is
			// drawn into a freshly inflated ad layout at 300 dp, which replaces any earlier child.
			if (getItemViewType(position) == 1) {
				try {
					PopupViewHolder viewHolder = (PopupViewHolder) holder;
					@SuppressLint("InflateParams") View adLayout = getLayoutInflater().inflate(R.layout.unified_native_layout, null);
					UnifiedNativeAdView adView = adLayout.findViewById(R.id.ad);
					if (gridItems.get(position) == null) {
						viewHolder.popupHolder.setLayoutParams(smallAdParams);
					} else {
						try {
							UnifiedNativeAd adData = (UnifiedNativeAd) gridItems.get(position);
							if (adData != null) {
								adManager.populateAdView(adData, adView);
								viewHolder.popupHolder.removeAllViews();
								viewHolder.popupHolder.addView(adLayout);
								viewHolder.popupHolder.setLayoutParams(bigAdParams);
								viewHolder.popupHolder.invalidate();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					boundHolder = (FrameViewHolder) holder;
					// Each cell is a square of frameSize pixels.
					FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(frameSize, frameSize);
					boundHolder.itemLayout.setLayoutParams(frameLayoutParams);

					// items before this index are already on the device
					int localRow = adSlotFlag + builtinIcons.length + localIcons.size() + bonusRow;

					try {
						// Glide loads the entry whatever its kind: a drawable id, a local path or
						// a remote URL, with the loading placeholder shown meanwhile.
						DrawableRequestBuilder requestBuilder = Glide.with(context).load(gridItems.get(position));
						requestBuilder.animate(R.anim.zoomin_recycle);
						requestBuilder.skipMemoryCache(false);
						requestBuilder.placeholder(loadingResId);
						requestBuilder.into(boundHolder.gridImage);
					} catch (IllegalArgumentException iae) {
						iae.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Local cells show no Free or Unlock badge.
					if (position < localRow) {
						try {
							boundHolder.freeLayout.setVisibility(View.GONE);
							boundHolder.unlockLayout.setVisibility(View.GONE);
							boundHolder.cornerLabel.setVisibility(View.GONE);

							// After a download, the last local cell gets the corner label and is
							// reloaded with a bounce animation; with localRow 15 that is position
							// 14.
							if (downloadState.equals("downloaded_latest") && position == (localRow - 1)) {
								boundHolder.cornerLabel.setVisibility(View.VISIBLE);
								DrawableRequestBuilder requestBuilder = Glide.with(context).load(gridItems.get(position));
								requestBuilder.animate(R.anim.bounce_2);
								requestBuilder.skipMemoryCache(false);
								requestBuilder.into(boundHolder.gridImage);
							} else
								boundHolder.cornerLabel.setVisibility(View.GONE);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							boundHolder.cornerLabel.setVisibility(View.GONE);


							// Remote cell: the badge comes from priceByIconUrl, keyed by the URL
							// string. An entry with no price throws and is only logged.
							if (Objects.requireNonNull(priceByIconUrl.get(gridItems.get(position).toString())).equals("Free")) {
								boundHolder.freeLayout.setVisibility(View.VISIBLE);
								boundHolder.unlockLayout.setVisibility(View.GONE);
							} else {
								boundHolder.freeLayout.setVisibility(View.GONE);
								boundHolder.unlockLayout.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The listener keeps the position and localRow of this bind.
					boundHolder.selectButton.setOnClickListener(view -> {
						try {
							if (boundHolder.cornerLabel.getVisibility() == View.VISIBLE) {
								boundHolder.cornerLabel.setVisibility(View.GONE);
							}
							if (position < localRow) {
								try {
									// Tapping the new cell clears its mark and redraws it.
									if (downloadState.equals("downloaded_latest") && position == (localRow - 1)) {
										downloadState = "downloaded_previously";
										notifyItemChanged(position);
									}
									// with both ad slots present, skip them to get the frame index
									if (getItemCount() == (32 - 10)) {
										// With 22 items, position 8 lies after the first slot
										// only, so selectedPosition becomes 7.
										if (position < firstAdPosition) {
											selectedPosition = position;
										} else if (position < secondAdPosition) {
											selectedPosition = position - 1;
										} else {
											selectedPosition = position - 2;
										}
									} else {
										selectedPosition = position;
									}

									// The photo picker opens from the interstitial callback.
									AdManager.showInterstitial(getApplicationContext(), () -> {
										try {
											openPhotoSelection();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}, 5);

								} catch (ActivityNotFoundException anfe) {
									// If the activity is not found, the picker is opened directly.
									openPhotoSelection();
									anfe.printStackTrace();
								}

							} else {
								try {
									// Saved for the dialogs, which start the download later from
									// these fields.
									pendingPosition = position;
									pendingCount = localRow;
									if (NetworkUtils.isNetworkAvailable(PipFramesActivity.this)) {
										// Free cells need only a confirmation; Unlock cells need a
										// rewarded video first.
										if (Objects.requireNonNull(priceByIconUrl.get(gridItems.get(position).toString())).equals("Free")) {
											downloadDialog.show();
										} else {
											showWatchVideoDialog();
										}
									} else {
										FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			switch (position) {
				case 1:
					@SuppressLint("InflateParams") View popup = LayoutInflater.from(PipFramesActivity.this).inflate(R.layout.unified_native_ad_loading_layout, null);
					return new PopupViewHolder(popup);
				default:
					View layout = LayoutInflater.from(context).inflate(R.layout.gridview_row1, parent, false);
					return new FrameViewHolder(layout);
			}
		}

		/**
		 * Holds the cell image, the Free and Unlock badges, the corner label for a new download
		 * and the tap target.
		 */
		class FrameViewHolder extends RecyclerView.ViewHolder {

			private final ImageView gridImage;
			RelativeLayout freeLayout, unlockLayout, itemLayout;
			TextView cornerLabel;
			FrameLayout selectButton;

			FrameViewHolder(View v) {
				super(v);
				gridImage = v.findViewById(R.id.grid_image);
				freeLayout = v.findViewById(R.id.free_layout);
				unlockLayout = v.findViewById(R.id.unlock_layout);
				itemLayout = v.findViewById(R.id.relative);
				cornerLabel = v.findViewById(R.id.corner);
				selectButton = v.findViewById(R.id.relativeLayout1);
			}
		}
	}

	/**
	 * Wraps an ad cell; popupHolder receives the inflated native ad view.
	 */
	public static class PopupViewHolder extends RecyclerView.ViewHolder {
		private final FrameLayout popupHolder;

		PopupViewHolder(View view) {
			super(view);
			popupHolder = view.findViewById(R.id.popup_holder);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class DownloadFrameTask extends BackgroundTask<String, Bitmap, Bitmap> {
		/**
		 * position is the grid index of the cell; total is the local boundary at tap time and is
		 * used as the scroll target.
		 */
		int position, total;
		private String iconFileName;
		private String frameFileName;
		private String maskFileName;

		DownloadFrameTask(int position, int total) {
			this.position = position;
			this.total = total;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (progressHud != null && !progressHud.isShowing()) {
					progressHud.setLabel("DOWNLOADING...."
							, getResources().getColor(R.color.grey_600));
					progressHud.show();
				}
			} catch (Resources.NotFoundException nfe) {
				nfe.printStackTrace();
			}
		}

		/**
		 * Downloads the three images for one grid item and stores them. Pass 0 fetches the frame,
		 * pass 1 the icon and pass 2 the mask. The result is null when any pass produced nothing.
		 * onPostExecute treats that as a failure and deletes all three files.
		 */
		@Override
		protected Bitmap doInBackground(String strings) {
			Bitmap bitmap = null;
			boolean passFailed = false;
			InputStream stream = null;
			URL url = null;
			// pass 0 fetches the frame, pass 1 the icon, pass 2 the mask
			for (int i = 0; i < 3; i++) {
				if (!isCancelled()) {
					// Reset on each pass, so a failed pass is not hidden by the previous pass's
					// image.
					bitmap = null;
					try {

						if (iconToFrameUrl != null) {
							// Each URL is derived from the cell's icon URL: its frame, the icon
							// itself, or its mask.
							if (i == 0)
								url = new URL(iconToFrameUrl.get(gridItems.get(position).toString()));
							else if (i == 1)
								url = new URL(gridItems.get(position).toString());
							else
								url = new URL(maskUrlByIcon.get(gridItems.get(position).toString()));
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setDoInput(true);
							connection.connect();
							stream = connection.getInputStream();
							try {
								// On OutOfMemoryError, the same stream is decoded again at half
								// size.
								bitmap = BitmapFactory.decodeStream(stream);
							} catch (OutOfMemoryError oom) {
								bitmap = decodeStreamSampled(stream, 1);
								oom.printStackTrace();
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stays true once any pass yields no image.
					passFailed |= bitmap == null;

					try {
						String fileName = null;
						if (url != null) {
							fileName = url.getPath();
						}
						if (fileName != null) {
							// The name keeps its leading slash, which File(parent, child) resolves
							// inside the folder, so the file lands directly in the folder under
							// the URL's last path segment.
							fileName = fileName.substring(fileName.lastIndexOf('/'));
						}
						File file = null;
						if (fileName != null) {
							if (i == 0) {
								file = new File(framesFolder, fileName);
								frameFileName = fileName;
							} else if (i == 1) {
								file = new File(iconsFolder, fileName);
								iconFileName = fileName;
							} else {
								file = new File(masksFolder, fileName);
								maskFileName = fileName;
							}
						}

						FileOutputStream fileOutputStream = null;
						// A file is opened only when this pass decoded an image. The image is
						// written as PNG, which is lossless and ignores the quality value of 100.
						if (file != null && bitmap != null) {
							fileOutputStream = new FileOutputStream(file);
						}
						if (bitmap != null && fileOutputStream != null) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
						}
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
						if (file != null) {
							// Passes the path to MediaScanner for each pass that named a file.
							new MediaScanner(PipFramesActivity.this, file.getAbsolutePath());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							// The stream is closed after each pass, before the next URL is opened.
							if (stream != null) {
								stream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

			// A download cancelled as the screen goes away removes what its passes wrote, since
			// onPostExecute, which deletes a partial set, then does not run.
			if (isCancelled()) {
				if (frameFileName != null) new File(framesFolder, frameFileName).delete();
				if (iconFileName != null) new File(iconsFolder, iconFileName).delete();
				if (maskFileName != null) new File(masksFolder, maskFileName).delete();
			}

			// After a download whose passes all produced an image, this rebuilds the list on the
			// main thread, where the grid reads it, in the same order as rebuildGrid: built-in
			// icons, local icons, missing icons, then the ad slots. onPostExecute calls
			// rebuildGrid again, which replaces this list. A failed download leaves the list as it
			// was, since onPostExecute then deletes what the passes wrote.
			if (!isCancelled() && !passFailed) runOnUiThread(() -> {
				loadLocalIcons();
				loadDownloadedFrames();
				gridItems.clear();
				unlockState = adManager.getValentineAd();
				Collections.addAll(gridItems, builtinIcons);
				gridItems.addAll(localIcons);
				gridItems.addAll(missingFrames);
				totalItems = gridItems.size();

				if (unlockState != null) {
					gridItems.add(firstAdPosition, -1);
					gridItems.add(secondAdPosition, -1);
					refreshPremiumItem(firstAdPosition);
					refreshPremiumItem(secondAdPosition);
					loadNativeAdAt(firstAdPosition);
					loadNativeAdAt(secondAdPosition);
				} else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					gridItems.add(firstAdPosition, null);
					gridItems.add(secondAdPosition, null);
					loadNativeAdAt(firstAdPosition);
					loadNativeAdAt(secondAdPosition);
				}

				if (unlockState != null) {
					adSlotFlag = 1;
					if (localIcons.size() <= 7)
						bonusRow = 0;
					else
						bonusRow = 1;
				} else if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					adSlotFlag = 1;
					if (localIcons.size() <= 7)
						bonusRow = 0;
					else
						bonusRow = 1;
				} else {
					bonusRow = 0;
					adSlotFlag = 0;
				}
				framesAdapter.notifyDataSetChanged();
			});
			// Null tells onPostExecute to delete the partial set.
			return passFailed ? null : bitmap;
		}

		@Override
		protected void onError(Exception e) {
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			try {
				if (progressHud != null && progressHud.isShowing()) {
					progressHud.dismiss();
				}
				if (bitmap != null) {
					try {
						FancyToast.makeText(getApplicationContext(), "Frame Downloaded Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
						rebuildGrid("downloaded_latest");
						// total was captured at tap time, so the grid scrolls to the cell just
						// before the earlier local boundary.
						framesRecycler.scrollToPosition(total - 1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						// The frame, icon and mask files are removed even when only one pass
						// failed, so no partial set stays on disk.
						File file = new File(framesFolder, frameFileName);
						if (file.exists()) {
							file.delete();
						}
						file = new File(iconsFolder, iconFileName);
						if (file.exists()) {
							file.delete();
						}
						file = new File(masksFolder, maskFileName);
						if (file.exists()) {
							file.delete();
						}

						FancyToast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();


					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
