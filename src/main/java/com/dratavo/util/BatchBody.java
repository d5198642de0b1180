/*
 * Parses a batch-id reply; getBatchID reads body.batch_id and throws JSONException when body or
 * batch_id is missing or not a number.
 */
package com.dratavo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a batch-id request: {"status":200,"body":{"batch_id":n}}.
 */
public class BatchBody extends ResponseBody {
    public BatchBody(String json) throws JSONException {
        super(json);
    }

    public JSONObject getBody() throws JSONException {
        return getJSONObject("body");
    }

    public Integer getBatchID() throws JSONException {
        return getBody().getInt("batch_id");
    }
}
