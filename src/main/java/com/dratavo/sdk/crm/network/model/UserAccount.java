/*
 * Reads body.customer_id from the reply; if body or customer_id is missing or not an int, the
 * JSONException is rethrown from the constructor as ResponseBodyException.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;

/**
 * Reply of a customer registration: {"status":200,"body":{"customer_id":n}}.
 */
public class UserAccount {
    private final int customerId;

    public UserAccount(ResponseBody responseBody) {
        try {
            customerId = responseBody.getJSONObject("body").getInt("customer_id");
        } catch (JSONException e) {
            throw new ResponseBody.ResponseBodyException(e.getMessage());
        }
    }

    public int getCustomer_id() {
        return customerId;
    }
}
