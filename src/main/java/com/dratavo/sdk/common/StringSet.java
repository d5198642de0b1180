/*
 * String constants shared across the SDK so that each key is spelled in one place. The CACHE_
 * values share the com.dratavo.sdk.login prefix, and a .user segment keeps the CACHE_USER_ group
 * apart from the CACHE_BM_ group. The other values are short field names compared exactly, so
 * their case and spelling matter.
 */
package com.dratavo.sdk.common;

public class StringSet {

    /**
     * The value ends in apk_url_mng_id rather than app_id.
     */
    public static final String CACHE_APP_ID = "com.dratavo.sdk.login.apk_url_mng_id";
    public static final String CACHE_APP_USE_YN = "com.dratavo.sdk.login.app_use_yn";
    public static final String CACHE_USE_FIRST_DATE = "com.dratavo.sdk.login.first_use_date";
    public static final String CACHE_LICENSE_ID = "com.dratavo.sdk.login.license_id";
    public static final String CACHE_LICENSE_PERIOD = "com.dratavo.sdk.login.license_period";
    /**
     * CACHE_BM_ and CACHE_USER_ keys cover overlapping fields such as push token, language, os,
     * account id, password, name, phone, email, address and note. Their values differ, so the two
     * sets of cached data never share a key.
     */
    public static final String CACHE_BM_PUSH_TOKEN = "com.dratavo.sdk.login.push_token";
    public static final String CACHE_BM_LANGUAGE = "com.dratavo.sdk.login.language";
    public static final String CACHE_BM_OS = "com.dratavo.sdk.login.os";
    public static final String CACHE_BM_ACCOUNT_ID = "com.dratavo.sdk.login.account_id";
    public static final String CACHE_BM_PASSWORD = "com.dratavo.sdk.login.password";
    public static final String CACHE_BM_SOCIAL = "com.dratavo.sdk.login.social";
    public static final String CACHE_BM_NAME = "com.dratavo.sdk.login.name";
    public static final String CACHE_BM_PHONE = "com.dratavo.sdk.login.phone";
    public static final String CACHE_BM_EMAIL = "com.dratavo.sdk.login.email";
    public static final String CACHE_BM_COMPANY_ID = "com.dratavo.sdk.login.consultant_company_id";
    public static final String CACHE_BM_BRANCH_ID = "com.dratavo.sdk.login.consultant_branch_id";
    public static final String CACHE_BM_SHOP_ID = "com.dratavo.sdk.login.consultant_shop_id";
    public static final String CACHE_BM_POSITION_ID = "com.dratavo.sdk.login.consultant_position_id";
    public static final String CACHE_BM_ADDRESS = "com.dratavo.sdk.login.address";
    public static final String CACHE_BM_NOTE = "com.dratavo.sdk.login.note";
    public static final String CACHE_USER_PUSH_TOKEN = "com.dratavo.sdk.login.user.push_token";
    public static final String CACHE_USER_LANGUAGE = "com.dratavo.sdk.login.user.language";
    public static final String CACHE_USER_OS = "com.dratavo.sdk.login.user.os";
    public static final String CACHE_USER_ACCOUNT_ID = "com.dratavo.sdk.login.user.account_id";
    public static final String CACHE_USER_PASSWORD = "com.dratavo.sdk.login.user.password";
    public static final String CACHE_USER_SOCIAL = "com.dratavo.sdk.login.user.social";
    public static final String CACHE_USER_NAME = "com.dratavo.sdk.login.user.name";
    public static final String CACHE_USER_BIRTH = "com.dratavo.sdk.login.user.birth";
    public static final String CACHE_USER_PHONE = "com.dratavo.sdk.login.user.phone";
    public static final String CACHE_USER_EMAIL = "com.dratavo.sdk.login.user.email";
    public static final String CACHE_USER_ADDRESS = "com.dratavo.sdk.login.user.address";
    public static final String CACHE_USER_NOTE = "com.dratavo.sdk.login.user.note";
    /**
     * These two keys carry the login prefix without a BM or user segment.
     */
    public static final String CACHE_MAC_ADDRESS = "com.dratavo.sdk.login.mac_address";
    public static final String CACHE_OPTIC_NUMBER = "com.dratavo.sdk.login.optic_number";

    public static final String access_token = "access_token";
    public static final String token = "token";
    /**
     * These two values are upper-case and hyphenated, unlike every other name in this class.
     */
    public static final String X_DRATAVO_TOKEN = "X-DRATAVO-TOKEN";
    public static final String X_DRATAVO_CONSULTANT_TOKEN = "X-DRATAVO-CONSULTANT-TOKEN";

