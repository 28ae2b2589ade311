// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): one pushed message.
package com.xiaomi.mipush.sdk;

/**
 * Keeps four fields, while the SDK's message also carries topic, alias and extras.
 */
public class MiPushMessage {
    private final String messageId, title, content;
    private final int notifyId;

    public MiPushMessage(String messageId, int notifyId, String title, String content) {
        this.messageId = messageId;
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() { return messageId; }
    public int getNotifyId() { return notifyId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }

    @Override
    public String toString() {
        return "messageId=" + messageId + " title=" + title + " content=" + content;
    }
}
