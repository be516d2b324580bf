/*
 * Loads the app's settings from the server, then refreshes the coupon code and optionally shows
 * the intro image. doInBackground runs fetchSettings on a worker thread. fetchSettings posts the
 * shop id, parses the JSON reply into one map stored in AppConfig, and evicts the cached intro
 * image when the update date changed. onPostExecute passes the load result to handleResult. That
 * starts CouponBenefitTask, whose completion calls onBenefitChecked to write the coupon code into
 * the same settings map, notify the listener and display the intro image. setResultListener must
 * be called before execute for the listener to be told.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavalio.powerapp.other_binary24.coupon.CouponBenefitTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버에서 앱 설정 정보를 로드하는 비동기 태스크이다.
 * 설정 API를 호출하여 앱 설정을 JSON으로 수신하고, 이를 AppConfig에 저장한다.
 * 이후 쿠폰 코드를 갱신하고, 필요하면 인트로 이미지를 표시한다.
 */
public class SettingsLoadTask extends AsyncTask {
    private CustomProgressDialog progressDialog;
    /**
     * Every settings request goes to this one fixed endpoint.
     */
    private final String settingsUrl = "https://app-service.example/API/app_info.html";
    private Activity activity;
    private com.quavalio.powerapp.other_binary24.VersionCheckListener resultListener;
    private boolean showImage;
    private ImageView imageView;
    /**
     * Written by fetchSettings on the worker thread and read in onBenefitChecked after the task
     * completes. The listener receives this value, not the coupon result.
     */
    private boolean settingsLoaded;

