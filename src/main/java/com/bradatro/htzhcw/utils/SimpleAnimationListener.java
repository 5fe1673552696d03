/*
 * Gives all three Animation.AnimationListener callbacks empty bodies, so a subclass overrides only
 * the ones it needs.
 */
package com.bradatro.htzhcw.utils;

import android.view.animation.Animation;

/** An AnimationListener whose methods do nothing until overridden. */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
