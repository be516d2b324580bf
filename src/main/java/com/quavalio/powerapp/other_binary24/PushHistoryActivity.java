/*
 * Shows the stored push-message history as a paged list, with an edit mode for deleting selected
 * messages and with sharing of one message to several services. On create, LoadPushHistoryTask
 * reads every stored key and asks the server for a benefit description per key. Its onPostExecute
 * then calls refreshList, which fills the list from the local database through loadPage. loadPage
 * runs again whenever scrolling reaches the end of the list. The dbHelper and cursor fields are
 * shared by every database method, and each method opens and closes its own helper. actionListener
 * is built in initViews and must exist before refreshList hands it to a new adapter.
 */
package com.quavalio.powerapp.other_binary24;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.quavalio.powerapp.other_binary24.adapter.PushHistoryAdapter;
import com.quavalio.powerapp.other_binary24.db.MessageLogDb;
import com.quavalio.powerapp.other_binary24.db.PushItem;
import com.quavalio.powerapp.other_binary24.util.AppConfig;
import com.quavalio.powerapp.other_binary24.util.AppSession;
import com.quavalio.powerapp.other_binary24.util.AppUtils;
import com.quavalio.powerapp.other_binary24.util.CustomProgressDialog;
import com.quavalio.powerapp.other_binary24.util.FontManager;
import com.quavalio.powerapp.other_binary24.util.HttpHelper;
import com.quavalio.powerapp.other_binary24.util.PreferenceStore;
import com.quavalio.powerapp.other_binary24.util.PushShareTask;
import com.quavalio.powerapp.other_binary24.util.WebViewHolder;

