/*
 * Reads body.counselor_id from the reply; if body or counselor_id is missing or not an int, the
 * JSONException is rethrown from the constructor as ResponseBodyException.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;

/**
 * Reply of a counselor registration: {"status":200,"body":{"counselor_id":n}}.
 */
public class CounselorAccount {
    private final int counselorId;

    public CounselorAccount(ResponseBody responseBody) {
        try {
            counselorId = responseBody.getJSONObject("body").getInt("counselor_id");
        } catch (JSONException e) {
            throw new ResponseBody.ResponseBodyException(e.getMessage());
        }
    }

    public int getCounselor_id() {
        return counselorId;
    }
}
