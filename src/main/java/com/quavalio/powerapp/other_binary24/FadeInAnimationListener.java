/*
 * Listener for the fade-in that ends the splash. When the fade-in starts, it removes the splash
 * image and then either shows the push consent dialog or handles the launch intent. When it ends,
 * it makes the WebView and bottom bar visible.
 */
package com.quavalio.powerapp.other_binary24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.quavalio.powerapp.other_binary24.util.PreferenceStore;
import com.quavalio.powerapp.other_binary24.util.PushAgreeDialog;

class FadeInAnimationListener implements Animation.AnimationListener {
    final FadeAnimationRunnable fadeRunnable;

    FadeInAnimationListener(FadeAnimationRunnable fadeRunnable) {
        this.fadeRunnable = fadeRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fadeRunnable.callback.mainActivity.container.removeView(fadeRunnable.callback.mainActivity.splashImage);
        // Cleared so that the activity's field no longer points at the removed view.
        fadeRunnable.callback.mainActivity.splashImage = null;

        PreferenceStore prefs = new PreferenceStore(fadeRunnable.callback.mainActivity);
        // Until PREF_AGREE_DIALOG is stored as true, the consent dialog is shown at each start.
        boolean agreeDialogDone = prefs.getBoolean("PREF_AGREE_DIALOG", false);
        if(!agreeDialogDone) {
            LayoutInflater inflater = (LayoutInflater) fadeRunnable.callback.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root, inflate attaches the popup layout to rootLayout and returns
            // rootLayout itself.
            View layout = inflater.inflate(
                R.layout.push_popup_dialog,
                fadeRunnable.callback.mainActivity.findViewById(R.id.rootLayout)
            );
            PushAgreeDialog mDialog = new PushAgreeDialog(fadeRunnable.callback.mainActivity, layout);
            mDialog.setOnConfirmListener(fadeRunnable.callback.mainActivity.clickListener);
            mDialog.show();
        }
        else {
            // The launch intent is handled here only when the consent dialog is skipped.
            fadeRunnable.callback.mainActivity.handleIntent(fadeRunnable.callback.mainActivity.launchIntent);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fadeRunnable.callback.mainActivity.webView.setVisibility(View.VISIBLE);
        fadeRunnable.callback.mainActivity.bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
