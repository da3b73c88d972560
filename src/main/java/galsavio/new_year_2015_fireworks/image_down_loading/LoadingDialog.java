/*
 * Wraps a title-less Dialog whose content is built in code: a vertical panel holding a 40dp wheel,
 * drawn as a sweep-gradient oval, and a label hidden until text is set. The setters change the
 * panel drawable, window dim, cancel behaviour and label. The speed is read only by show, which
 * starts a fresh endless linear rotation before showing the dialog; dismiss stops it.
 */
package galsavio.new_year_2015_fireworks.image_down_loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A progress dialog: a spinning wheel above an optional label, on a rounded panel over the dimmed
 * screen. Set it up once after create(), then show and dismiss it as work starts and ends.
 */
public class LoadingDialog {

    /**
     * Has one value, and setStyle ignores its argument.
     */
    public enum ProgressStyle {SPIN_INDETERMINATE}

    private final Dialog dialog;
    private final ImageView wheel;
    private final TextView label;
    private final GradientDrawable panel = new GradientDrawable();
    /**
     * Turns per second; at 1 the wheel makes one full turn every 1000 ms.
     */
    private float animationSpeed = 1;

    private LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sizes in dp are turned into pixels by density: at density 2.0 the padding is 32 px and
        // the wheel 80 px square.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        panel.setColor(Color.DKGRAY);
        content.setBackground(panel);

        GradientDrawable wheelShape = new GradientDrawable();
        wheelShape.setShape(GradientDrawable.OVAL);
        wheelShape.setGradientType(GradientDrawable.SWEEP_GRADIENT);
        // An oval of one colour would look the same at every angle; the sweep from transparent to
        // grey makes the rotation visible.
        wheelShape.setColors(new int[]{Color.TRANSPARENT, Color.GRAY});
        wheel = new ImageView(context);
        wheel.setImageDrawable(wheelShape);
        content.addView(wheel, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        label = new TextView(context);
        label.setVisibility(View.GONE);
        content.addView(label);

        dialog.setContentView(content);
        // A transparent window background leaves only the rounded panel on screen over the dimmed
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    /**
     * SPIN_INDETERMINATE, the spinning wheel, is the only style.
     */
    public void setStyle(ProgressStyle style) {
    }

    public void setWindowColor(int color) {
        panel.setColor(color);
    }

    public void setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
    }

    public void setCornerRadius(float radius) {
        // The radius is given in dp: 10 becomes 20 px at density 2.0.
        panel.setCornerRadius(radius * dialog.getContext().getResources().getDisplayMetrics().density);
    }

    public void setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
    }

    public void setLabel(String text) {
        label.setText(text);
        // Null hides the label so the panel holds only the wheel; an empty string still shows it.
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void setLabel(String text, int color) {
        setLabel(text);
        label.setTextColor(color);
    }

    /**
     * Turns per second of the wheel.
     */
    public void setAnimationSpeed(float turnsPerSecond) {
        animationSpeed = turnsPerSecond;
    }

    public void show() {
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Duration of one turn in ms: a speed of 2 gives 500 ms and 0.5 gives 2000 ms.
        spin.setDuration((long) (1000 / animationSpeed));
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        // A new animation on each show means a speed changed while hidden applies the next time
        // the dialog shows.
        wheel.startAnimation(spin);
        dialog.show();
    }

    public void dismiss() {
        // Stops the endless rotation so it does not keep running while the dialog is hidden.
        wheel.clearAnimation();
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
