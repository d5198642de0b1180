/*
 * Builds a counselor record from a server response. The constructor reads optional keys from the
 * response's "body" object into public fields. It copies each of those fields into a Bundle under
 * "com.dratavo.sdk.crm."-prefixed keys, hands the Bundle to the AppCache, and then keeps the whole
 * JSON. The getters read back from that cache, not from the fields. A parse failure skips the
 * save, so the getters then return whatever the cache already held.
 */
package com.dratavo.sdk.crm.network.model;

import android.os.Bundle;

import com.dratavo.sdk.crm.network.AppCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CounselorInfo {
    public JSONObject response;

    /**
     * These fields stay at 0 or null when their key is absent from the body. The save below still
     * writes those defaults into the cache.
     */
    public int counselorId;
    public int loginserverId;
    public String name;
    public String surname;
    public String phone;
    public String email;
    public String gender;
    public String memo;
    public int companyId;
    public int branchId;
    public int storeId;
    public int rankId;
    public int programCodeId;
    public int licenseVersionId;

    /**
     * This is the source of every getter's value. The constructor writes to it only when every
     * present key parsed without a JSONException.
     */
    public AppCache cache;

    public CounselorInfo(ResponseBody responseBody, AppCache cache){
        this.cache = cache;
        try{
            JSONObject responseBodyObject = responseBody.getJSONObject("body");
            // Each key is optional. A present value that can't be converted, such as
            // "counselor_id":"abc" for getInt, throws JSONException and skips the remaining keys
            // and the cache save. A numeric string such as "12" converts to 12.
            if(responseBodyObject.has("counselor_id")) this.counselorId = responseBodyObject.getInt("counselor_id");
            if(responseBodyObject.has("loginserver_id")) this.loginserverId = responseBodyObject.getInt("loginserver_id");
            if(responseBodyObject.has("name")) this.name = responseBodyObject.getString("name");
            if(responseBodyObject.has("surname")) this.surname = responseBodyObject.getString("surname");
            if(responseBodyObject.has("phone")) this.phone = responseBodyObject.getString("phone");
            if(responseBodyObject.has("email")) this.email = responseBodyObject.getString("email");
            if(responseBodyObject.has("gender")) this.gender = responseBodyObject.getString("gender");
            if(responseBodyObject.has("memo")) this.memo = responseBodyObject.getString("memo");
            // These four keys are read with a capital first letter, unlike the others. The cache
            // keys below are all lower case.
            if(responseBodyObject.has("Company_id")) this.companyId = responseBodyObject.getInt("Company_id");
            if(responseBodyObject.has("Branch_id")) this.branchId = responseBodyObject.getInt("Branch_id");
            if(responseBodyObject.has("Store_id")) this.storeId = responseBodyObject.getInt("Store_id");
            if(responseBodyObject.has("Rank_id")) this.rankId = responseBodyObject.getInt("Rank_id");
            if(responseBodyObject.has("program_code_id")) this.programCodeId = responseBodyObject.getInt("program_code_id");
            if(responseBodyObject.has("license_version_id")) this.licenseVersionId = responseBodyObject.getInt("license_version_id");

            // Every field is written, defaults included, so absent keys are stored as 0 or null
            // rather than omitted.
            Bundle options = new Bundle();
            options.putInt("com.dratavo.sdk.crm.counselor_id", this.counselorId);
            options.putInt("com.dratavo.sdk.crm.loginserver_id", this.loginserverId);
            options.putString("com.dratavo.sdk.crm.name", this.name);
            options.putString("com.dratavo.sdk.crm.surname", this.surname);
            options.putString("com.dratavo.sdk.crm.phone", this.phone);
            options.putString("com.dratavo.sdk.crm.email", this.email);
            options.putString("com.dratavo.sdk.crm.gender", this.gender);
            options.putString("com.dratavo.sdk.crm.memo", this.memo);
            options.putInt("com.dratavo.sdk.crm.company_id", this.companyId);
            options.putInt("com.dratavo.sdk.crm.branch_id", this.branchId);
            options.putInt("com.dratavo.sdk.crm.store_id", this.storeId);
            options.putInt("com.dratavo.sdk.crm.rank_id", this.rankId);
            options.putInt("com.dratavo.sdk.crm.program_code_id", this.programCodeId);
            options.putInt("com.dratavo.sdk.crm.license_version_id", this.licenseVersionId);
            this.cache.save(options);

        } catch (JSONException e) {
            // The exception is only logged. The constructor still finishes and stores the raw JSON
            // below.
            e.printStackTrace();
        }

        // This is set outside the try, so getResponse has the full response even when parsing
        // stopped early.
        this.response = responseBody.getJson();
    }

    public JSONObject getResponse() { return response; }

    /**
     * Reads the cache under the key the constructor saved, not the counselorId field. The other
     * getters follow the same pattern.
     */
    public int getCounselor_id() {
        return cache.getInt("com.dratavo.sdk.crm.counselor_id");
    }

    public int getLoginserver_id() {
        return cache.getInt("com.dratavo.sdk.crm.loginserver_id");
    }

    public String getName() {
        return cache.getString("com.dratavo.sdk.crm.name");
    }

    public String getSurname() {
        return cache.getString("com.dratavo.sdk.crm.surname");
    }

    public String getPhone() {
        return cache.getString("com.dratavo.sdk.crm.phone");
    }

    public String getEmail() {
        return cache.getString("com.dratavo.sdk.crm.email");
    }

    public String getGender() {
        return cache.getString("com.dratavo.sdk.crm.gender");
    }

    public String getMemo() {
        return cache.getString("com.dratavo.sdk.crm.memo");
    }

    public int getCompany_id() {
        return cache.getInt("com.dratavo.sdk.crm.company_id");
    }

    public int getBranch_id() {
        return cache.getInt("com.dratavo.sdk.crm.branch_id");
    }

    public int getStore_id() {
        return cache.getInt("com.dratavo.sdk.crm.store_id");
    }

    public int getRank_id() {
        return cache.getInt("com.dratavo.sdk.crm.rank_id");
    }
}
