/*
 * Shows eight category cards, fills their images shortly after the layout appears, and opens
 * FramesActivity for whichever card is tapped. onCreate looks up each card and its image view,
 * then posts one delayed task to the main thread. That task sets every image and starts a shared
 * zoom animation on it. onCreate also attaches click listeners that pass the chosen category as
 * the "from" extra. When a full-size drawable runs out of memory, loadScaledBitmap decodes a
 * downsampled copy instead, shrinking further on each repeated failure.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class MyFramesActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById calls below, otherwise every lookup
        // returns null.
        setContentView(R.layout.frames_layout);

        try {
            // The cards receive the taps; the image views looked up further down only display the
            // artwork.
            CardView flowers = (CardView) this.findViewById(R.id.flowers);
            CardView birthday = (CardView) this.findViewById(R.id.birthday);
            CardView love = (CardView) this.findViewById(R.id.love);
            CardView morning = (CardView) this.findViewById(R.id.morning);
            CardView funny = (CardView) this.findViewById(R.id.funny);
            CardView hoarding = (CardView) this.findViewById(R.id.hoarding);
            CardView wedding = (CardView) this.findViewById(R.id.wedding);
            CardView creative = (CardView) this.findViewById(R.id.creative);

            // A single Animation instance is loaded once and started on all eight image views, so
            // they zoom in together with the same timing.
            final Animation animationoutSetb = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoomin_recycle);

            final ImageView flowersImage = (ImageView) this.findViewById(R.id.flower_view);
            final ImageView birthdayImage = (ImageView) this.findViewById(R.id.birthday_view);
            final ImageView loveImage = (ImageView) this.findViewById(R.id.love_view);
            final ImageView morningImage = (ImageView) this.findViewById(R.id.morning_view);
            final ImageView funnyImage = (ImageView) this.findViewById(R.id.funny_view);
            final ImageView hoardingImage = (ImageView) this.findViewById(R.id.hoarding_view);
            final ImageView weddingImage = (ImageView) this.findViewById(R.id.wedding_view);
            final ImageView creativeImage = (ImageView) this.findViewById(R.id.creative_view);

            // Posting to the main looper keeps the image and animation work on the UI thread, and
            // the 300 ms delay lets the layout appear before the eight drawables are decoded.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {

                try {
                    // Each image is first loaded at full size; only an OutOfMemoryError, not an
                    // ordinary exception, switches to the downsampled fallback with exponent 1,
                    // which means half the width and height.
                    flowersImage.setImageResource(R.drawable.flower_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.flower_mainicon, 1);
                    flowersImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                // The animation starts whether the full or the fallback image was set; if the
                // fallback returned null the view has been cleared and animates empty.
                flowersImage.startAnimation(animationoutSetb);

                try {
                    birthdayImage.setImageResource(R.drawable.birthday_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.birthday_mainicon, 1);
                    birthdayImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                birthdayImage.startAnimation(animationoutSetb);

                try {
                    loveImage.setImageResource(R.drawable.love_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.love_mainicon, 1);
                    loveImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                loveImage.startAnimation(animationoutSetb);

                try {
                    morningImage.setImageResource(R.drawable.morning_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.morning_mainicon, 1);
                    morningImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                morningImage.startAnimation(animationoutSetb);

                try {
                    funnyImage.setImageResource(R.drawable.funny_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.funny_mainicon, 1);
                    funnyImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                funnyImage.startAnimation(animationoutSetb);

                try {
                    hoardingImage.setImageResource(R.drawable.hoarding_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.hoarding_mainicon, 1);
                    hoardingImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                hoardingImage.startAnimation(animationoutSetb);

                try {
                    weddingImage.setImageResource(R.drawable.wedding_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.wedding_mainicon, 1);
                    weddingImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                weddingImage.startAnimation(animationoutSetb);

                try {
                    creativeImage.setImageResource(R.drawable.creative_mainicon);
                } catch (OutOfMemoryError e) {
                    Bitmap mainOption1 = loadScaledBitmap(R.drawable.creative_mainicon, 1);
                    creativeImage.setImageBitmap(mainOption1);
                    e.printStackTrace();
                }
                creativeImage.startAnimation(animationoutSetb);

            }, 300);

            // Every card opens the same FramesActivity and differs only in the "from" string,
            // which is how the next screen is told the category; changing a string changes what
            // FramesActivity receives.
            flowers.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this, FramesActivity.class);
                intent.putExtra("from","flower");
                startActivity(intent);
            });

            birthday.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this,FramesActivity.class);
                intent.putExtra("from","birthday");
                startActivity(intent);
            });

            love.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this,FramesActivity.class);
                intent.putExtra("from","love");
                startActivity(intent);
            });

            morning.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this,FramesActivity.class);
                intent.putExtra("from","morning");
                startActivity(intent);
            });

            funny.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this,FramesActivity.class);
                intent.putExtra("from","funny");
                startActivity(intent);
            });

            hoarding.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this,FramesActivity.class);
                intent.putExtra("from","hoarding");
                startActivity(intent);
            });

            wedding.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this,FramesActivity.class);
                intent.putExtra("from","wedding");
                startActivity(intent);
            });

            creative.setOnClickListener(view -> {
                Intent intent = new Intent(MyFramesActivity.this,FramesActivity.class);
                intent.putExtra("from","creative");
                startActivity(intent);
            });
        } catch (Exception e) {
            // An exception during lookup or listener setup is only logged, and cards wired before
            // it keep working. Failures inside the posted task fall outside this try, because that
            // task runs later.
            e.printStackTrace();
        }
    }

    /**
     * Decodes drawable resource scr with inSampleSize 2^avd, so each step halves width and height
     * and quarters the pixel count. For example, avd 1 gives 2, and a 1000x800 image decodes at
     * 500x400; avd 2 gives 4. On OutOfMemoryError it calls itself with avd + 1, doubling the
     * sample size until a decode fits. Other exceptions are logged and yield null, which callers
     * pass straight to setImageBitmap.
     */
    private Bitmap loadScaledBitmap(int scr, int avd) {
        Bitmap mainOption1 = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory divides each dimension by this value; the exponent form keeps it a
            // power of two.
            options.inSampleSize = (int) Math.pow(2d, avd);
            mainOption1 = BitmapFactory.decodeResource(this.getResources(), scr, options);
        } catch (OutOfMemoryError e) {
            // retry with a doubled sample size
            avd = avd + 1;
            try {
                // The recursive call handles its own OutOfMemoryError by recursing again, so the
                // value returned here is whatever the deepest attempt produced.
                mainOption1 = loadScaledBitmap(scr, avd);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainOption1;
    }

}
