package com.quavalio.powerapp.other_binary24.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PushShareTask extends AsyncTask<Void, Void, Void> {

    public PushShareTask(String rKey, int shareType) {

        if (rKey.contains("|")) {
            rKey = rKey.substring(0, rKey.indexOf("|"));
        }

        this.recordKey = rKey;

        if (shareType == 0)
            this.scrapType = "KA";
        else if (shareType == 1)
            this.scrapType = "KS";
        else if (shareType == 2)
            this.scrapType = "FB";
        else if (shareType == 3)
            this.scrapType = "TW";
        else
            this.scrapType = "IN";
    }

    private String recordKey;
    private String scrapType;

    @Override
    protected Void doInBackground(Void... params) {
        return sendPushShare(params);
    }

    protected Void sendPushShare(Void... arg0) {
        String scrapUrl = null;
        String version = "";
        version = AppConfig.getInstance().getSettings().get(AppConfig.versionKey);

        if (version != null && version.equals("v2"))
            scrapUrl = "https://shop-api.example/API/app_scrap.html";
        else
            scrapUrl = "http://legacy-api.example/API/app_scrap.html";
        HttpHelper httpHelper = new HttpHelper();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("admin_id", AppConfig.shopId));
        params.add(new BasicNameValuePair("type", "PUSH_SHARE_SNS"));
        params.add(new BasicNameValuePair("rkey", recordKey));
        params.add(new BasicNameValuePair("scrap_type", scrapType));
        try {
            String httpResponse = httpHelper.sendRequest(scrapUrl, 2, params);

            if (httpResponse != null) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + httpResponse);
                JSONObject jsonResponse = new JSONObject(httpResponse);
                boolean result = jsonResponse.getBoolean("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
