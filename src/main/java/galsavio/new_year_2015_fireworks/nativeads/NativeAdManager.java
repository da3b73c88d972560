package galsavio.new_year_2015_fireworks.nativeads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import galsavio.new_year_2015_fireworks.R;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads native ads ahead of the screens that show them, one slot per screen, and lays an ad out
 * in a holder. A slot stays null until its ad has loaded.
 */
public class NativeAdManager {
    private static NativeAdManager instance;

    /**
     * Slots 1 to 5 of loadNativeAd: frames, valentine (and the other pack screens), greetings,
     * set wallpaper and share.
     */
    private static final int[] SLOT_AD_UNITS = {R.string.frames_native_id, R.string.wall_beach_romantic_valentine_native_id,
            R.string.greetings_native_id, R.string.set_wall_native_id, R.string.share_native_id};
    /**
     * One holder per ad unit. Slot n of loadNativeAd is index n - 1.
     */
    private final NativeAdHolder[] slots = new NativeAdHolder[SLOT_AD_UNITS.length];

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    public NativeAdHolder getFramesAd() {
        return slots[0];
    }

    public NativeAdHolder getValentineAd() {
        return slots[1];
    }

    public NativeAdHolder getGreetingsAd() {
        return slots[2];
    }

    public NativeAdHolder getSetWallAd() {
        return slots[3];
    }

    public NativeAdHolder getShareAd() {
        return slots[4];
    }

    /**
     * Requests a fresh ad for slot 1 to 5; when it loads it replaces the slot's earlier one.
     */
    public void loadNativeAd(Context context, int slot) {
        // The slot is 1-based. 0 or anything above 5 throws before any request is made.
        new AdLoader.Builder(context, context.getString(SLOT_AD_UNITS[slot - 1]))
                .forUnifiedNativeAd(ad -> slots[slot - 1] = new NativeAdHolder(ad))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests an ad of the given unit and lays it out in the holder when it loads.
     */
    public void loadIntoLayout(Activity activity, FrameLayout holder, String adUnitId) {
        // Each call makes its own request; nothing is stored in the slots.
        new AdLoader.Builder(activity, adUnitId)
                .forUnifiedNativeAd(ad -> inflateAdIntoLayout(activity, holder, ad))
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public void inflateAdIntoLayout(Context context, FrameLayout holder, UnifiedNativeAd ad) {
        View adLayout = LayoutInflater.from(context).inflate(R.layout.unified_native_layout, null);
        populateAdView(ad, adLayout.findViewById(R.id.ad));
        // Clearing first means a repeated load shows only the newest ad.
        holder.removeAllViews();
        holder.addView(adLayout);
    }

    /**
     * Lays the ad out in a popup whose close button hands back to the activity, which must be an
     * OnClosePopupListener. Without an ad the popup only offers the close button.
     */
    public void inflateAdWithCloseIntoLayout(Activity activity, FrameLayout holder, UnifiedNativeAd ad) {
        View adLayout = LayoutInflater.from(activity).inflate(R.layout.unified_native_close_layout, null);
        if (ad != null) {
            populateAdView(ad, adLayout.findViewById(R.id.ad));
        }
        // The cast happens on click, so an activity that is not an OnClosePopupListener fails only
        // then.
        adLayout.findViewById(R.id.close).setOnClickListener(v -> ((OnClosePopupListener) activity).hideAdPopup());
        holder.removeAllViews();
        holder.addView(adLayout);
    }

    public void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        // The asset views are registered before setNativeAd so the ad view knows which views
        // belong to the ad.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        // Without an icon, the icon view keeps whatever the layout gave it.
        if (ad.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        }
        // Called last, once every asset view is set and filled.
        adView.setNativeAd(ad);
    }

    public interface OnClosePopupListener {
        void hideAdPopup();
    }
}
