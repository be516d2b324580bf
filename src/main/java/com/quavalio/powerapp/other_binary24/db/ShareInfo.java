/*
 * Holds one message_log row as id, body, title, push key and link. The constructor takes imgurl,
 * regdate and checkYn as well but keeps none of them.
 */
package com.quavalio.powerapp.other_binary24.db;

/**
 * MessageLogDb의 메세지 한 건.
 */
public class ShareInfo {
    public int id;
    public String title;
    public String body;
    public String pushKey;
    public String link;

    public ShareInfo(int id, String msg, String title, String imgurl, String regdate, String key, String loadurl, String checkYn) {
        this.id = id;
        this.body = msg;
        this.title = title;
        this.pushKey = key;
        this.link = loadurl;
    }
}
