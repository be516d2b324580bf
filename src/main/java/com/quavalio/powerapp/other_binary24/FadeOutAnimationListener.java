/*
 * Runs once the container has faded out. It builds the main screen, opens any start-up dialogs and
 * then fades the container back in.
 */
package com.quavalio.powerapp.other_binary24;

import android.view.animation.Animation;

import com.quavalio.powerapp.other_binary24.util.AppSession;

class FadeOutAnimationListener implements Animation.AnimationListener {
    final FadeAnimationRunnable fadeRunnable;
    final Animation fadeInAnimation;

    FadeOutAnimationListener(FadeAnimationRunnable fadeRunnable, Animation fadeInAnimation) {
        this.fadeRunnable = fadeRunnable;
        this.fadeInAnimation = fadeInAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The progress bar, WebView and bottom bar are set up before the fade-in starts, so they
        // are ready when the fade-in listener reveals them.
        fadeRunnable.callback.mainActivity.setupProgressBar();
        fadeRunnable.callback.mainActivity.setupWebView();
        fadeRunnable.callback.mainActivity.setupBottomBar();

        fadeRunnable.callback.mainActivity.showDailyPopupIfNeeded();
        // Only the BIZHOST hosting provider skips the coupon dialog.
        if (AppSession.getInstance().getHostingProvider() != AppSession.HostingProvider.BIZHOST) {
            fadeRunnable.callback.mainActivity.showCouponDialog();
        }
        // Reuses the fade-in built by FadeAnimationRunnable, whose listener removes the splash
        // image.
        fadeRunnable.callback.mainActivity.container.startAnimation(fadeInAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
