/*
 * Animation listener that makes every view in the owner fragment's smallFabs array visible as soon
 * as the animation starts; end and repeat do nothing.
 */
package com.zaldatra.timesup;

import android.view.View;
import android.view.animation.Animation;

class AnimationStartListener implements Animation.AnimationListener {

    final DailyFragment owner;

    AnimationStartListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Make the small fabs visible again
        for (int i = 0; i < owner.smallFabs.length; i++)
            owner.smallFabs[i].setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
