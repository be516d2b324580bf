package com.quavalio.powerapp.other_binary24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.quavalio.powerapp.other_binary24.stub.ShopServer;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the shop's servers' stand-in, a phone's Android ID, and running the app's work out. */
final class AppTestSupport {
    static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private AppTestSupport() {
    }

    /** Starts (once) and clears the servers' stand-in; gives the phone an Android ID, as a device has. */
    static Application phone() {
        ShopServer.start();
        ShopServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c9e0f1b7d2468");
        return app;
    }

    /** Runs the main looper, delayed posts (up to maxMillis ahead) and AsyncTasks until nothing is left. */
    static void settle(long maxMillis) {
        long end = SystemClock.uptimeMillis() + maxMillis;
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0, quiet = 0; round < 400 && quiet < 20; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (!next.isZero() && next.toMillis() <= end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, next.toMillis() - SystemClock.uptimeMillis())));
                busy = true;
            }
            if (!busy) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            quiet = busy || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ? 0 : quiet + 1;
        }
    }

    static void settle() {
        settle(10000);
    }

    /** The intro with both permissions granted, as after the user allowed them: it starts the main screen. */
    static Intent launch(Intent launchIntent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launchIntent).setup().get();
        Intent main = shadowOf(app).getNextStartedActivity();
        while (main != null && !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
            main = shadowOf(app).getNextStartedActivity();
        }
        return main;
    }

    /** The main screen started as the intro starts it, with push consent already given (unless asked), settled. */
    static MainActivity openMain(Intent launchIntent, boolean consentGiven) {
        Application app = RuntimeEnvironment.getApplication();
        if (consentGiven) {
            new PreferenceStore(app).saveBoolean("PREF_AGREE_DIALOG", true);
        }
        Intent main = launch(launchIntent);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle();
        return activity;
    }

    static int[] granted(int count) {
        int[] results = new int[count];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        return results;
    }
}
