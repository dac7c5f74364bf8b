package com.welrador.zinny.util.json;

import org.json.JSONException;

/**
 * A JSON object, parsed with Android's org.json, whose get gives null for an absent key.
 */
public class JSONObject {
    private final org.json.JSONObject json;

    public JSONObject(String source) throws JSONException {
        this(new org.json.JSONObject(source));
    }

    private JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public Object get(String key) {
        if (json.isNull(key)) {
            return null;
        }
        Object value = json.opt(key);
        return value instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) value) : value;
    }
}
