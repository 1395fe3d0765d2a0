/*
 * Read-only pushed message with its type, read flag, content and creation time, all as strings, so
 * isRead is a string flag rather than a boolean.
 */
package com.mivono.parking.bean;

public class PushMessage {
    private String type;
    private String isRead;
    private String content;
    private String createTime;

    public String getType() {
        return type;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
