/*
 * Holds one customer parsed from a server response. The constructor copies optional keys from the
 * response's "body" object into public fields and keeps the raw JSON. Each getter returns its
 * field unchanged. Unlike CounselorInfo, nothing is written to a cache, so the values live only in
 * this instance.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
    public JSONObject response;

    public int customerId;
    public int loginserverId;
    public String customerName;
    public String surname;
    public String phone;
    public String email;
    public int gender = -1;
    /**
     * Age stays 0 when absent, so a 0 here can't tell a missing age from an age of 0.
     */
    public int age;
    /**
     * birth and registerDate are kept as the server's strings, with no date parsing or format
     * check.
     */
    public String birth;
    public String registerDate;
    public int skinColorGroupId = -1;
    public int ethnicityId = -1;
    public String address;
    public String city;
    public String state;
    public String notes;
    public int counselorId;
    public int programCodeId;
    public int licenseVersionId;

    /**
     * Keys are read in order. A JSONException at one key keeps the values parsed before it and
     * leaves every later field unset. The raw JSON is still stored afterwards.
     */
    public CustomerInfo(ResponseBody responseBody){
        try{
            JSONObject responseBodyObject = responseBody.getJSONObject("body");
            // Absent keys are skipped: gender, skin_color_group_id and ethnicity_id then stay -1
            // ("unset", as the callers test), other ints 0 and Strings null.
            if(responseBodyObject.has("customer_id")) this.customerId = responseBodyObject.getInt("customer_id");
            if(responseBodyObject.has("loginserver_id")) this.loginserverId = responseBodyObject.getInt("loginserver_id");
            if(responseBodyObject.has("customer_name")) this.customerName = responseBodyObject.getString("customer_name");
            if(responseBodyObject.has("surname")) this.surname = responseBodyObject.getString("surname");
            if(responseBodyObject.has("phone")) this.phone = responseBodyObject.getString("phone");
            if(responseBodyObject.has("email")) this.email = responseBodyObject.getString("email");
            // A textual gender such as "F" fails getInt, so parsing stops here. A numeric string
            // such as "1" converts to 1.
            if(responseBodyObject.has("gender")) this.gender = responseBodyObject.getInt("gender");
            // Age is taken from the response as given, not computed from birth.
            if(responseBodyObject.has("age")) this.age = responseBodyObject.getInt("age");
            if(responseBodyObject.has("birth")) this.birth = responseBodyObject.getString("birth");
            if(responseBodyObject.has("register_date")) this.registerDate = responseBodyObject.getString("register_date");
            if(responseBodyObject.has("skin_color_group_id")) this.skinColorGroupId = responseBodyObject.getInt("skin_color_group_id");
            if(responseBodyObject.has("ethnicity_id")) this.ethnicityId = responseBodyObject.getInt("ethnicity_id");
            if(responseBodyObject.has("address")) this.address = responseBodyObject.getString("address");
            if(responseBodyObject.has("city")) this.city = responseBodyObject.getString("city");
            if(responseBodyObject.has("state")) this.state = responseBodyObject.getString("state");
            if(responseBodyObject.has("notes")) this.notes = responseBodyObject.getString("notes");
            // This links to the counselor by id only. No CounselorInfo is built or cached from it.
            if(responseBodyObject.has("counselor_id")) this.counselorId = responseBodyObject.getInt("counselor_id");
            if(responseBodyObject.has("program_code_id")) this.programCodeId = responseBodyObject.getInt("program_code_id");
            if(responseBodyObject.has("license_version_id")) this.licenseVersionId = responseBodyObject.getInt("license_version_id");

        } catch (JSONException e) {
            // The exception is only logged, and construction continues to store the raw JSON.
            e.printStackTrace();
        }

        // The raw JSON is stored even after a parse failure, so getResponse can still expose keys
        // this class does not map.
        this.response = responseBody.getJson();
    }

    public JSONObject getResponse() { return response; }

    /**
     * Nothing in this class changes a field after the constructor, but the fields are public and
     * can be assigned directly, which the getters would then reflect.
     */
    public int getCustomer_id() {
        return customerId;
    }

    public int getLoginserver_id() {
        return loginserverId;
    }

    public String getCustomer_name() {
        return customerName;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns -1 both when the key was absent and when parsing stopped before reaching gender.
     */
    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getBirth() {
        return birth;
    }

    public String getRegister_date() {
        return registerDate;
    }

    public int getSkin_color_group_id() {
        return skinColorGroupId;
    }

    public int getEthnicity_id() {
        return ethnicityId;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getNotes() {
        return notes;
    }

    public int getCounselor_id() {
        return counselorId;
    }

    public int getProgram_code_id() {
        return programCodeId;
    }

    public int getLicense_version_id() {
        return licenseVersionId;
    }
}
