/*
 * Shows a menu of four greeting categories as square cards, with a native ad holder above them. On
 * creation it reuses the ad held by NativeAdManager's share ad if there is one, otherwise loads a
 * new ad when the network is up, or else hides the holder. When the holder is hidden, the bottom
 * row gets a fixed height. Once the top layout has been measured, each card is sized to a square
 * of its smaller side and, 200 ms later, shown with a zoom animation. Glide loads each card's
 * image behind a loading placeholder, and a tap opens GreetingsFramesSelectionActivity with a
 * "from" extra naming the category.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import galsavio.new_year_2015_fireworks.nativeads.NativeAdManager;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class GreetingsMenuActivity extends AppCompatActivity{

    /**
     * The cards are set visible only in the delayed post inside the global layout listener, after
     * they have been sized.
     */
    private CardView flowersCard, birthdayCard, loveCard, morningCard;

    /**
     * One Animation instance is shared by all four cards, so they run the same zoom together.
     */
    private Animation anim;

    /**
     * Stays null unless the manager's share ad yields an ad; null selects the load-or-hide branch
     * below.
     */
    private UnifiedNativeAd unifiedNativeAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greetings_frames_layout);
        // All setup sits in one try, so an exception part way through is printed and the remaining
        // steps are skipped; for example, a failing view lookup leaves every later click listener
        // unset.
        try {
            anim = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.zoomin_recycle);
            flowersCard = findViewById(R.id.flowers);
            birthdayCard = findViewById(R.id.birthday);
            loveCard = findViewById(R.id.love);
            morningCard = findViewById(R.id.morning);

            FrameLayout frameLayout = findViewById(R.id.popup_holder);
            NativeAdManager manager = NativeAdManager.getInstance();
            // The share ad is checked for null first because getAd() is called on it.
            if(manager.getShareAd() != null)
                unifiedNativeAd = manager.getShareAd().getAd();
            if(unifiedNativeAd != null)
            {
                // The holder may start as GONE; it is made visible before the ad is inflated into
                // it.
                if(frameLayout.getVisibility() == View.GONE)
                {
                    frameLayout.setVisibility(View.VISIBLE);
                }
                manager.inflateAdIntoLayout( getApplicationContext() ,frameLayout, unifiedNativeAd );
            }
            else{
                // Without a network no load is attempted and the holder is hidden, which makes the
                // check below resize the bottom row.
                if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
                    manager.loadIntoLayout(GreetingsMenuActivity.this , frameLayout , getString(R.string.greetings_native_id) );
                else{
                    frameLayout.setVisibility(View.GONE);
                }
            }
            LinearLayout linearLayout = findViewById(R.id.bottom_linear);
            // This runs right after the ad branch, so it sees the holder's visibility as it stands
            // at this moment, not after any load finishes.
            if(frameLayout.getVisibility() == View.GONE)
            {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The two integer halves add up to the full width when the width is even and to
                // one pixel less when it is odd; for example, 1081 gives 540 + 540 = 1080.
                int h = (metrics.widthPixels / 2) + (metrics.widthPixels / 2);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , h);
                params.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(params);
            }

            ImageView flowersView = findViewById(R.id.flower_view);
            ImageView birthdayView = findViewById(R.id.birthday_view);
            ImageView loveView = findViewById(R.id.love_view);
            ImageView morningView = findViewById(R.id.morning_view);
            RelativeLayout topLayout = findViewById(R.id.relative1);
            topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // The listener removes itself first so the sizing runs once, rather than
                        // on every later layout pass.
                        topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int w = topLayout.getMeasuredWidth();
                        int h = topLayout.getMeasuredHeight();
                        // For example, a 1080 x 900 top layout gives minWH = 900, so every card
                        // becomes 900 x 900.
                        int minWH = minOf(w , h);

                        // Each card's existing layout params object is changed in place rather
                        // than replaced.
                        flowersCard.getLayoutParams().width = minWH;
                        flowersCard.getLayoutParams().height = minWH;

                        birthdayCard.getLayoutParams().width = minWH;
                        birthdayCard.getLayoutParams().height = minWH;

                        loveCard.getLayoutParams().width = minWH;
                        loveCard.getLayoutParams().height = minWH;

                        morningCard.getLayoutParams().width = minWH;
                        morningCard.getLayoutParams().height = minWH;

                        // The 200 ms delay runs on the main looper, and all four cards are
                        // revealed and animated in the same callback.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            flowersCard.setVisibility(View.VISIBLE);
                            flowersCard.startAnimation(anim);

                            birthdayCard.setVisibility(View.VISIBLE);
                            birthdayCard.startAnimation(anim);

                            loveCard.setVisibility(View.VISIBLE);
                            loveCard.startAnimation(anim);

                            morningCard.setVisibility(View.VISIBLE);
                            morningCard.startAnimation(anim);

                        }, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // placeholder() is called on the same builder object before into(), so the loading
            // drawable shows until the resource is ready; the variable is reused for each image.
            DrawableRequestBuilder request = Glide.with(getApplicationContext()).load(R.drawable.flower_greeting);
            request.placeholder(R.drawable.loading);
            request.into(flowersView);

            request = Glide.with(getApplicationContext()).load(R.drawable.birthday_greeting);
            request.placeholder(R.drawable.loading);
            request.into(birthdayView);

            request = Glide.with(getApplicationContext()).load(R.drawable.love_greeting);
            request.placeholder(R.drawable.loading);
            request.into(loveView);

            request = Glide.with(getApplicationContext()).load(R.drawable.morning_greeting);
            request.placeholder(R.drawable.loading);
            request.into(morningView);


            // The four listeners differ only in the "from" value passed on; this card sends
            // "flower", the singular form.
            flowersCard.setOnClickListener(v -> {
                Intent intent = new Intent(GreetingsMenuActivity.this, GreetingsFramesSelectionActivity.class);
                intent.putExtra("from", "flower");
                startActivity(intent);
            });

            birthdayCard.setOnClickListener(v -> {
                Intent intent = new Intent(GreetingsMenuActivity.this, GreetingsFramesSelectionActivity.class);
                intent.putExtra("from", "birthday");
                startActivity(intent);
            });

            loveCard.setOnClickListener(v -> {
                Intent intent = new Intent(GreetingsMenuActivity.this, GreetingsFramesSelectionActivity.class);
                intent.putExtra("from", "love");
                startActivity(intent);
            });

            morningCard.setOnClickListener(v -> {
                Intent intent = new Intent(GreetingsMenuActivity.this, GreetingsFramesSelectionActivity.class);
                intent.putExtra("from", "morning");
                startActivity(intent);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smaller of the two sizes by calling Math.min.
     */
    private int minOf(int a, int b) {
        return Math.min(a, b);
    }
}
