/*
 * Wraps the parsed infodesk JSON; getSdk returns its sdk section, or null when that key is absent,
 * JSON null or not an object.
 */
package com.welrador.zinny.infodesk;

import com.welrador.zinny.util.json.JSONObject;

public class InfodeskData {
    private final JSONObject data;

    public InfodeskData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getSdk() {
        Object sdk = data.get("sdk");
        return sdk instanceof JSONObject ? (JSONObject) sdk : null;
    }
}
