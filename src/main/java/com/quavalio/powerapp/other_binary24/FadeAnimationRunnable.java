/*
 * Starts the swap from splash to content by fading the container out; the fade-out listener then
 * starts the fade-in. The fade-in is loaded first because the fade-out listener needs that same
 * instance to chain it.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FadeAnimationRunnable implements Runnable {
    final VersionCheckCallback callback;

    FadeAnimationRunnable(VersionCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(callback.mainActivity, R.anim.fadein);
        fadeInAnimation.setAnimationListener(new FadeInAnimationListener(this));

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(callback.mainActivity, R.anim.fadeout);
        fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener(this, fadeInAnimation));

        callback.mainActivity.container.startAnimation(fadeOutAnimation);
    }
}
