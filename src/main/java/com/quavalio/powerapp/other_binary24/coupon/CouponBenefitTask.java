/*
 * Asks the server in the background whether this device has a benefit code to receive, showing a
 * progress dialog while it runs. onPreExecute shows the dialog, doInBackground calls
 * requestBenefit on the worker thread, and onPostExecute hands the result to onRequestDone, which
 * dismisses it. The Boolean and getCouponCode together carry the answer: true means the server
 * reported success or sent no code, false with a code carries the down_benefit value, and false
 * with a null code means no usable reply.
 */
package com.quavalio.powerapp.other_binary24.coupon;

import android.content.Context;
import android.os.AsyncTask;

import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.CustomProgressDialog;
import com.quavalio.powerapp.other_binary24.util.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponBenefitTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private CustomProgressDialog progressDialog;
    private String apiUrl = "http://legacy-api.example/API/push.html";
    /**
     * Sent to the server as the success form field, as the text true or false.
     */
    private boolean success;
    /**
     * Stays null unless the reply had a true result; read it only after the task has finished.
     */
    private String couponCode = null;

    public CouponBenefitTask(Context context, boolean success) {
        this.context = context;
        this.success = success;
    }

    public String getCouponCode() {
        return couponCode;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog.showProgress(context, "", "", true, false, null);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRequestDone(result);
    }

    /**
     * Subclasses override this to act on the result; an override must still dismiss the dialog, or
     * it stays on screen.
     */
    protected void onRequestDone(Boolean result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return requestBenefit(params);
    }

    protected Boolean requestBenefit(Void... params) {
        HttpHelper httpHelper = new HttpHelper();
        boolean isSuccess = false;

        // Only "v2" switches to the https endpoint; any other value, or no settings yet (a failed
        // settings load), keeps the legacy URL.
        String ver = AppConfig.getInstance().getSettings() == null ? null : AppConfig.getInstance().getSettings().get(AppConfig.versionKey);
        if (ver != null && ver.equals("v2")) {
            apiUrl = "https://api-v2.example/API/push.html";
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "API URL : " + apiUrl);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("admin_id", AppConfig.shopId));
        nameValuePairs.add(new BasicNameValuePair("ddk", AppUtils.getHashedDeviceId(context)));
        nameValuePairs.add(new BasicNameValuePair("success", String.valueOf(success)));

        // A null response skips parsing entirely and leaves the result false.
        String responseData = httpHelper.sendRequest(apiUrl, 2, nameValuePairs);

        AppUtils.log(AppUtils.LogLevel.ERROR, "Response Data : " + responseData);

        if (responseData != null) {
            try {
                JSONObject recvData = new JSONObject(responseData);

                // Boolean.valueOf accepts only the text true in any case; any other value leaves
                // isSuccess false and couponCode null.
                if (Boolean.valueOf(recvData.getString("result"))) {
                    JSONObject jData = recvData.getJSONObject("data");
                    isSuccess = jData.getBoolean("success");
                    if (isSuccess) {
                        couponCode = "";
                    } else {
                        couponCode = jData.getString("down_benefit");
                    }
                    // Worked: data {"success":false,"down_benefit":""} sets couponCode to "" and
                    // this turns isSuccess back to true; with "X1" instead, the task returns false
                    // and getCouponCode gives "X1".
                    if (couponCode == null || couponCode.length() == 0) {
                        isSuccess = true;
                    }

                    AppUtils.log(AppUtils.LogLevel.ERROR, "CouponCode : " + couponCode);
                }
            } catch (JSONException e) {
                //JSON 파싱에 실패하면 상태 값을 실패로 돌린다.
                e.printStackTrace();
            }
        }

        return isSuccess;
    }
}
