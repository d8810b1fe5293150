/*
 * A push message record with getters, setters and a toString that prints every field for logging.
 * Numeric fields default to 0 and strings to null until set. AccountTest inserts one through
 * JPushDBUtil with only time, title and content set.
 */
package com.dalnonia.friedrice.umPush;

/**
 * 一条推送消息（存到数据库的一行）
 */
public class JPushInfo {

    /**
     * A plain long; the class fixes no unit for it, and the test stores 1000.
     */
    private long time;
    /**
     * An int flag whose values are not interpreted anywhere in this class.
     */
    private int isMessage;
    private String title;
    private String content;
    private String msgId;
    private int notifactionId;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsMessage() {
        return isMessage;
    }

    public void setIsMessage(int isMessage) {
        this.isMessage = isMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getNotifactionId() {
        return notifactionId;
    }

    public void setNotifactionId(int notifactionId) {
        this.notifactionId = notifactionId;
    }

    @Override
    public String toString() {
        // Built by concatenation, so unset strings print as "null".
        return "JPushInfo [time=" + time + ", isMessage=" + isMessage + ", title=" + title
                + ", content=" + content + ", msgId=" + msgId + ", notifactionId=" + notifactionId + "]";
    }
}
