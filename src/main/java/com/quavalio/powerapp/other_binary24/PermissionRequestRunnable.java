/*
 * Asks for phone-state and external-storage write permissions on the intro activity; the delayed
 * click listener schedules it.
 */
package com.quavalio.powerapp.other_binary24;

import android.Manifest;

class PermissionRequestRunnable implements Runnable {
    final DelayedPermissionClickListener clickListener;

    PermissionRequestRunnable(DelayedPermissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // 128 is the request code handed back to the activity's onRequestPermissionsResult.
        clickListener.introActivity.requestPermissions(
            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            128
        );
    }
}
