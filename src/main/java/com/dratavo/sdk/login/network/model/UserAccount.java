/*
 * Parses a customer's account from a login-server reply and, in the same constructor, saves the
 * fields with the app id under the CACHE_USER_* keys, leaving the CACHE_BM_* counselor entries as
 * they are. Only the id and email have getters.
 */
package com.dratavo.sdk.login.network.model;

import android.os.Bundle;

import com.dratavo.sdk.common.StringSet;
import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONObject;

/**
 * Customer account from a login-server reply (top-level id, email, name, ...), mirrored into the
 * login cache under the CACHE_USER_* keys.
 */
public class UserAccount {
    private int accountId;
    private String email;
    private String name;
    private String phone;
    private String birth;
    private String address;
    private String note;
    private String social;
    private String pushToken;
    private String language;
    private String os;

    public UserAccount(ResponseBody responseBody, int appId, LoginCache cache) {
        JSONObject json = responseBody.getJson();
        // A missing id reads as -1 and each missing string as null; unlike the counselor account
        // there are no consultant ids, but a birth field is kept.
        accountId = json.optInt(StringSet.account_id, -1);
        email = json.optString(StringSet.email, null);
        name = json.optString(StringSet.name, null);
        phone = json.optString(StringSet.phone, null);
        birth = json.optString(StringSet.birth, null);
        address = json.optString(StringSet.address, null);
        note = json.optString(StringSet.note, null);
        social = json.optString(StringSet.social, null);
        pushToken = json.optString(StringSet.push_token, null);
        language = json.optString(StringSet.language, null);
        os = json.optString(StringSet.os, null);

        // Null strings are removed from the cache rather than stored, through
        // SharedPreferences.putString, so values from an earlier customer do not survive for
        // fields this reply lacks.
        Bundle values = new Bundle();
        // Also written by CounselorAccount; the last account built decides the cached app id.
        values.putInt(StringSet.CACHE_APP_ID, appId);
        values.putInt(StringSet.CACHE_USER_ACCOUNT_ID, accountId);
        values.putString(StringSet.CACHE_USER_EMAIL, email);
        values.putString(StringSet.CACHE_USER_NAME, name);
        values.putString(StringSet.CACHE_USER_PHONE, phone);
        values.putString(StringSet.CACHE_USER_BIRTH, birth);
        values.putString(StringSet.CACHE_USER_ADDRESS, address);
        values.putString(StringSet.CACHE_USER_NOTE, note);
        values.putString(StringSet.CACHE_USER_SOCIAL, social);
        values.putString(StringSet.CACHE_USER_PUSH_TOKEN, pushToken);
        values.putString(StringSet.CACHE_USER_LANGUAGE, language);
        values.putString(StringSet.CACHE_USER_OS, os);
        cache.save(values);
    }

    public int getAccount_id() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }
}
