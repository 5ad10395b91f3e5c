/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): the body of a message, with its type name and the sender's extra tag.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    private final String mObjectName;
    private String mExtra;

    protected MessageContent(String objectName) {
        mObjectName = objectName;
    }

    String getObjectName() {
        return mObjectName;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
