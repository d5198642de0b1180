/*
 * Parses a counselor's account from the JSON of a login-server reply and, in the same constructor,
 * writes every parsed field plus the app id to the login cache, so building one replaces the
 * cached counselor session as a side effect. Only the id and email have getters; the other fields
 * stay in private state and in the cache.
 */
package com.dratavo.sdk.login.network.model;

import android.os.Bundle;

import com.dratavo.sdk.common.StringSet;
import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONObject;

/**
 * Counselor account from a login-server reply (top-level id, email, name, consultant_*_id, ...),
 * mirrored into the login cache under the CACHE_BM_* keys.
 */
public class CounselorAccount {
    private int accountId;
    private String email;
    private String name;
    private String phone;
    private String address;
    private String note;
    private String social;
    private String pushToken;
    private String language;
    private String os;
    private int companyId;
    private int branchId;
    private int shopId;
    private int positionId;

    public CounselorAccount(ResponseBody responseBody, int appId, LoginCache cache) {
        JSONObject json = responseBody.getJson();
        // A missing id becomes -1, and a missing string field becomes null.
        accountId = json.optInt(StringSet.account_id, -1);
        email = json.optString(StringSet.email, null);
        name = json.optString(StringSet.name, null);
        phone = json.optString(StringSet.phone, null);
        address = json.optString(StringSet.address, null);
        note = json.optString(StringSet.note, null);
        social = json.optString(StringSet.social, null);
        pushToken = json.optString(StringSet.push_token, null);
        language = json.optString(StringSet.language, null);
        os = json.optString(StringSet.os, null);
        // The consultant_* ids are read with no fallback given, so a missing or non-numeric value
        // reads as 0.
        companyId = json.optInt(StringSet.consultant_company_id);
        branchId = json.optInt(StringSet.consultant_branch_id);
        shopId = json.optInt(StringSet.consultant_shop_id);
        positionId = json.optInt(StringSet.consultant_position_id);

        // LoginCache.save writes ints with putInt and the rest as strings; a null string goes to
        // SharedPreferences.putString, which removes the key, so a field absent from this reply
        // also clears its old cached value.
        Bundle values = new Bundle();
        // CACHE_APP_ID is also written by UserAccount, so whichever account type was built last
        // sets it.
        values.putInt(StringSet.CACHE_APP_ID, appId);
        values.putInt(StringSet.CACHE_BM_ACCOUNT_ID, accountId);
        values.putString(StringSet.CACHE_BM_EMAIL, email);
        values.putString(StringSet.CACHE_BM_NAME, name);
        values.putString(StringSet.CACHE_BM_PHONE, phone);
        values.putString(StringSet.CACHE_BM_ADDRESS, address);
        values.putString(StringSet.CACHE_BM_NOTE, note);
        values.putString(StringSet.CACHE_BM_SOCIAL, social);
        values.putString(StringSet.CACHE_BM_PUSH_TOKEN, pushToken);
        values.putString(StringSet.CACHE_BM_LANGUAGE, language);
        values.putString(StringSet.CACHE_BM_OS, os);
        values.putInt(StringSet.CACHE_BM_COMPANY_ID, companyId);
        values.putInt(StringSet.CACHE_BM_BRANCH_ID, branchId);
        values.putInt(StringSet.CACHE_BM_SHOP_ID, shopId);
        values.putInt(StringSet.CACHE_BM_POSITION_ID, positionId);
        cache.save(values);
    }

    public int getAccount_id() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }
}
