/*
 * A JSONObject parsed from a reply string; malformed input throws JSONException.
 */
package com.dratavo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON reply body.
 */
public class ResponseBody extends JSONObject {
    public ResponseBody(String json) throws JSONException {
        super(json);
    }
}
