package com.quavalio.powerapp.other_binary24.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
    private boolean utf8Encoding = false;

    public String sendRequest(String baseUrl, int method, List<NameValuePair> listParams) {
        String response = null;
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        try {
            HttpParams httpParameters = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000); // socket time out value of a HTTP connection.
            HttpResponse httpResponse = null;

            if (method == 2) {
                HttpPost requestPost = new HttpPost(baseUrl);
                if (listParams != null) {
                    if (utf8Encoding) {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams, "utf-8");
                        requestPost.setEntity(entity);
                    } else {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams);
                        requestPost.setEntity(entity);
                    }
                }
                httpResponse = mHttpClient.execute(requestPost);
            } else if (method == 1) {
                if (listParams != null) {
                    baseUrl = baseUrl + "?" +  URLEncodedUtils.format(listParams, "utf-8");
                }

                HttpGet httpGet = new HttpGet(baseUrl);
                httpResponse = mHttpClient.execute(httpGet);
            }

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                // retrieve server response as text
                response = EntityUtils.toString(httpEntity);
            }

            return response;

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }

        return response;
    }
}
