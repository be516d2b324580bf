/*
 * Represents one row of the push history list, filled field by field through setters. Several
 * getters read the same field under different names: getTargetSeq returns id, getPushKey and
 * getUrl return key, getEventKey and getCouponCode return description, getLink and getLoadUrl
 * return loadUrl, and getCouponReceived returns checkYn.
 */
package com.quavalio.powerapp.other_binary24.db;

/**
 * 푸쉬 내역 리스트의 한 줄.
 */
public class PushItem {
    private int id;
    private String key;
    private String rkey;
    private String description; // 서버가 주는 이 푸쉬의 혜택
    private String checkYn;
    private String regDate;
    private String loadUrl;
    private String message;
    private String title;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    /**
     * This flag is separate from checkYn; setChecked leaves checkYn unchanged.
     */
    private boolean checked;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getTargetSeq() { return id; }

    public String getPushKey() { return key; }
    public String getUrl() { return key; }
    public void setKey(String key) { this.key = key; }

    public void setRkey(String rkey) { this.rkey = rkey; }

    public String getEventKey() { return description; }
    public String getCouponCode() { return description; }
    /**
     * The result is derived from description. "1" when description is non-null and non-empty (for
     * example "COUPON7"); "0" when it is null or "".
     */
    public String getCouponCount() { return description != null && description.length() > 0 ? "1" : "0"; }
    public void setDescription(String description) { this.description = description; }

    public String getCouponReceived() { return checkYn; }
    public void setCheckYn(String checkYn) { this.checkYn = checkYn; }

    public String getDate() { return regDate; }
    public void setRegDate(String regDate) { this.regDate = regDate; }

    public String getLink() { return loadUrl; }
    public String getLoadUrl() { return loadUrl; }
    public void setLoadUrl(String loadUrl) { this.loadUrl = loadUrl; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }

    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    /**
     * These five methods return constants whatever the setters were given: an empty string, 0 or
     * false.
     */
    public String getShared() { return ""; }
    public String getType() { return ""; }
    public int getLocationIdx() { return 0; }
    public boolean isLoginRequired() { return false; }
    public boolean isLoggedIn() { return false; }
}
