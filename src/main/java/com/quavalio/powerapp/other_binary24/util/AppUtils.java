package com.quavalio.powerapp.other_binary24.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.db.ShareInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class AppUtils {

    public enum LogLevel {ERROR, INFO, WARN, DEBUG};

    public static void log(LogLevel level, String message) {
        logWithTag(level, null, message);
    }

    public static void logWithTag(LogLevel level, String tag, String message) {
        // if logging disabled, bail out
        if (!AppConfig.loggingEnabled) {
            return;
        }

        if (tag == null || tag.length() == 0) {
            tag = "ShopClient";
        }

        switch(level) {
            case ERROR:
                Log.e(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            case WARN:
                Log.w(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
        }
    }

    public static String withHttpScheme(String input) {
        if (input != null && input.length() != 0 && !input.startsWith("http://") && !input.startsWith("https://")) {
            return "http://" + input;
        } else {
            return input;
        }
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mbytes
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    public static void updateBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        AppUtils.log(LogLevel.ERROR, "context.getPackageName() : " + context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        AppUtils.log(LogLevel.ERROR, "getLauncherClassName(context) : " + getLauncherClassName(context));

        context.sendBroadcast(intent);
    }

    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info : resolveInfos) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return info.activityInfo.name;
        }
        return null;
    }

    public static void showToast(Context c, String content) {
        Toast toast = Toast.makeText(c, content, Toast.LENGTH_LONG);
        View v = toast.getView();
        // A text toast has no view of its own from Android 11 on.
        TextView toastMessage = v == null ? null : v.findViewById(android.R.id.message);
        if (toastMessage != null) toastMessage.setGravity(Gravity.CENTER);
        toast.show();
    }

    public static String getHashedDeviceId(Context context) {

        String hashed = null;
        String device_id = null;

        device_id = getDeviceId(context);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(device_id.getBytes());

            byte[] mdbyte = md.digest();

            StringBuffer hexstring = new StringBuffer();
            for (int i=0; i<mdbyte.length; i++ ) {
                hexstring.append( Integer.toString( ( mdbyte[i] & 0xFF ) + 0x100, 16 ).substring( 1 ) );
            }

            hashed = hexstring.toString();
        } catch (NoSuchAlgorithmException algoritException) {
            algoritException.printStackTrace();
        }

        log(LogLevel.ERROR, hashed);

        String truncated = null;

        if (hashed.length() == 32) {
            truncated = hashed.substring(10, 22);
        }

        log(LogLevel.ERROR, truncated);

        return truncated;
    }

    public static ShareInfo getLatestMessage(Context context) {
        ShareInfo result = null;

        MessageLogDb messageLogDb = new MessageLogDb(context);
        messageLogDb.open();
        Cursor cursor = messageLogDb.queryMessages(String.valueOf(0));

        if (cursor.moveToNext()) {
            result = new ShareInfo(
                    cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("msg")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("imgurl")),
                    cursor.getString(cursor.getColumnIndex("regdate")),
                    cursor.getString(cursor.getColumnIndex("key")),
                    cursor.getString(cursor.getColumnIndex("loadurl")),
                    cursor.getString(cursor.getColumnIndex("check_yn"))
            );
        }

        cursor.close();
        messageLogDb.close();

        return result;
    }

    /**
     * bitmap 만드는 부분
     * 셋째 값 파라미터 용어는 ImageWidth , ImageHeight ...
     */
    public static Bitmap encodeBarcode(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight)
            throws com.google.zxing.WriterException {
        if (contents == null) {
            return null;
        }

        String charset = guessCharset(contents);
        Map<EncodeHintType, Object> hints = null;
        if (charset != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }

        com.google.zxing.MultiFormatWriter multiFormatWriter = new com.google.zxing.MultiFormatWriter();

        BitMatrix result;
        try {
            result = multiFormatWriter.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        // All are 0, or black, by default
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessCharset(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static void evaluateScript(WebView webView, String script, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, resultCallback);
        } else {
            webView.loadUrl(script);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifi.isConnected() || mobile.isConnected()) isConnected = true;
        }catch(NullPointerException e){
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * 기기에서 Device ID값을 가져와서 리턴 시켜주는 method
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;

        try {
            deviceId = telManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (deviceId == null){
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * 기기에서 Phone Number값을 가져와서 리턴 시켜주는 method
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = null;

        try {
            phoneNumber = telManager.getLine1Number();
            phoneNumber = telManager.getLine1Number();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (phoneNumber == null || phoneNumber.length() == 0)
        {
            phoneNumber = "01011111111";

        } else {
            if (phoneNumber.substring(0, 3).equals("+82")) {
                phoneNumber =  "0" + phoneNumber.substring(3, phoneNumber.length());
            }
        }

        return phoneNumber;
    }

    public static Bitmap downloadBitmap(String url) {
        Bitmap result = null;

        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream in = conn.getInputStream()) {
                result = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static long daysBetween(String startDate, String endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        long diffDays = 0;
        try {
            Date beginDate = sdf.parse(startDate);
            Date endDate2 = sdf.parse(endDate);
            long diff = endDate2.getTime() - beginDate.getTime();   // 밀리세컨드 상태로 결과가 계산됩니다.
            diffDays = diff / (24 * 60 * 60 * 1000);               // 밀리세컨드를 일수로 환산한 부분입니다.
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffDays;
    }

    public static DisplayImageOptions createImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        return options;
    }

    @SuppressLint("NewApi")
    public static boolean checkCameraPermission(Activity act) {
        boolean perMissionChk = false;
        // 마쉬멜로 이상버전 카메라 권한 확인
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            if (act.checkSelfPermission(android.Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
                act.requestPermissions(new String[]{android.Manifest.permission.CAMERA }, 128);
            } else{ perMissionChk = true;    }
        } else {
            perMissionChk = true;
        }
        return perMissionChk;
    }
}