    /**
     * status and state are separate keys despite their similar meaning.
     */
    public static final String status = "status";
    public static final String state = "state";
    public static final String result_code = "result_code";
    /**
     * first_use_date, app_use_yn and apk_url_mng_id equal the last segment of
     * CACHE_USE_FIRST_DATE, CACHE_APP_USE_YN and CACHE_APP_ID; license_period matches
     * CACHE_LICENSE_PERIOD the same way.
     */
    public static final String first_use_date = "first_use_date";
    public static final String app_use_yn = "app_use_yn";
    public static final String apk_url_mng_id = "apk_url_mng_id";
    public static final String apk_url_mng = "apk_url_mng";

    public static final String page = "page";
    public static final String program_code_id = "program_code_id";
    public static final String ethnicity_id = "ethnicity_id";
    public static final String counselor_id = "counselor_id";
    public static final String customer_id = "customer_id";
    public static final String license_period = "license_period";
    public static final String license_version_id = "license_version_id";
    public static final String products = "products";
    public static final String license = "license";
    public static final String app_id = "app_id";
    public static final String push_token = "push_token";
    public static final String language = "language";
    public static final String os = "os";
    public static final String id = "id";
    /**
     * id, account_id and product_id all hold "id", so a lookup with any of them reads the same
     * key.
     */
    public static final String account_id = "id";
    public static final String password = "password";
    public static final String new_password = "new_password";
    public static final String social = "social";
    public static final String per = "per";
    public static final String rest = "rest";
    public static final String user_type = "user_type";
    public static final String name = "name";

    public static final String surname = "surname";
    public static final String birth = "birth";
    public static final String phone = "phone";
    public static final String email = "email";
    public static final String address = "address";
    public static final String company_id = "company_id";
    /**
     * The plural names are distinct keys from the singular company_id and branch_id.
     */
    public static final String company_ids = "company_ids";
    public static final String branch_id = "branch_id";
    public static final String branch_ids = "branch_ids";
    public static final String shop_ids = "shop_ids";
    public static final String position_ids = "position_ids";
    public static final String notes = "notes";
    public static final String note = "note";
    public static final String store_id = "store_id";
    public static final String memo = "memo";
    public static final String rank_id = "rank_id";
    /**
     * Rank_id, Store_id, Company_id and Branch_id differ from rank_id, store_id, company_id and
     * branch_id only in the case of the first letter. String equality and org.json key lookup are
     * case-sensitive, so each pair names two distinct keys.
     */
    public static final String Rank_id = "Rank_id";
    public static final String gender = "gender";
    public static final String Store_id = "Store_id";
    public static final String social_id = "social_id";
    public static final String Company_id = "Company_id";
    public static final String Branch_id = "Branch_id";
    public static final String skin_color_group_id = "skin_color_group_id";
    /**
     * This shares its value with id, not a separate product key.
     */
    public static final String product_id = "id";
    public static final String product_list = "product_list";
    public static final String city = "city";
    public static final String product = "product";
    public static final String use_date = "use_date";
    public static final String use_time = "use_time";
    public static final String register_date = "register_date";
    public static final String lat = "lat";
    public static final String lng = "lng";
    public static final String customer_list = "customer_list";
    public static final String customer_name = "customer_name";
    public static final String body = "body";

    /**
     * These equal the last segment of CACHE_OPTIC_NUMBER and CACHE_MAC_ADDRESS.
     */
    public static final String optic_number = "optic_number";
    public static final String mac_address = "mac_address";
    public static final String age = "age";

    // Consultant Info
    public static final String consultant_company = "consultant_company";
    /**
     * Each _id name here equals the last segment of the matching CACHE_BM_ key; for example,
     * consultant_company_id ends CACHE_BM_COMPANY_ID.
     */
    public static final String consultant_company_id = "consultant_company_id";
    public static final String consultant_branch = "consultant_branch";
    public static final String consultant_branch_id = "consultant_branch_id";
    public static final String consultant_shop = "consultant_shop";
    public static final String consultant_shop_id = "consultant_shop_id";
    public static final String consultant_position = "consultant_position";
    public static final String consultant_position_id = "consultant_position_id";

    /**
     * The value has no prefix and matches the constant name.
     */
    public static final String loginserver_id ="loginserver_id";
    public static final String apk = "apk";

}