/**
 * 푸쉬 내역 화면 Activity
 */

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class PushHistoryActivity extends Activity implements OnClickListener , AbsListView.OnScrollListener{

    // Set in onCreate and read by LoadPushHistoryTask on its worker thread to compute the hashed
    // device id sent to the server.
    public static Context appContext;

    // db 접근용
    private MessageLogDb dbHelper;
    // Reused by countRows, loadPage and LoadPushHistoryTask; each assigns it and closes it before
    // the next use.
    private Cursor cursor;

    // list 관련

    private ListView listView; // 로딩 리스트

    // Replaced with a fresh adapter over a new items list on every refreshList call, so other code
    // must read this field again rather than keep an old reference.
    PushHistoryAdapter adapter;

    // Index of the last page passed to loadPage; refreshList and onScroll advance it, and a delete
    // or reload resets it to 0.
    private int pageIndex = 0;

    // Total row count from selectAll; compared with items.size() to decide whether another page
    // remains.
    private int totalCount;

    // Last state passed to onScrollStateChanged; onScroll loads more only when this is not idle,
    // so the list being laid out alone never triggers paging.
    private int scrollState;

    // True while loadPage runs, so that onScroll cannot start an overlapping page load.
    private boolean loading = false;

    // Select-all flag; loadPage also applies it to newly loaded rows, so pages fetched after
    // "select all" arrive already checked.
    boolean allChecked = false;

    // Rows currently shown, in database page order; positions here are the positions used by
    // shareItem and ReadCheckHandler.
    ArrayList<PushItem> items;

    // title 부분 버튼들
    private TextView editButton , allCheckButton , deleteButton , completeButton , closeButton; // 편집 , 전체선택 , 삭제 , 완료 , 닫기 버튼

    private CustomProgressDialog loadingDialog;

    // Created after each server response but not read anywhere in this class.
    private HashMap<String,Boolean> checkStates = null;

    // Server descriptions keyed by the part of a stored key before '|'; stays null when the
    // request gets no response, and loadPage then leaves descriptions unset.
    private HashMap<String,String> descriptions = null;

    // Hidden WebView that runs the sharing JavaScript from the bundled share.html page.
    private WebView shareWebView;

    // Subfolder of external storage where ShareImageTask saves downloaded images.
    private final String basePath = "/powerapp";

    /**
     * 액티비티 제일 처음 시작
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initViews needs the inflated layout, applyTypeface needs the buttons that
        // initViews finds, and the task's onPostExecute needs actionListener from initViews.
        setContentView(R.layout.common_activity2);

        AppSession.getInstance().setCurrentActivity(this);

        PushHistoryActivity.appContext = this;

        // Clears the stored badge count and the launcher badge, because the user is now viewing
        // the history.
        resetBadgeCount(this);
        // title 부분 설정
        initViews();

        // 폰트 적용
        applyTypeface();

        // 기존 푸쉬내역들 가져오기
        new LoadPushHistoryTask().execute();
    }

    @Override
    public void onResume() {
        // Marks the shared WebView holder active only while this screen is in the foreground;
        // onPause clears the flag.
        WebViewHolder.getInstance().setActive(true);

        super.onResume();

        if(this != null)
            resetBadgeCount(this);
    }

    @Override
    public void onPause() {
        WebViewHolder.getInstance().setActive(false);

        super.onPause();
    }

    // 초기 설정
    private void initViews(){

        // The activity itself is the scroll listener, which drives paging in onScroll.
        listView = findViewById(R.id.lv_list);
        listView.setOnScrollListener(this);

        shareWebView = findViewById(R.id.share_webview);

        // title 쪽 버튼들
        editButton = findViewById(R.id.pushHistoryActivity_tvEdit);
        editButton.setOnClickListener(this);
        allCheckButton = findViewById(R.id.pushHistoryActivity_tvAllCheck);
        allCheckButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.pushHistoryActivity_tvDelete);
        deleteButton.setOnClickListener(this);
        completeButton = findViewById(R.id.pushHistoryActivity_tvComplete);
        completeButton.setOnClickListener(this);
        closeButton = findViewById(R.id.pushHistoryActivity_tvClose);
        closeButton.setOnClickListener(this);


        // JavaScript must be on because shareItem calls functions defined in share.html through
        // evaluateScript.
        shareWebView.getSettings().setJavaScriptEnabled(true);
        shareWebView.setWebViewClient(new IntentUrlClient(this));
        shareWebView.loadUrl("file:///android_asset/share.html");

        // When the stored notification preference is "N" (also the default if unset), a settings
        // prompt is shown with a click handler; otherwise the prompt is hidden and its handler
        // removed.
        String setting = new PreferenceStore(PushHistoryActivity.this).getString("PREF_ALIM_VALUE", "N");

        if(setting.equals("N")) {
            findViewById(R.id.pushHistoryActivity_notiSettingLayout).setVisibility(View.VISIBLE);

            findViewById(R.id.pushHistoryActivity_ivSetting).setOnClickListener(new SettingButtonListener(this));
        } else {
            findViewById(R.id.pushHistoryActivity_notiSettingLayout).setVisibility(View.GONE);
            findViewById(R.id.pushHistoryActivity_ivSetting).setOnClickListener(null);
        }

        // Must be assigned here, before refreshList creates the first adapter with it.
        actionListener = new PushHistoryShareHandler(this);
    }

    /**
     * dp를 px로 변환
     */
    float dpToPx(float dp){
        // Scales by densityDpi / 160 (the medium density); for example, 10 dp on a 320 dpi screen
        // gives 320 / 160 × 10 = 20 px.
        float px = getResources().getDisplayMetrics().densityDpi / ((float) DisplayMetrics.DENSITY_MEDIUM) * dp;

        return px;
    }

    /**
     * item sharing
     * @param i 공유할 아이템의 위치
     * @param service 0 : 카카오톡, 1 : 카카오스토리, 2 : 페이스북, 3 : 트위터, 그 외 : 인스타그램
     */
    final void shareItem(int i, int service) {
        // Reports the share for this push key in the background before any service-specific work,
        // for every service value.
        new PushShareTask(items.get(i).getPushKey(), service).execute();

        String jsScript = "";

        // text 공유
        String titleText = items.get(i).getTitle() + "\n" + items.get(i).getMessage();
        // Share text is title, newline, message, newline, then the item's link; when the item has
        // no link, the shop URL from the app settings is appended instead.
        String shareText = items.get(i).getTitle() + "\n" + items.get(i).getMessage() + "\n";
        String rawUrl = "";

        // 링크 붙일 링크가 있는지 확인
        if(items.get(i).getLoadUrl() != null && !items.get(i).getLoadUrl().isEmpty()) {
            shareText += items.get(i).getLoadUrl();

            rawUrl = items.get(i).getLoadUrl();
        }
        else { // 없다면 미니샵 주소라도 붙이기
            String shopUrl = AppConfig.getInstance().getSettings().get(AppConfig.shopUrlKey);
            shareText += shopUrl;

            // Concatenating with "" turns a missing shop URL into the text "null" instead of null.
            rawUrl = "" + shopUrl;
        }

        // Service 0 calls sendToImg when the item has an image and sendToText otherwise.
        // URL-encoding leaves only letters, digits, '%', '+' and a few marks, so a successfully
        // encoded text cannot end the quoted JS argument.
        if(service == 0) {
            if(items.get(i).getImageUrl() != null && !items.get(i).getImageUrl().isEmpty()) {

                String encodedShareText = shareText;

                try
                {
                    encodedShareText = URLEncoder.encode(shareText, "UTF-8");
                } catch(Exception e) {}

                // Image URL, width and height go through escapeJsString, so quotes or line breaks
                // in them stay inside the single-quoted JS arguments.
                jsScript = "javascript:sendToImg('" + AppConfig.settings.get(AppConfig.kakaoJsKeyName) + "','" + encodedShareText + "','" +
                        escapeJsString(items.get(i).getImageUrl()) + "','" + escapeJsString(items.get(i).getImageWidth()) + "','" +
                        escapeJsString(items.get(i).getImageHeight()) + "')";
            }
            else {

                String encodedShareText = shareText;

                try
                {
                    encodedShareText = URLEncoder.encode(shareText, "UTF-8");
                } catch(Exception e) {}

                jsScript = "javascript:sendToText('" + AppConfig.settings.get(AppConfig.kakaoJsKeyName) + "','" + encodedShareText + "')";
            }

            AppUtils.evaluateScript(shareWebView, jsScript, resultCallback);
        }
        else if(service == 1) {

            // Service 1 sends the link plus the combined, title-only and message-only texts
            // separately; each is URL-encoded and then escaped for JavaScript.
            String encodedTotalTxt = titleText;
            String encodedMainTxt = items.get(i).getTitle();
            String encodedSubTxt = items.get(i).getMessage();

            try {
                encodedTotalTxt = URLEncoder.encode(encodedTotalTxt, "UTF-8");
                encodedMainTxt = URLEncoder.encode(encodedMainTxt, "UTF-8");
                encodedSubTxt = URLEncoder.encode(encodedSubTxt, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();

                // If encoding fails, all three texts fall back to their raw values, so the call is
                // still made.
                encodedTotalTxt = titleText;
                encodedMainTxt = items.get(i).getTitle();
                encodedSubTxt = items.get(i).getMessage();
            }

            //kakao_story_send
            jsScript = "javascript:send_kakao_story('" + escapeJsString(rawUrl) + "','" + escapeJsString(encodedTotalTxt) + "','" + escapeJsString(encodedMainTxt) + "','" + escapeJsString(encodedSubTxt) + "','" + escapeJsString(items.get(i).getImageUrl()) + "')";

            AppUtils.evaluateScript(shareWebView, jsScript, resultCallback);
        }
        else if(service == 2) {
            try {
                Intent intent = new Intent(PushHistoryActivity.this, AppSession.getInstance().getShareActivityClass());

                // Service 2 opens the in-app share activity on a share page, with the chosen link
                // URL-encoded as the u parameter.
                intent.putExtra("url", "https://www.facebook.com/sharer.php?u=" + URLEncoder.encode(rawUrl, "UTF-8"));
                startActivity(intent);
            } catch(Exception e) {}
        }
        else if(service == 3) {
            try {
                String encodedShareText = shareText;
                String encodedUrl = rawUrl;

                // Service 3 encodes the text and the link once below KitKat and twice from KitKat
                // on. The two are then appended to the text parameter one after the other.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    encodedShareText = URLEncoder.encode(encodedShareText, "UTF-8");
                    encodedUrl = URLEncoder.encode(encodedUrl, "UTF-8");
                }
                else {
                    encodedShareText = URLEncoder.encode(encodedShareText, "UTF-8");
                    encodedShareText = URLEncoder.encode(encodedShareText, "UTF-8");

                    encodedUrl = URLEncoder.encode(encodedUrl, "UTF-8");
                    encodedUrl = URLEncoder.encode(encodedUrl, "UTF-8");
                }

                String twitterShareUrl = "https://www.twitter.com/share?text=" + encodedShareText + encodedUrl;

                Intent intent = new Intent(PushHistoryActivity.this, AppSession.getInstance().getShareActivityClass());

                intent.putExtra("url", twitterShareUrl);

                startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Any other service number downloads the item's image and hands it to the
            // image-sharing app.
            new ShareImageTask().execute(items.get(i).getImageUrl());
        }
    }

    /**
     * 자바스크립트 문자열 리터럴 안에 넣을 값을 이스케이프
     */
    private static String escapeJsString(Object value) {
        // String.valueOf turns null into the text "null", so a missing value is sent as that word
        // rather than failing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                // Backslash and both quote kinds are escaped so the value cannot end the JS string
                // literal; for example it's becomes it\'s.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                // U+2028 and U+2029 are escaped because older JavaScript treats them as line
                // terminators inside string literals.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * typeface를 각각의 텍스트뷰에 적용
     */
    private void applyTypeface(){
        Typeface tf = FontManager.getTypeface(this, FontManager.FontType.TITLE_FONT);

        editButton.setTypeface(tf);
        allCheckButton.setTypeface(tf);
        completeButton.setTypeface(tf);
        deleteButton.setTypeface(tf);
        closeButton.setTypeface(tf);
    }

    /**
     * 뱃지를 리셋한다.
     */
    private void resetBadgeCount(Context context){
        // Stores zero in preferences and pushes zero to the launcher badge, so the saved count and
        // the displayed one stay in sync.
        new PreferenceStore(context).saveInt("PREF_BADGE_COUNT", 0);
        AppUtils.updateBadgeCount(context, 0);
    }

    /**
     * 리스트를 새로고침 한다.
     */
    private void refreshList(int pageIndex){
        // Starts with a new list and a new adapter, so rows from before a delete never mix with
        // the reloaded ones.
        items = new ArrayList<PushItem>();
        adapter = new PushHistoryAdapter(this, items, actionListener);
        adapter.setCloseButton(closeButton);
        listView.setAdapter(adapter);

        // 전체 row 수 계산
        countRows();

        // Uses the parameter, which shadows the field; the follow-up load below advances the field
        // instead.
        loadPage(pageIndex);

        if(items.size() != 0){ // 데이터가 있다면.

            TextView emptyTextView = findViewById(R.id.activityPushHistory_tvEmptyMessage);
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Loads one more page at once when rows remain. For example, with 35 rows and 20 on
            // page 0, the field pageIndex becomes 1 and page 1 is appended.
            if(totalCount > items.size()){
                this.pageIndex++;
                loadPage(this.pageIndex);
            }
        }
        else{ // 데이터가 없다면.

            listView.setVisibility(View.GONE);

            TextView emptyTextView = findViewById(R.id.activityPushHistory_tvEmptyMessage);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    // Appends one database page to items, marks it checked if select-all is on, and attaches the
    // server description matched by the key's prefix. The database helper is opened and closed
    // within the call.
    private void loadPage(int pageIndex){

        loading = true;

        // Page size and ordering come from queryMessages; this method only converts the page index
        // to text.
        dbHelper = new MessageLogDb(this);
        dbHelper.open();
        cursor = null;
        cursor = dbHelper.queryMessages(String.valueOf(pageIndex)); // listview를 페이징 처리함.

        while(cursor.moveToNext()){

            String key = cursor.getString(cursor.getColumnIndex("key"));

            // Description lookup uses the text before the first '|'; for example "abc|123" looks
            // up "abc", and a key without '|' is used whole.
            if(key.contains("|")) {
                String[] parts = key.split("[|]");
                key = parts[0];
            }

            PushItem item = new PushItem();
            item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setCheckYn(cursor.getString(cursor.getColumnIndex("check_yn")));
            if(key != null && descriptions != null)
                item.setDescription(descriptions.get(key));
            // The item keeps the full stored key, while the prefix goes to setRkey.
            item.setKey(cursor.getString(cursor.getColumnIndex("key")));
            item.setLoadUrl(cursor.getString(cursor.getColumnIndex("loadurl")));
            item.setMessage(cursor.getString(cursor.getColumnIndex("msg")));
            item.setRkey(key);
            item.setRegDate(cursor.getString(cursor.getColumnIndex("regdate")));
            item.setChecked(allChecked);
            item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            item.setImageUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
            items.add(item);
        }

        cursor.close();
        dbHelper.close();
        // Notifies the adapter after each page, so the list shows appended rows without a new
        // adapter.
        adapter.notifyDataSetChanged();

        loading = false;
    }

    /**
     * 총 DB row 수를 계산
     */
    private void countRows(){
        dbHelper = new MessageLogDb(this);
        dbHelper.open();
        cursor = null;
        cursor = dbHelper.selectAll();
        totalCount = cursor.getCount();
        cursor.close();
        dbHelper.close();
    }

    // 스크롤 관련

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept so onScroll can ignore scroll callbacks that arrive while the list is idle.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True once the last visible row reaches the end; for example, first 10, visible 8, total
        // 18 gives 10 + 8 >= 18.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        if(!loading && loadMore && scrollState != SCROLL_STATE_IDLE){
            // Stops once every database row is loaded, so the page index never moves past the
            // data.
            if(totalCount > items.size()){
                pageIndex++;
                loadPage(pageIndex);
            }
        }
    }

    /**
     * 편집 모드일 때와 아닐 때 보여지는 title부분의 버튼 분리
     */
    private void setEditMode(boolean isEdit){

        // Normal mode shows edit and close; edit mode shows select-all, delete and complete; the
        // two sets are never visible together.
        int normalModeVisibility = isEdit ? View.GONE : View.VISIBLE;
        int editModeVisibility = isEdit ? View.VISIBLE : View.GONE;

        editButton.setVisibility(normalModeVisibility);
        closeButton.setVisibility(normalModeVisibility);
        allCheckButton.setVisibility(editModeVisibility);
        deleteButton.setVisibility(editModeVisibility);
        completeButton.setVisibility(editModeVisibility);

        adapter.setEditing(isEdit);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        int vId = v.getId();

        if(vId == R.id.pushHistoryActivity_tvEdit){ // 편집 버튼

            // Edit mode is refused with a toast when no rows are loaded, so delete and select-all
            // never act on an empty list.
            if(items == null || items.size() == 0)
                Toast.makeText(this, getResources().getString(R.string.pushHistoryActivity_emptyToastTxt) , Toast.LENGTH_SHORT).show();
            else
                setEditMode(true);
            // edit mode로 변경.
        }
        else if(vId == R.id.pushHistoryActivity_tvAllCheck){ // 전체 선택 버튼

            // Toggles the flag, swaps the icon between the checked and empty square, and applies
            // the new state to every loaded row.
            allChecked = !allChecked;

            if(allChecked) // 모두 체크된 상태로.
                ((TextView)findViewById(R.id.pushHistoryActivity_tvAllCheck)).setText(R.string.fontAwesome_selectedCheckSquare);
            else
                ((TextView)findViewById(R.id.pushHistoryActivity_tvAllCheck)).setText(R.string.fontAwesome_emptySquare);

            for(int i=0;i<items.size();i++)
                items.get(i).setChecked(allChecked);

            adapter.notifyDataSetChanged();
        }
        else if(vId == R.id.pushHistoryActivity_tvDelete){ // 삭제

            // Collects database ids rather than list positions, because the list is rebuilt after
            // deleting.
            List<Integer> selectedItemDBID = new ArrayList<Integer>();

            for(int i=0;i<items.size();i++){
                if(items.get(i).isChecked()){
                    selectedItemDBID.add(items.get(i).getId());
                }
            }

            int count = selectedItemDBID.size();

            if(count == 0){ // 선택된 아이템이 없을때.
                Toast.makeText(this,getResources().getString(R.string.pushHistoryActivity_selectDeleteTxt),Toast.LENGTH_SHORT).show();
            }
            else{

                dbHelper = new MessageLogDb(this);
                dbHelper.open();

                for(int i=0;i<count;i++){
                    int id = selectedItemDBID.get(i);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "" + id);
                    dbHelper.delete(id);
                }

                dbHelper.close();

                // After deleting, the list reloads from page 0, and the count is shown in the
                // toast.
                pageIndex = 0;
                refreshList(pageIndex);

                Toast.makeText(this,count+getResources().getString(R.string.pushHistoryActivity_deleteCompleteTxxt),Toast.LENGTH_SHORT).show();

                // Triggers the complete button's handler, which leaves edit mode and clears the
                // selection.
                completeButton.callOnClick();
            }

        }
        else if(vId == R.id.pushHistoryActivity_tvComplete){ // 편집 완료
            setEditMode(false);

            // Setting the flag to true before the programmatic click makes the select-all toggle
            // flip it to false, which unchecks every row and resets the icon.
            allChecked = true;

            allCheckButton.performClick();

        }
        else if(vId == R.id.pushHistoryActivity_tvClose){ // 닫기 버튼

            finish();
        }
    }

    /**
     * 저장된 푸쉬내역의 혜택 정보를 api를 통해 가져오는 task.
     */
    private class LoadPushHistoryTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            // Dismisses any earlier dialog before showing a new one, so only one progress dialog
            // is open.
            if(loadingDialog != null) loadingDialog.dismiss();
            loadingDialog = CustomProgressDialog.showProgress(PushHistoryActivity.this, "" , "", true, false, null);

            // The cursor is opened on the main thread here and consumed and closed in
            // doInBackground; totalCount is set from it before any page loads.
            dbHelper = new MessageLogDb(PushHistoryActivity.this);
            dbHelper.open();
            cursor = dbHelper.selectAll();

            totalCount = cursor.getCount();
        }

        @Override
        protected Void doInBackground(Void... args) {

            ArrayList<String> rkeys = new ArrayList<String>();

            while(cursor.moveToNext()){
                String key = cursor.getString(cursor.getColumnIndex("key"));

                // Only keys containing '|' contribute their prefix; other keys add an empty entry,
                // which keeps one entry per stored row.
                if(key.contains("|")) {
                    int splitterIndex = key.indexOf("|");
                    key = key.substring(0, splitterIndex);
                }
                else {
                    key = "";
                }

                rkeys.add(key);
            }

            // rkey 값들을 '|'로 연결
            String rkey = "";
            // Joins entries with '|' and drops the leading one; for example "a", "", "b" becomes
            // "|a||b" and then "a||b". A single empty entry leaves "|" as it is, because only
            // texts longer than one character are trimmed.
            for(int i = 0;i < rkeys.size(); i++){
                rkey += "|" + rkeys.get(i);
            }

            if(rkey.length() > 1)
                rkey = rkey.substring(1);

            cursor.close();
            dbHelper.close();

            // The "v2" version setting selects the HTTPS endpoint; any other value, or no value,
            // selects the plain HTTP one.
            String serverUrl = AppConfig.getInstance().getSettings().get(AppConfig.versionKey);

            if(serverUrl != null && serverUrl.equals("v2"))
                serverUrl = "https://api-v2.example/API/app_info.html";
            else
                serverUrl = "http://api.example/API/app_info.html";

            AppUtils.logWithTag(AppUtils.LogLevel.INFO, "pushBenefitTask url", serverUrl);

            HttpHelper httpHelper = new HttpHelper();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("admin_id", AppConfig.shopId));
            params.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT"));
            params.add(new BasicNameValuePair("ddk", AppUtils.getHashedDeviceId(appContext)));

            try
            {
                params.add(new BasicNameValuePair("rkey", rkey));
                AppUtils.log(AppUtils.LogLevel.ERROR, "rkey : "+rkey);
                // Sends the shop id, request type, hashed device id and joined keys; the 2 selects
                // a request mode inside HttpHelper.
                String response = httpHelper.sendRequest(serverUrl, 2, params);

                if(response != null) {

                    AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + response);

                    JSONObject resultJson = new JSONObject(response);

                    boolean isSuccess = resultJson.getBoolean("result");

                    // Fresh maps are created only when a response arrives, so a failed request
                    // leaves the earlier maps in place.
                    checkStates = new HashMap<String, Boolean>();
                    descriptions = new HashMap<String, String>();

                    if (isSuccess) {

                        JSONObject data = resultJson.getJSONObject("data");

                        if (data.length() > 0) {
                            for (int i = 0; i < rkeys.size(); i++) {
                                try
                                {
                                    // Keys missing from the data object throw JSONException and
                                    // are skipped one at a time, so one absent key does not stop
                                    // the rest; the text "null" becomes an empty description.
                                    String message = data.getString(rkeys.get(i));

                                    if(message.equals("null"))
                                        message = "";

                                    descriptions.put(rkeys.get(i), message);
                                } catch(JSONException e) {}
                            }
                        }
                    }
                }

            } catch(JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if(loadingDialog != null) loadingDialog.dismiss();
            // Runs on the main thread after the request finishes, whether or not it succeeded, so
            // the list is always shown.
            pageIndex = 0;
            refreshList(pageIndex);
        }
    }

    // 공유 관련 함수들.

    /**
     * 인스타그램 공유
     */
    private class ShareImageTask extends AsyncTask<String, Void, Void>
    {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the
         * name is ready when the share starts.
         */
        private String file_name;

        @Override
        protected Void doInBackground(String... params)
        {
            // Creates the folder under external storage if needed; the file is named after the
            // current time as yearMonthDay_hourMinuteSecond plus ".jpg".
            String path= Environment.getExternalStorageDirectory().toString() + basePath;

            File dir = new File(path);
            if(!dir.exists())
                dir.mkdirs();

            Date d = new Date();
            String format = "yyyyMMdd_HHmmss";

            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);

            file_name = dateFormat.format(d);

            try
            {
                String url = params[0];
                File fileCacheItem = new File(path+"/"+file_name);
                if (!fileCacheItem.exists())
                {
                }

                fileCacheItem = new File(path+"/"+file_name+".jpg");

                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                // Content length is -1 when the server does not send it, so the buffer then falls
                // back to 8192 bytes; the loop copies in chunks either way.
                int nSize=conn.getContentLength();
                // 길이를 알 수 없는 응답이면 기본 크기 버퍼 사용
                byte[] buf = new byte[nSize > 0 ? nSize : 8192];
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(fileCacheItem);
                int nRead = 0;

                // read returns -1 at end of stream, which ends the copy.
                while ( (nRead=is.read(buf)) > 0)
                    os.write(buf, 0, nRead);
                is.close();
                os.close();
                conn.disconnect();

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Rebuilds the same path from file_name; this runs even when the download threw, in
            // which case the file may be missing or partial.
            String rootPath = Environment.getExternalStorageDirectory().toString() + basePath;
            File file = new File(rootPath+"/"+file_name+".jpg");
            // The media-scan broadcast registers the saved image with the media store before it is
            // shared.
            PushHistoryActivity.this.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            Intent feedIntent = new Intent(android.content.Intent.ACTION_SEND);
            feedIntent.setType("image/*");
            feedIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            feedIntent.setPackage("com.instagram.android");

            boolean isExistApp = false;

            final PackageManager packageManager = getPackageManager();
            // Looks for an activity in the image-sharing app that accepts the send; the first
            // match is targeted explicitly, and without a match the app's store page opens
            // instead.
            List<ResolveInfo> list = packageManager.queryIntentActivities(feedIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for(int i = 0; i < list.size(); i++)
            {
                ResolveInfo app = list.get(i);
                if(app.activityInfo.packageName.startsWith("com.instagram.android")) {
                    ActivityInfo activity = app.activityInfo;
                    feedIntent.setClassName(activity.packageName, activity.name);
                    isExistApp = true;
                    break;
                }
            }

            if(isExistApp)
            {
                PushHistoryActivity.this.startActivity(feedIntent);
            }
            else
            {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android"));
                PushHistoryActivity.this.startActivity(storeIntent);
            }
        }
    }

    // Receives the value returned by each evaluateScript call in shareItem and only logs it.
    private ValueCallback<String> resultCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
            AppUtils.logWithTag(AppUtils.LogLevel.ERROR, "onReceiveValue", s);
        }
    };

    // Passed to each adapter that refreshList creates; built in initViews.
    private PushHistoryAdapter.OnItemActionListener actionListener;

    // Marks one row as read when it receives message 0. arg1 is the database id used for the
    // update, and the list position comes from the constructor, so the two must refer to the same
    // row. arg2 is only logged.
    public class ReadCheckHandler extends Handler
    {
        private int position;

        ReadCheckHandler(int position)
        {
            this.position = position;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 0)
            {
                dbHelper = new MessageLogDb(PushHistoryActivity.this);
                dbHelper.open();

                AppUtils.log(AppUtils.LogLevel.ERROR, "mDatabaseId : " + msg.arg1 + " , Position:" + msg.arg2);

                dbHelper.update(msg.arg1, "Y");
                dbHelper.close();

                // Updates the loaded item too, so the list shows the new read state without
                // reloading from the database.
                items.get(this.position).setCheckYn("Y");

                adapter.notifyDataSetChanged();
            }
        }
    }
}
