/*
 * Animation listener that sets the given card to GONE once its animation ends, so the card also
 * stops taking layout space; start and repeat events do nothing.
 */
package galsavio.new_year_2015_fireworks;

import android.view.View;
import android.view.animation.Animation;

import androidx.cardview.widget.CardView;

class HideCardAnimationListener implements Animation.AnimationListener {
    final LaunchPage launchPage;
    final CardView card1;

    HideCardAnimationListener(LaunchPage launchPage, CardView card){
        this.launchPage = launchPage;
        this.card1 = card;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        card1.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
