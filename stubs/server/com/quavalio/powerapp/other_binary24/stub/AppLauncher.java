/*
 * launch alternates a simulated user step with settle, which advances time and starts each queued
 * service and activity, and show, which prints and saves the top screen. The running list is what
 * top reads, and settle adds to it and prunes it.
 */
package com.quavalio.powerapp.other_binary24.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavalio.powerapp.other_binary24.IntroActivity;
import com.quavalio.powerapp.other_binary24.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the phone's launcher and its user, which this machine lacks: with ShopServer (the
 * shop's servers) running, it starts IntroActivity from MAIN/LAUNCHER, allows what the permission
 * screen asks, agrees to the first-run push dialog, starts each activity and service the app starts,
 * lets the app's work run out, and prints each screen (texts, dialogs, toasts, WebView URL) with a
 * PNG under target/screens/. Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private int screens, toasts;

    @Test
    public void launch() throws Exception {
        ShopServer.start();
        // a phone has its own Android ID (Robolectric's is unset)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c9e0f1b7d2468");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, IntroActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        running.add(Robolectric.buildActivity(IntroActivity.class, launcher).setup());
        settle();
        show();
        Activity intro = top();
        View ok = intro.findViewById(R.id.ok_txt);
        if (ok != null && ok.isShown()) {
            System.out.println("user: taps OK on the permission screen");
            ok.performClick();
            settle();
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("user: allows " + Arrays.toString(asked.requestedPermissions));
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            settle();
            show();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View agree = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.btn_agree) : null;
        if (agree != null) {
            System.out.println("user: agrees to push messages");
            agree.performClick();
            settle();
            show();
        }
    }

    private Activity top() {
        return running.get(running.size() - 1).get();
    }

    /** Runs the main looper, delayed posts and background work until nothing is left (bounded), starting what the app starts. */
    private void settle() throws Exception {
        for (int round = 0, quiet = 0; round < 600 && quiet < 30; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (!next.isZero()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000,
                        Math.max(1, next.toMillis() - android.os.SystemClock.uptimeMillis()))));
                busy = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("system: starts service " + service.getComponent().getShortClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
                busy = true;
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() == null || !started.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("system: no app here for " + started);
                    continue;
                }
                if (!running.isEmpty()) show();
                for (ActivityController<? extends Activity> c : running) if (c.get().isFinishing()) c.pause().stop().destroy();
                running.removeIf(c -> c.get().isDestroyed());
                System.out.println("system: starts " + started.getComponent().getShortClassName() + " " + started.getExtras());
                running.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
                busy = true;
            }
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (!busy) Thread.sleep(50);
            quiet = busy || tasks.getActiveCount() > 0 ? 0 : quiet + 1;
        }
    }

    /** Prints the top screen and saves it (and a showing dialog) as PNG. */
    private void show() throws Exception {
        Activity a = top();
        screens++;
        System.out.println("=== screen " + screens + ": " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
        View root = a.getWindow().getDecorView();
        print(root, "  ");
        save(root, screens + "-" + a.getClass().getSimpleName());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("  dialog:");
            print(d.getWindow().getDecorView(), "    ");
            save(d.getWindow().getDecorView(), screens + "-" + a.getClass().getSimpleName() + "-dialog");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(View v, String indent) {
        if (!v.isShown()) return;
        if (v instanceof WebView) System.out.println(indent + "WebView url: " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(indent + "text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
    }

    private void save(View root, String name) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("  saved " + file);
    }
}
