/*
 * Requests benefit text for a list of push keys in the background behind a progress dialog, and
 * builds a map from key to text. fetchBenefitInfo joins the keys into one rkey field, posts it,
 * and reads the data object one key at a time. When it finishes, onInfoLoaded dismisses the dialog
 * and notifies the handler given to setResultHandler.
 */
package com.quavalio.powerapp.other_binary24.coupon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.quavalio.powerapp.other_binary24.PushHistoryActivity;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.CustomProgressDialog;
import com.quavalio.powerapp.other_binary24.util.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the benefit text for each push key, then sends what 0 with the database id to the
 * handler.
 */
public class PushHistoryInfoTask extends AsyncTask<Void, Void, HashMap<String, String>> {

    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * When true, the request also carries success=true; when false, the field is left out
     * altogether.
     */
    private boolean withSuccess;
    private ArrayList<String> pushKeys;

    private PushHistoryActivity.ReadCheckHandler resultHandler;
    private int databaseId;

    private String apiUrl = "http://legacy-api.example/API/info.html";
    /**
     * Stays null when there are no keys, so onPostExecute then receives null rather than an empty
     * map.
     */
    private HashMap<String, String> benefitMap = null;

    public PushHistoryInfoTask(Context context, ArrayList<String> records, boolean isSuccess) {
        this.context = context;
        this.withSuccess = isSuccess;
        this.pushKeys = records;
    }

    /**
     * Call before execute so the finished task has somewhere to report; without it no message is
     * sent.
     */
    public void setResultHandler(PushHistoryActivity.ReadCheckHandler resultHandler, int databaseId) {
        this.resultHandler = resultHandler;
        this.databaseId = databaseId;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog.showProgress(context, "", "", true, false, null);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        onInfoLoaded(result);
    }

    /**
     * The message carries only what 0 and arg1 as the database id, never the map, and is sent
     * whatever the result.
     */
    protected void onInfoLoaded(HashMap<String, String> result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (resultHandler != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = databaseId;
            resultHandler.sendMessage(msg);
        }
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        return fetchBenefitInfo(params);
    }

    protected HashMap<String, String> fetchBenefitInfo(Void... params) {
        String searchKey = "";

        // An empty key list skips the request entirely.
        if (pushKeys.size() > 0) {
            for (int i = 0; i < pushKeys.size(); i++) {
                searchKey += "|" + pushKeys.get(i);
            }

            // Drops the leading separator: keys k1 and k2 build "|k1|k2" and leave "k1|k2"; a
            // single empty key leaves "|" unchanged because its length is 1.
            if (searchKey.length() > 1) {
                searchKey = searchKey.substring(1);
            }

            HttpHelper httpHelper = new HttpHelper();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("admin_id", AppConfig.shopId));
            nameValuePairs.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT"));
            nameValuePairs.add(new BasicNameValuePair("ddk", AppUtils.getHashedDeviceId(context)));
            if (withSuccess) {
                nameValuePairs.add(new BasicNameValuePair("success", String.valueOf(withSuccess)));
            }

            try {
                nameValuePairs.add(new BasicNameValuePair("rkey", searchKey));

                // Only "v2" switches to the https endpoint; any other version keeps the legacy
                // URL.
                String ver = AppConfig.getInstance().getSettings().get(AppConfig.versionKey);
                if (ver != null && ver.equals("v2")) {
                    apiUrl = "https://api-v2.example/API/info.html";
                }

                AppUtils.log(AppUtils.LogLevel.ERROR, "rkey : " + searchKey);

                String responseData = httpHelper.sendRequest(apiUrl, 2, nameValuePairs);

                AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + responseData);

                JSONObject recvData = new JSONObject(responseData);

                boolean isSuccess = recvData.getBoolean("result");

                // Created before the result check, so a false result yields an empty map rather
                // than null.
                benefitMap = new HashMap<>();

                if (isSuccess) {
                    JSONObject jsonObject = recvData.getJSONObject("data");
                    if (jsonObject.length() > 0) {
                        for (int i = 0; i < pushKeys.size(); i++) {
                            // getString throws when the data object lacks a key, which ends the
                            // loop in the catch below and keeps the entries added so far.
                            String benefit = jsonObject.getString(pushKeys.get(i));
                            // A JSON null comes back from getString as the text "null", so
                            // {"k1":"10% off","k2":null} maps k1 to "10% off" and k2 to ""; a
                            // literal "null" string is blanked too.
                            if (benefit.equals("null")) {
                                benefit = "";
                            }
                            benefitMap.put(pushKeys.get(i), benefit);
                        }
                    }
                }

            } catch (JSONException e) {
                // After a parse failure benefitMap is returned as it stood: null if the failure
                // came before it was created, otherwise partly or fully filled.
                e.printStackTrace();
            }
        }
        return benefitMap;
    }
}