    /**
     * Runs on a worker thread.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The AsyncTask params are ignored, so execute's arguments have no effect.
        return this.fetchSettings();
    }

    @Override
    protected void onPostExecute(Object object) {
        this.handleResult((Boolean)object);
    }

    public SettingsLoadTask(Activity activity, ImageView imageView, boolean startingScreen) {
        this.activity = activity;
        this.showImage = startingScreen;
        this.imageView = imageView;
    }

    @Override
    protected void onPreExecute() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when a response arrives, its "result" reads as true and the settings are
     * stored. A JSONException (e.g. a required key missing) counts as a failed load.
     */
    protected Boolean fetchSettings(String ... params) {
        // Reset at the start so a reused instance never reports a previous run's success.
        this.settingsLoaded = false;
        HttpHelper httpHelper = new HttpHelper();
        AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<" + this.settingsUrl);
        List<NameValuePair> settingParams = new ArrayList<NameValuePair>();
        settingParams.add(new BasicNameValuePair("admin_id", AppConfig.shopId));
        settingParams.add(new BasicNameValuePair("type", "GET_SETTING_DATA"));
        // The request carries only admin_id and a fixed type value.
        String infoResponse = httpHelper.sendRequest(this.settingsUrl, 2, settingParams);
        AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> member <<<<<<" + infoResponse);
        if (infoResponse != null) {
            try {
                AppConfig appConfig = AppConfig.getInstance();
                JSONObject responseJson = new JSONObject(infoResponse);
                // Boolean.valueOf is true only for "true", ignoring case, and false for any other
                // text. Settings below are still stored when result reads false, but the method
                // then returns false.
                this.settingsLoaded = Boolean.valueOf(responseJson.getString("result"));
                JSONObject dataJson = responseJson.getJSONObject("data");
                // getString throws JSONException if a key is absent. The keys read with getString
                // alone are therefore required, and any missing one sends control to the catch
                // that marks the load failed.
                String updateDate = dataJson.getString(AppConfig.updateDateKey);
                // Keys checked with isNull are optional and fall back to the default shown, to
                // null, to "", or to "false" for the share flags.
                String androidVersion = dataJson.isNull(AppConfig.androidVersionKey) ? "1.0.0" : dataJson.getString(AppConfig.androidVersionKey);
                String usePopup = dataJson.getString(AppConfig.usePopupKey);
                String popupLink = !dataJson.isNull(AppConfig.popupLinkKey) ? AppUtils.withHttpScheme(dataJson.getString(AppConfig.popupLinkKey)) : null;
                String popupImage = !dataJson.isNull(AppConfig.popupImageKey) ? dataJson.getString(AppConfig.popupImageKey) : null;
                String shopUrl = AppUtils.withHttpScheme(dataJson.getString("shop_url"));
                if (!shopUrl.endsWith("/")) {
                    shopUrl = shopUrl + "/";
                }
                String couponCode = !dataJson.isNull(AppConfig.couponCodeKey) ? dataJson.getString(AppConfig.couponCodeKey) : null;
                String kakaoJsKey = !dataJson.isNull(AppConfig.kakaoJsKeyName) ? dataJson.getString(AppConfig.kakaoJsKeyName) : "";
                String useShareFb = !dataJson.isNull(AppConfig.useShareFbKey) ? dataJson.getString(AppConfig.useShareFbKey) : "false";
                String useShareTw = !dataJson.isNull(AppConfig.useShareTwKey) ? dataJson.getString(AppConfig.useShareTwKey) : "false";
                String useShareKa = !dataJson.isNull(AppConfig.useShareKaKey) ? dataJson.getString(AppConfig.useShareKaKey) : "false";
                String useShareKs = !dataJson.isNull(AppConfig.useShareKsKey) ? dataJson.getString(AppConfig.useShareKsKey) : "false";
                String useShareIn = !dataJson.isNull(AppConfig.useShareInKey) ? dataJson.getString(AppConfig.useShareInKey) : "false";
                String version = !dataJson.isNull(AppConfig.versionKey) ? dataJson.getString(AppConfig.versionKey) : "";
                String shopName = dataJson.getString(AppConfig.shopNameKey);
                String server = dataJson.getString(AppConfig.serverKey);
                String introIos = dataJson.getString(AppConfig.introIosKey);
                HashMap<String, String> settingsMap = new HashMap<String, String>();
                settingsMap.put(AppConfig.updateDateKey, updateDate);
                settingsMap.put(AppConfig.androidVersionKey, androidVersion);
                settingsMap.put(AppConfig.usePopupKey, usePopup);
                settingsMap.put(AppConfig.popupImageKey, popupImage);
                settingsMap.put(AppConfig.popupLinkKey, popupLink);
                settingsMap.put(AppConfig.shopUrlKey, shopUrl);
                settingsMap.put(AppConfig.shopNameKey, shopName);
                settingsMap.put(AppConfig.serverKey, server);
                settingsMap.put(AppConfig.introIosKey, introIos);
                settingsMap.put(AppConfig.couponCodeKey, couponCode);
                settingsMap.put(AppConfig.kakaoJsKeyName, kakaoJsKey);

                settingsMap.put(AppConfig.useShareFbKey, useShareFb);
                settingsMap.put(AppConfig.useShareTwKey, useShareTw);
                settingsMap.put(AppConfig.useShareKaKey, useShareKa);
                settingsMap.put(AppConfig.useShareKsKey, useShareKs);
                settingsMap.put(AppConfig.useShareInKey, useShareIn);
                settingsMap.put(AppConfig.versionKey, version);

                // Replaces the whole settings map, so any key left out here is no longer available
                // from AppConfig.
                appConfig.setSettings(settingsMap);
                PreferenceStore prefs = new PreferenceStore(this.activity);
                try {
                    // 설정이 갱신되었으면 캐시된 인트로 이미지를 지운다
                    if (!prefs.getString("PREF_UPDATE", "").equals(updateDate)) {
                        // Example: a shop id of "other_abc" yields the image folder "abc".
                        String shopCode = AppConfig.shopId.replace("other_", "");
                        String introImageUrl = "";

                        if(version != null) {
                            if(version.equals("v2")) {
                                introImageUrl =  "https://app-service.example/shopimages/" + shopCode + "/app_intro_android.png";
                            }
                            else{
                                introImageUrl =  "http://legacy-service.example/shopimages/" + shopCode + "/app_intro_android.png";
                            }
                        }

                        if (!introImageUrl.isEmpty()) {
                            // Evicting from both the memory and disk caches makes the next display
                            // of the same URL in onBenefitChecked fetch a fresh image.
                            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(introImageUrl, ImageLoader.getInstance().getMemoryCache());
                            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(introImageUrl, ImageLoader.getInstance().getDiskCache());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                // Also undoes a true already read from "result" when a later required key is
                // missing.
                this.settingsLoaded = false;
            }
        } else {
            this.settingsLoaded = false;
        }
        // The Boolean is unboxed by onPostExecute's cast, so this path always returns true or
        // false, never null.
        return this.settingsLoaded;
    }

    protected void handleResult(Boolean result) {
        if (this.progressDialog != null) {
            // Runs on the UI thread before the coupon check starts.
            this.progressDialog.dismiss();
        }
        // The rest runs when the coupon task is done, so the UI thread does not wait for it.
        new CouponBenefitTask(this.activity, false) {
            @Override
            protected void onRequestDone(Boolean benefitResult) {
                super.onRequestDone(benefitResult);
                // onRequestDone runs when the coupon task finishes, so onBenefitChecked always
                // runs after both the settings load and the coupon check.
                onBenefitChecked(this, benefitResult.booleanValue());
            }
        }.execute(new Void[0]);
    }

    private void onBenefitChecked(CouponBenefitTask benefitTask, boolean benefitResult) {
        // A false benefit result takes the code from the task, and a true one stores an empty
        // code. A null code is turned into "" on the next line.
        String couponCode = !benefitResult ? benefitTask.getCouponCode() : "";
        String safeCouponCode = couponCode == null ? "" : couponCode;
        HashMap<String, String> settings = AppConfig.getInstance().getSettings();
        // No settings yet when the load failed; the listener then retries.
        if (settings != null) {
            settings.put(AppConfig.couponCodeKey, safeCouponCode);
            // getSettings returns the map that is then passed back to setSettings, so the coupon
            // code is added to the settings fetchSettings stored.
            AppConfig.getInstance().setSettings(settings);
        }
        if (this.resultListener != null) {
            // Runs whether or not settings exist, so the listener is always told the load result.
            this.resultListener.onVersionChecked(this.settingsLoaded);
        }
        if (this.showImage && settings != null) {
            // RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT downsamples by whole
            // factors to fit the view. Together they limit the memory used by the full-screen
            // intro image.
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
            String shopCode = AppConfig.shopId.replace("other_", "");
            String version = settings.get(AppConfig.versionKey);
            // The same version rule as the cache eviction applies, so the URL shown here matches
            // the one evicted after an update. A null version shows no image.
            if(version != null){
                if(version.equals("v2")) {
                    ImageLoader.getInstance().displayImage("https://app-service.example/shopimages/" + shopCode + "/app_intro_android.png", this.imageView, displayOptions);
                }
                else{
                    ImageLoader.getInstance().displayImage("http://legacy-service.example/shopimages/" + shopCode + "/app_intro_android.png", this.imageView, displayOptions);
                }
            }
        }
    }

    public void setResultListener(com.quavalio.powerapp.other_binary24.VersionCheckListener versionCheckListener) {
        this.resultListener = versionCheckListener;
    }
}
