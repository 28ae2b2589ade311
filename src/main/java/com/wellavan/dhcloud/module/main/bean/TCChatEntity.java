/*
 * Represents one chat line as a numeric type, a sender name and content. Equality and hashing use
 * all three, so equal entries collide in hash-based collections as expected.
 */
package com.wellavan.dhcloud.module.main.bean;

public class TCChatEntity {
    private int type; //发言类型
    private String grpSendName;
    private String content;

    public TCChatEntity() {
    }

    /**
     * A null sender is reported as an empty string, so callers never get null from this getter.
     */
    public String getSenderName() {
        if (null != grpSendName) {
            return grpSendName;
        } else {
            return "";
        }
    }

    public void setSenderName(String name) {
        grpSendName = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TCChatEntity)) {
            return false;
        }
        TCChatEntity user = (TCChatEntity) obj;
        if (this.getType() != user.getType()) return false;
        // Compares the raw field, not the getter, so a null sender and an empty one are unequal
        // even though getSenderName returns "" for both.
        if (grpSendName != null ? !grpSendName.equals(user.grpSendName) : user.grpSendName != null) return false;
        if (this.getContent() != null) {
            return this.getContent().equals(user.getContent());
        } else {
            return user.getContent() == null;
        }
    }

    @Override
    public int hashCode() {
        int result;
        // Combines sender, content and type with multiplier 31, matching the fields equals checks.
        // With a null sender, null content and type 2, this gives 0, then 31*0+0=0, then 31*0+2=2.
        result = (grpSendName != null ? grpSendName.hashCode() : 0);
        result = 31 * result + (getContent() != null ? getContent().hashCode() : 0);
        result = 31 * result + getType();
        return result;
    }
}
