/*
 * Shows one saved image or GIF and lets the user share it, either to a specific app or through the
 * system chooser; when isFrom is true it also lets them delete it. onCreate reads the Media object
 * and isFrom from the launch extras or saved state, then displays the file. It also fills a native
 * ad slot, builds a delete confirmation dialog and wires the share icons. Each share icon records
 * its target in selectedTarget and plays one shared scale animation, and the share intent is fired
 * from that animation's end callback. Deletion can return an IntentSender for user consent; that
 * is launched with request code 40045, and onActivityResult repeats the delete afterwards.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyShareActivity extends AppCompatActivity  {

    /**
     * When true, the delete icon is shown and back closes at once. When false, delete is hidden
     * and back goes through an interstitial ad first.
     */
    private boolean isFrom;
    /**
     * Its path decides image versus GIF and the MIME type, its name is parsed into mediaUri, and
     * the object itself is handed to ImageSaver.deleteMedia.
     */
    private Media media;
    private Dialog shareDialog;
    private Uri mediaUri;
    /**
     * Loaded once and shared by all five share icons; its listener performs the actual share.
     */
    private Animation animation;
    private ImageView facebookView, whatsAppView, twitterView, gramView, moreView;
    private String mimeType;
    /**
     * Set by the last tapped share icon (1 to 5) and read only when the shared animation ends; it
     * is 0 until a tap, which matches no case.
     */
    private int selectedTarget;
    private UnifiedNativeAd nativeAd;

    /**
     * Asks the PackageManager for the package's info; any exception, such as NameNotFoundException
     * for an absent package, is taken to mean not installed.
     */
    private boolean isPackageInstalled(String package_name) {
        PackageManager pm = this.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(package_name, PackageManager.GET_META_DATA);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 40045:
                if (resultCode == RESULT_OK) {
                    IntentSender intentSender = ImageSaver.deleteMedia(MyShareActivity.this, media);
                    if (intentSender == null) {
                        this.setResult(RESULT_OK, this
                                .getIntent());
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the non-isFrom path, back shows an interstitial and passes closeActivity as the
        // callback that finishes the activity.
        if (!isFrom) {
            AdManager.showInterstitial(this.getApplicationContext(), this::closeActivity, 4);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share);
        try {
            animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.scale);
            // A fresh launch reads the launch extras, while a recreated activity reads what
            // onSaveInstanceState stored under the same keys, so the key names in both places must
            // match.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    media = extras.getParcelable("media_object");
                    isFrom = extras.getBoolean("isFrom", false);
                }
            } else {
                media = savedInstanceState.getParcelable("media_object");
                isFrom = savedInstanceState.getBoolean("isFrom", false);
            }


            // If neither source supplied a media object, this throws a NullPointerException that
            // lands in the outer catch, and nothing below gets set up.
            String mediaPath = media.getPath();
            // The URI comes from the media name, not its path; the path is used only for the
            // extension checks.
            mediaUri = Uri.parse(media.getName());
            final GifImageView imageView = findViewById(R.id.share_imageView);
            FrameLayout popup_holder = this.findViewById(R.id.popup_holder);

            // A cached share ad is reused if present. Otherwise one is requested into the holder
            // when the network is up, and with no network the holder is hidden so it takes no
            // space.
            NativeAdManager adManager = NativeAdManager.getInstance();
            if (adManager.getShareAd() != null) {
                nativeAd = adManager.getShareAd().getAd();
            }
            if (nativeAd != null) {
                if (popup_holder.getVisibility() == View.GONE) {
                    popup_holder.setVisibility(View.VISIBLE);
                }
                adManager.inflateAdIntoLayout(this.getApplicationContext(), popup_holder, nativeAd);
            } else {
                if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                    adManager.loadIntoLayout(MyShareActivity.this, popup_holder, MyShareActivity.this.getString(R.string.share_native_id));
                } else {
                    popup_holder.setVisibility(View.GONE);
                }
            }

            // The ad setup above runs before this check, so the ad still appears even when the
            // media is unusable and the rest of the screen is left unwired.
            if (mediaUri == null || mediaPath == null) {
                FancyToast.makeText(this.getApplicationContext(), "Something is wrong try again", Toast.LENGTH_SHORT, FancyToast.ERROR, false).show();
                return;
            }


            // Only names ending exactly in .png or .jpg are decoded as bitmaps; every other
            // ending, including ".PNG" or ".jpeg", goes to the GIF decoder.
            if (mediaPath.endsWith(".png") || mediaPath.endsWith(".jpg")) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapLoader.decodeBitmap(MyShareActivity.this, mediaUri);
                    imageView.setImageBitmap(bitmap);
                }catch (OutOfMemoryError e){
                    // retry once with a smaller size limit
                    try {
                        // maxSize is a static shared with every other BitmapLoader caller, so the
                        // retry lowers it to 400 for one decode and every path afterwards sets it
                        // back to 800.
                        BitmapLoader.maxSize = 400;
                        bitmap = BitmapLoader.decodeBitmap(MyShareActivity.this, mediaUri);
                    } catch (OutOfMemoryError outOfMemoryError)
                    {e.printStackTrace();
                        BitmapLoader.maxSize = 800;}
                    catch (Exception ex) {
                        e.printStackTrace();
                        BitmapLoader.maxSize = 800;
                    }
                    // This restores the default after the retry whether it succeeded or failed; a
                    // bitmap still null after a second failure leaves the view empty.
                    BitmapLoader.maxSize = 800;
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else {
                GifDrawable gifDrawable = null;
                try {
                    // The GIF is read through the content resolver from mediaUri; after an
                    // IOException the view stays empty, but sharing is still wired below.
                    gifDrawable = new GifDrawable(this.getContentResolver(), mediaUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (gifDrawable != null) {
                    // A loop count of 0 makes the GIF repeat without end.
                    gifDrawable.setLoopCount(0);
                    imageView.setImageDrawable(gifDrawable);
                }
            }
            // The MIME type uses the same extension test as the display branch: "card.jpg" gives
            // "image/jpg", and "card.gif" or any unrecognised name gives "image/gif".
            if (mediaPath.endsWith(".png")) {
                mimeType = "image/png";
            } else if (mediaPath.endsWith(".jpg")) {
                mimeType = "image/jpg";
            } else {
                mimeType = "image/gif";
            }

            shareDialog = null;
            // The delete confirmation dialog is built once here and shown again on each tap of the
            // delete icon; being cancelable, the back key also dismisses it.
            shareDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater mInf = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            assert mInf != null;
            View deletefeedback = mInf.inflate(R.layout.delete_conformation_dialog, null);
            shareDialog.setContentView(deletefeedback);
            shareDialog.setCancelable(true);
            if (shareDialog.getWindow() != null) {
                shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                shareDialog.getWindow().setGravity(Gravity.CENTER);
            }
            TextView conButton = deletefeedback.findViewById(R.id.text);
            ImageView imageViewcon = deletefeedback.findViewById(R.id.imgv_con);
            // Images get a still preview. GIFs get an animated preview and replace the dialog text
            // with gif_delete_description.
            if (mediaPath.endsWith(".png") || mediaPath.endsWith(".jpg")) {
                Glide.with(this.getApplicationContext()).load(mediaUri).into((imageViewcon));
            } else {
                String txt = this.getResources().getString(R.string.gif_delete_description);
                conButton.setText(txt);
                Glide.with(this.getApplicationContext()).load(mediaUri).asGif().into((imageViewcon));

            }


            ImageView closeimageview = deletefeedback.findViewById(R.id.cancel_conformationDialog);
            closeimageview.setOnClickListener(view -> {
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            });
            Button noButton = deletefeedback.findViewById(R.id.no);
            Button yesButton = deletefeedback.findViewById(R.id.yes);
            noButton.setOnClickListener(v -> {
                try {
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Confirming dismisses the dialog first, then asks ImageSaver to delete. A null
            // IntentSender is taken as finished, and the activity returns RESULT_OK to its caller.
            // Otherwise the consent prompt is started under request code 40045, and
            // onActivityResult completes the flow.
            yesButton.setOnClickListener(v -> {
                try {
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    IntentSender intentSender = ImageSaver.deleteMedia(MyShareActivity.this, media);
                    if (intentSender == null) {
                        this.setResult(RESULT_OK, this
                                .getIntent());
                        finish();
                    } else {
                        startIntentSenderForResult(intentSender, 40045,
                                null, 0, 0, 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            AppCompatImageView deleteView = this.findViewById(R.id.delete);
            // Deletion is offered only when isFrom is true; otherwise the icon is gone and the
            // dialog cannot be opened.
            if (isFrom) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            deleteView.setOnClickListener(view -> {
                if (shareDialog != null && !shareDialog.isShowing()) {
                    shareDialog.show();
                }
            });

            AppCompatImageView homeview = this.findViewById(R.id.home);
            homeview.setOnClickListener(view -> {
                try {
                    // CLEAR_TOP with SINGLE_TOP brings an existing LaunchPage to the front and
                    // removes the activities above it instead of stacking a new one; finish also
                    // closes this screen.
                    Intent i = new Intent(getApplicationContext(), LaunchPage.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


            facebookView = this.findViewById(R.id.facebook);
            whatsAppView = this.findViewById(R.id.whats_app);
            twitterView = this.findViewById(R.id.twitter);
            gramView = this.findViewById(R.id.gram);
            moreView = this.findViewById(R.id.more);

            // A tap only records the target and starts the animation; the share waits for
            // onAnimationEnd, so it fires after the scale effect. Because all icons share one
            // Animation, the listener acts on whichever target was recorded last.
            facebookView.setOnClickListener(v -> {
                selectedTarget = 1;
                facebookView.startAnimation(animation);
            });
            whatsAppView.setOnClickListener(v -> {
                selectedTarget = 2;
                whatsAppView.startAnimation(animation);
            });

            twitterView.setOnClickListener(v -> {
                selectedTarget = 3;
                twitterView.startAnimation(animation);
            });

            gramView.setOnClickListener(v -> {
                selectedTarget = 4;
                gramView.startAnimation(animation);
            });
            moreView.setOnClickListener(v -> {
                selectedTarget = 5;
                moreView.startAnimation(animation);
            });


            // One listener serves all five icons and switches on selectedTarget to pick the
            // destination.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    switch (selectedTarget) {
                        case 1: {
                            try {
                                // Each app-specific case checks installation first, so a missing
                                // app produces a toast instead of a failed launch. The intent is
                                // then pinned to that package with setPackage.
                                boolean isAppInstalled = isPackageInstalled("com.facebook.katana");
                                if (isAppInstalled) {
                                    try {
                                        if (mediaUri != null) {
                                            Intent intent = new Intent("android.intent.action.SEND");
                                            intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                                            intent.setType(mimeType);
                                            intent.setPackage("com.facebook.katana");
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Facebook is not installed in your phone", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        case 2: {
                            try {
                                boolean isAppInstalled = isPackageInstalled("com.whatsapp");
                                if (isAppInstalled) {
                                    try {
                                        if (mediaUri != null) {
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction("android.intent.action.SEND");
                                            sendIntent.setPackage("com.whatsapp");
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                                            sendIntent.setType(mimeType);
                                            // Read permission on the URI is granted to the
                                            // receiving app so it can open the content; cases 1
                                            // and 3 do not add this flag.
                                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(sendIntent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "WhatsApp is not installed in your phone", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 3: {
                            try {
                                boolean isAppInstalled = isPackageInstalled("com.twitter.android");
                                if (isAppInstalled) {
                                    if (mediaUri != null) {
                                        Intent twitterintent = new Intent(Intent.ACTION_SEND);
                                        twitterintent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                                        twitterintent.setType(mimeType);
                                        twitterintent.setPackage("com.twitter.android");
                                        startActivity(twitterintent);
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Twitter is not installed in your phone", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 4: {
                            try {
                                boolean isAppInstalled = isPackageInstalled("com.instagram.android");
                                if (isAppInstalled) {
                                    try {
                                        if (mediaUri != null) {
                                            Intent shareIntent = new Intent();
                                            shareIntent.setAction("android.intent.action.SEND");
                                            shareIntent.setPackage("com.instagram.android");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                                            shareIntent.setType(mimeType);
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(shareIntent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Instagram is not installed in your phonee", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        case 5: {
                            // The last option skips the package check and wraps the send intent in
                            // a system chooser titled with the app name, so the user can pick any
                            // app that accepts the MIME type.
                            if (mediaUri != null) {
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                                sharingIntent.setType(mimeType);
                                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));
                            }
                            break;
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A dialog still showing when the activity is destroyed would leak its window, so it
            // is dismissed here; the reference is cleared only in that case.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                shareDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read in onCreate, so a recreated activity shows the same
        // media and keeps the same isFrom behaviour.
        outState.putParcelable("media_object", media);
        outState.putBoolean("isFrom", isFrom);
    }

}
