/*
 * Feeds pushes and tokens into the app's messaging services and notification receiver, then checks
 * the message log, notifications, preferences and what the stub ShopServer received. FCM pushes
 * enter through onMessageReceived on a freshly built MyFirebaseMessagingService. GCM pushes start
 * GCMIntentService, which schedules NotificationJobService; the test then plays the system's part,
 * binding the job service and dealing out work items through a proxy callback. Quiet-hour windows
 * are placed twelve hours from the current hour so outcomes do not depend on when the test runs.
 * Token uploads finish on other threads, so await polls for their results.
 */
package com.quavalio.powerapp.other_binary24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.stub.ShopServer;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FCM and GCM pushes, their tokens, and the notification tap. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The id under which ShopServer records this phone's token and push switch.
     */
    private static final String DEVICE = "5a3c9e0f1b7d2468";
    private Application app;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        app = AppTestSupport.phone();
        AppSession.getInstance().setPackageName(app.getPackageName()); // as IntroActivity sets it
        prefs = new PreferenceStore(app);
    }

    /**
     * A new, created service for each push; onStartCommand is not run.
     */
    private MyFirebaseMessagingService fcmService() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private void fcm(String from, String type, String message) {
        Bundle b = new Bundle();
        b.putString("from", from);
        b.putString("type", type);
        b.putString("message", message);
        b.putString("key", "77|makepowerapp");
        b.putString("load_url", "shop.example/event");
        fcmService().onMessageReceived(new RemoteMessage(b));
    }

    /**
     * A push that passes the filter: the app's own sender id and type powerapp.
     */
    private void push(String message) {
        fcm(AppConfig.gcmSenderId, "powerapp", message);
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Returns the first notification's text, then cancels all, so each call sees only what was
     * posted since the last; null when nothing was shown.
     */
    private String shownText() {
        List<Notification> all = shown();
        app.getSystemService(NotificationManager.class).cancelAll();
        return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Opens a new connection per call and leaves it and the cursor open; the count covers every
     * row written in the test so far.
     */
    private Cursor stored() {
        MessageLogDb db = new MessageLogDb(app);
        db.open();
        return db.selectAll();
    }

    /**
     * Polls up to 400 times at 25 ms, about ten seconds, then asserts, so a condition never met
     * fails instead of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(25);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Create then onStartCommand with flags 0 and start id 1, as one system start would.
     */
    private Service start(Class<? extends Service> type, Intent intent) {
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** A window whose start is after its end crosses midnight: it holds every minute but half an hour 12 h away. */
    private void crossingMidnightWindow() {
        // At 14:xx away is 2, giving 02:30 to 02:00: every minute but 02:00 to 02:29 is muted, so
        // 14:xx falls inside.
        int away = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        prefs.saveString("PREF_MANAGER_START_VALUE", String.format("%02d:30", away));
        prefs.saveString("PREF_MANAGER_END_VALUE", String.format("%02d:00", away));
    }

    @Test
    public void fcmPushIsStoredAndShown() {
        push("Sale+today");
        Cursor c = stored();
        assertTrue(c.moveToFirst());
        assertEquals("Sale today http://shop.example/event", c.getString(c.getColumnIndex("msg")) + " " + c.getString(c.getColumnIndex("loadurl")));
        assertEquals("Sale today", shownText());
    }

    @Test
    public void fcmDropsOtherSendersAndTypes() {
        // One each of a foreign sender, a foreign type and no type at all; none is stored or
        // shown.
        fcm("999999", "powerapp", "a");
        fcm(AppConfig.gcmSenderId, "other", "b");
        fcm(AppConfig.gcmSenderId, null, "c");
        assertEquals(0, stored().getCount());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void fcmPushOffAndQuietHours() {
        // Push off mutes the notification, yet the message is still stored, as the count of 5 at
        // the end shows.
        prefs.saveString("PREF_ALIM_VALUE", "N");
        push("off");
        assertNull(shownText());
        prefs.saveString("PREF_ALIM_VALUE", "Y");
        prefs.saveString("PREF_MANAGER_START_VALUE", "00:00"); // a window holding every minute of the day
        prefs.saveString("PREF_MANAGER_END_VALUE", "23:59");
        push("inside");
        assertNull(shownText());
        prefs.saveString("PREF_MANAGER_VALUE", "N"); // quiet hours switched off: the window is ignored
        push("ignored");
        assertEquals("ignored", shownText());
        prefs.saveString("PREF_MANAGER_VALUE", "Y");
        // A half-hour window twelve hours away: at 14:xx it is 02:00 to 02:30, so now falls
        // outside and the push is shown.
        int away = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        prefs.saveString("PREF_MANAGER_START_VALUE", String.format("%02d:00", away));
        prefs.saveString("PREF_MANAGER_END_VALUE", String.format("%02d:30", away));
        push("outside");
        assertEquals("outside", shownText());
        crossingMidnightWindow();
        push("crossing");
        assertNull(shownText());
        assertEquals(5, stored().getCount()); // muted pushes are stored all the same
    }

    @Test
    public void fcmTokenIsStoredAndUploadedOnceChanged() throws Exception {
        prefs.saveString("PREF_ALIM_VALUE", "Y");
        // What gets stored is the token FirebaseInstanceId returns for the sender id, as the next
        // assertion compares.
        fcmService().onNewToken("refreshed");
        String token = FirebaseInstanceId.getInstance().getToken(AppConfig.gcmSenderId, "FCM");
        assertEquals(token, prefs.getString("PREF_TOKEN_VALUE", null));
        // The previous token starts empty, so it differs from the current one and the registration
        // service uploads it.
        assertEquals("", prefs.getString("PREF_TOKEN_VALUE_PREV", null));
        start(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class));
        await(() -> token.equals(ShopServer.deviceTokens.get(DEVICE))); // uuid read back with the 26-byte key
        // Uploaded with push switch Y, as set above.
        assertEquals("Y", ShopServer.tokens.get(token));
        // After upload the previous token equals the current one, which is what keeps the second
        // start from sending again.
        assertEquals(token, prefs.getString("PREF_TOKEN_VALUE_PREV", null));
        Service again = start(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class));
        await(() -> shadowOf(again).isStoppedBySelf());
        // A short wait for any late upload before the calls are counted.
        Thread.sleep(200);
        assertEquals(1, ShopServer.calls.stream().filter(call -> token.equals(call.get("token"))).count()); // unchanged: not sent again
    }

    /**
     * Builds a new NotificationJobService and calls startJob through its binder interface, the way
     * the system delivers a job.
     */
    private static void startJob(JobParameters params) throws Exception {
        NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
        IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(params);
    }

    @Test
    public void gcmPushRunsThroughTheJobService() throws Exception {
        // A GCM push with its data as extras; foreign differs only in the sender.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", AppConfig.gcmSenderId)
                .putExtra("type", "powerapp").putExtra("message", "gcm").putExtra("key", "88|makepowerapp");
        Intent foreign = new Intent(push).putExtra("from", "999999");
        start(GCMIntentService.class, push);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The job may be scheduled after the start returns, so the test polls for it.
        await(() -> scheduler.getPendingJob(NotificationJobService.JOB_ID) != null);
        JobInfo job = scheduler.getPendingJob(NotificationJobService.JOB_ID);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        // the system binds the job service and hands it the work, one item at a time
        ArrayDeque<JobWorkItem> work = new ArrayDeque<>();
        work.add(new JobWorkItem(foreign));
        work.add(new JobWorkItem(push));
        // Plays the system's job callback: dequeueWork hands out queued items in order and then
        // null, boolean calls answer true, and all others return null.
        IJobCallback system = (IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[] {IJobCallback.class},
                (p, m, a) -> m.getName().equals("dequeueWork") ? work.poll() : m.getReturnType() == boolean.class ? true : null);
        // IJobCallback.Stub.asInterface asks queryLocalInterface first, so the job service gets
        // the proxy directly with no IPC.
        Binder callback = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return system;
            }
        };
        // The parameters carry the scheduled job's id and extras and the binder above; the
        // remaining constructor arguments are left null or false.
        JobParameters params = new JobParameters(callback, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        startJob(params);
        AppTestSupport.settle(1000);
        Cursor c = stored();
        // The foreign item is dropped and only the push is stored, with its key and a badge of
        // one.
        assertTrue(c.moveToFirst() && c.getCount() == 1);
        assertEquals("88|makepowerapp", c.getString(c.getColumnIndex("key")));
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
        assertEquals("gcm", shownText());
        // Now inside a crossing window: the next push is stored but not shown.
        crossingMidnightWindow();
        work.add(new JobWorkItem(push));
        startJob(params); // the next job, in a new service as the system binds one
        AppTestSupport.settle(1000);
        assertEquals(2, stored().getCount());
        assertNull(shownText());
    }

    @Test
    public void gcmRegistrationStoresAndUploadsToken() throws Exception {
        prefs.saveString("PREF_ALIM_VALUE", "Y");
        // A REGISTRATION intent carries the new GCM id; the service stores it and uploads it with
        // the push switch.
        start(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-1"));
        await(() -> "gcm-1".equals(ShopServer.deviceTokens.get(DEVICE))); // uuid read back with the 32-byte key
        assertEquals("Y", ShopServer.pushOn.get(DEVICE));
        assertEquals("gcm-1", prefs.getString("PREF_TOKEN_VALUE", null));
    }

    @Test
    public void notificationTapLowersBadgeAndOpensHistoryOrIntro() {
        push("tap me");
        // The intent saved behind the notification's tap, handed straight to the receiver.
        Intent tap = shadowOf(shown().get(0).contentIntent).getSavedIntent();
        // Badge 2 so each tap can be seen lowering it by one.
        prefs.saveInt("PREF_BADGE_COUNT", 2);
        new NotificationReceiver().onReceive(app, tap); // app in front
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", -1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PushHistoryActivity.class.getName(), next.getComponent().getClassName());
        // An empty process list makes the receiver treat the app as not running, so it starts
        // IntroActivity with direct_link Y.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        new NotificationReceiver().onReceive(app, tap); // app not running
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Y", next.getStringExtra("direct_link"));
        // The third tap lowers 1 to 0.
        new NotificationReceiver().onReceive(app, tap);
        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1)); // never below zero
    }
}
