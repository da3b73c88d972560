/*
 * Shows a native ad inside the list by inflating an ad layout, having NativeAdManager fill it, and
 * placing it in the popup holder frame. The holder remembers which ad it shows, so repeated binds
 * of the same ad do not rebuild the frame once it has been laid out.
 */
package galsavio.new_year_2015_fireworks.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.color.ColorMath;
import galsavio.new_year_2015_fireworks.model.ValueHolder;
import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdViewHolder extends BaseViewHolder<ValueHolder, ColorMath> {

    private final LayoutInflater inflater;

    private FrameLayout popupHolder;

    /**
     * The ad currently placed in popupHolder; compared by reference in bind.
     */
    private UnifiedNativeAd shownAd;

    /**
     * 300 dp tall and full width; at 480 dpi that is 900 px.
     */
    private final RelativeLayout.LayoutParams layoutParams;

    public NativeAdViewHolder(Context w, View itemView, ColorMath listener) {
        super(itemView, listener);
        inflater = LayoutInflater.from(w);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                dpToPx(w, 300));

        int bottomAndRightMargin = dpToPx(w, 2);
        // Left margin is 4 dp, while top, right and bottom are 2 dp each.
        this.layoutParams.setMargins(dpToPx(w, 4), bottomAndRightMargin, bottomAndRightMargin, bottomAndRightMargin);
        findViews();
    }

    private void findViews() {
        popupHolder = (FrameLayout) itemView.findViewById(R.id.popup_holder);
    }

    /**
     * With attachToRoot false and a null root, the view is returned unattached and without parent
     * layout params.
     */
    protected View inflateLayout(int resource, ViewGroup root) {
        return inflateLayoutAttached(resource, root, false);
    }

    protected View inflateLayoutAttached(int resource, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(resource, root, attachToRoot);
    }
    @Override
    public void bind(ValueHolder value, int position, int count, boolean isCard, boolean canReport) {
        try {
            // The holder's value must be a UnifiedNativeAd; anything else throws a
            // ClassCastException that the outer catch logs.
            UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) value.getValue();
            if(unifiedNativeAd != null) {
                try {
                    // A new ad view is inflated and populated on every bind, even when the check
                    // below keeps the one already shown.
                    View code = inflateLayout(R.layout.unified_native_layout, null);
                    UnifiedNativeAdView adView = code.findViewById(R.id.ad);
                    NativeAdManager.getInstance().populateAdView(unifiedNativeAd, adView);
                    // only fill the holder while it has not been laid out with an ad yet, or
                    // when a recycled holder is bound to another ad than the one it shows
                    if(popupHolder.getMeasuredHeight() < 100 || unifiedNativeAd != shownAd) {
                        // Recorded before the swap so later binds of the same ad skip the rebuild.
                        shownAd = unifiedNativeAd;
                        popupHolder.removeAllViews();
                        popupHolder.addView(code);
                        // The holder frame receives the 300 dp parameters only when an ad is
                        // placed.
                        popupHolder.setLayoutParams(layoutParams);
                        popupHolder.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
