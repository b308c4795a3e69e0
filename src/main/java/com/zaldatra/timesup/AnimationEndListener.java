package com.zaldatra.timesup;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the small FABs once their closing animation has played.
 */
class AnimationEndListener implements Animation.AnimationListener {

    final DailyFragment owner;

    AnimationEndListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        for (int i = 0; i < owner.smallFabs.length; i++)
            owner.smallFabs[i].setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
