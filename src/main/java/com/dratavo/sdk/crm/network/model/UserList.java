/*
 * Never throws on a badly formed reply. A missing body, or a missing or non-array customer list,
 * gives an empty JSONArray, so callers can loop over it without checks.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.common.StringSet;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply of a counselor's customer list: {"status":200,"body":{"customer_list":[customer, ...]}}.
 */
public class UserList {
    private final JSONArray customerList;

    public UserList(ResponseBody responseBody) {
        JSONObject body = responseBody.getJson().optJSONObject(StringSet.body);
        JSONArray list = body == null ? null : body.optJSONArray(StringSet.customer_list);
        customerList = list == null ? new JSONArray() : list;
    }

    /**
     * Returns the held array itself, so changes to it are seen by every later caller.
     */
    public JSONArray getCustomer_list() {
        return customerList;
    }
}
