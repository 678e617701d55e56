/*
 * Stand-in for com.testin.agent.c.m of the Testin crash-report SDK (not served by any registry): one
 * payload of a report batch, a tag and its data.
 */
package com.testin.agent.c;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    private String mTag;
    private Object mData;

    public void a(String tag) {
        mTag = tag;
    }

    public void b(Object data) {
        mData = data;
    }

    /** The payload as a JSON object {"tag": ..., "data": ...}. */
    public Object a() {
        JSONObject object = new JSONObject();
        try {
            object.put("tag", mTag);
            object.put("data", mData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
