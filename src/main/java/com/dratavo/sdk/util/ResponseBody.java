/*
 * Wraps org.json so that parse and lookup errors all surface as one unchecked exception carrying
 * the JSON message. Callers need no try/catch, but must expect ResponseBodyException from the
 * constructor, getInt and getString.
 */
package com.dratavo.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON reply body. JSON errors are thrown as the unchecked ResponseBodyException.
 */
public class ResponseBody {

    public static class ResponseBodyException extends RuntimeException {
        public ResponseBodyException(String message) {
            super(message);
        }
    }

    protected final JSONObject json;

    public ResponseBody(String strResponse) {
        try {
            json = new JSONObject(strResponse);
        } catch (JSONException | NullPointerException e) {
            throw new ResponseBodyException(e.getMessage());
        }
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Lets callers test for an optional key before getInt or getString would throw.
     */
    public boolean has(String key) {
        return json.has(key);
    }

    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e.getMessage());
        }
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new ResponseBodyException(e.getMessage());
        }
    }

    /**
     * Unlike getInt and getString, this getter still throws the checked JSONException.
     */
    public JSONObject getJSONObject(String key) throws JSONException {
        return json.getJSONObject(key);
    }
}
