/*
 * Stand-in for com.testin.agent.b.a of the Testin crash-report SDK (not served by any registry): one
 * crash or exception record.
 */
package com.testin.agent.b;

public class a {
    private final int mType;
    private final int mCode;
    private final String mTag;
    private final String mTitle;
    private final String mContent;

    public a(int type, int code, String tag, String title, String content) {
        mType = type;
        mCode = code;
        mTag = tag;
        mTitle = title;
        mContent = content;
    }

    /** The record's code: 10 crash, 11 exception. */
    public int c() {
        return mCode;
    }

    @Override
    public String toString() {
        return "type=" + mType + " code=" + mCode + " tag=" + mTag + " title=" + mTitle + " content=" + mContent;
    }
}
