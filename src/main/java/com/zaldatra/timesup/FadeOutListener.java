package com.zaldatra.timesup;

import android.view.animation.Animation;

/**
 * Hands the new legend over from legendInner to legendOuter once legendOuter has faded out.
 */
class FadeOutListener implements Animation.AnimationListener {

    final DailyFragment owner;

    FadeOutListener(DailyFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.handler.post(owner.refreshTask);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
