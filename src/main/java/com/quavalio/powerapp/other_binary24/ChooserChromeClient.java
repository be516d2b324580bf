/*
 * Chrome client that shows JavaScript alert and confirm prompts as native dialogs. It answers page
 * file-upload requests with a chooser that combines image pickers and camera apps. The upload
 * callback and the planned photo file are stored on the activity before the chooser starts, and
 * the chooser is launched for result under request code 10001.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ChooserChromeClient extends WebChromeClient {

    final CommonWebView activity;

    ChooserChromeClient(CommonWebView activity) {
        this.activity = activity;
    }

    /**
     * Both overloads ignore the accept type and the capture hint and route to the same image
     * chooser.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        openChooser(filePathCallback);
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        openChooser(filePathCallback);
    }

    private void openChooser(ValueCallback<Uri> filePathCallback) {
        // The callback is only kept on the activity; this method itself never invokes it.
        activity.filePathCallback = filePathCallback;

        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "test");
        // Only the last folder level is created, so the external storage root must already exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The millisecond timestamp keeps file names distinct between calls.
        activity.captureFile = new File(dir, "photo_" + new Date().getTime() + ".jpg");

        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent is built per installed camera activity, each told to write its
        // picture to the capture file, so the chooser lists every camera app separately.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.captureFile));
            cameraIntents.add(cameraIntent);
        }

        // The gallery pick is the chooser's main intent and the camera intents are added as extra
        // initial entries, so with no camera app installed only pickers appear.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        final Intent chooserIntent = Intent.createChooser(galleryIntent, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

        // Request code 10001 identifies this chooser's result when it comes back to the activity.
        activity.startActivityForResult(chooserIntent, 10001);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The dialog is not cancelable, so its only exit is the OK button and its listener;
        // returning true tells WebView the app handles the alert.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new JsAlertConfirmListener(this, result)).setCancelable(false).create().show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Dismissing the dialog without a button cancels the result, so the page's script is not
        // left waiting.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new JsConfirmOkListener(this, result))
                .setNegativeButton(android.R.string.cancel,
                        new JsConfirmCancelListener(this, result))
                .setOnCancelListener(dialog -> result.cancel()).create().show();
        return true;
    }
}
