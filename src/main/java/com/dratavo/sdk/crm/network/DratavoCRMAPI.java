/*
 * Wraps the CRM server's counselor and customer endpoints behind a lazily created singleton that
 * sends form-encoded POST requests with OkHttp and reports results through ResponseCallback.
 * initialize must run before anything else: it stores the static Context that ServerProtocol reads
 * the server choice from, creates the configuration that supplies program_code_id and the package
 * name, and sets up the auth API whose token goes into every request's access_token header. The
 * request* methods stamp server-side fields such as the register date and program code onto the
 * caller's request object where needed, flatten it into a FormBody, and hand it to one helper per
 * endpoint. Each helper resolves its URL when called, enqueues the call and maps the reply. HTTP
 * 200 with envelope status 200 goes to onSuccess, the token-rejection codes go to
 * reauthenticateAndRetry, other codes go to onError, and parse or transport failures go to
 * onFailure.
 */
package com.dratavo.sdk.crm.network;

import android.content.Context;
import android.util.Log;

import com.dratavo.sdk.common.PreferenceHandler;
import com.dratavo.sdk.crm.ICRMConfiguration;
import com.dratavo.sdk.crm.network.model.CounselorAccount;
import com.dratavo.sdk.crm.network.model.CounselorInfo;
import com.dratavo.sdk.crm.network.model.CustomerInfo;
import com.dratavo.sdk.crm.network.model.UserAccount;
import com.dratavo.sdk.crm.network.model.UserList;
import com.dratavo.sdk.crm.network.request.RequestB2BCustomerInfo;
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo;
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo;
import com.dratavo.sdk.util.DratavoAuthAPI;
import com.dratavo.sdk.util.CompanyInfo;
import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.JobPosition;
import com.dratavo.sdk.util.LicenseID;
import com.dratavo.sdk.util.ResponseCallback;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;


/**
 * Handles counselor_profile and user_profile
 * Counselor_Profile: Counselor(company)'s information.
 * User_Profile: User(customer)'s information.
 */

public class DratavoCRMAPI {

    /**
     * HTTP method names exposed as public constants; every endpoint helper below builds its
     * request with post(...) regardless.
     */
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";

    /**
     * Process-wide singleton slot, filled on first use by getInstance. The constructor is public,
     * so other instances can still exist, but they all share the static context below.
     */
    public static DratavoCRMAPI instance;
    /**
     * One OkHttpClient per instance, created in the constructor and reused for every enqueued call
     * so connections and the dispatcher are shared.
     */
    public OkHttpClient httpClient;
    /**
     * Overwritten by each endpoint helper just before enqueueing, so it only ever refers to the
     * most recently started request, not to all calls in flight.
     */
    public Call call;
    /**
     * Built in initialize from the context and the configured package name; getCounselor passes it
     * into CounselorInfo when parsing a successful reply.
     */
    public AppCache appCache;
    /**
     * Static so that the static methods of ServerProtocol can read and write the server
     * preference. It stays null until initialize runs, so server selection and URL building need
     * initialize first.
     */
    public static Context context;
    /**
     * Source of getAppID, which every register and update path copies into program_code_id, and of
     * the package name used for appCache.
     */
    public ICRMConfiguration configuration;
    /**
     * Supplies the token placed in the access_token header of every request, and performs the
     * re-authentication done by reauthenticateAndRetry.
     */
    public DratavoAuthAPI authAPI;

    /**
     * Holds host, port and path constants, and keeps the chosen server as an int preference under
     * the key "pref_server_key_crm" (0 development, 1 production, 2 the CHINA_PROXY host). Because
     * the choice lives in preferences, it outlives the process and is read again on every URL
     * build.
     */
    public static class ServerProtocol {

        // CRM
        public static final String CRM_API_URL_DEV = "https://dev.api-server.example";
        public static final String CRM_API_URL_PRO = "https://prod.api-server.example";
        public static final String CRM_API_URL_CHINA_PROXY = "https://cn-proxy.api-server.example";
        /**
         * All three hosts use the same CRM port; the per-host constants let one host's port change
         * without touching the others.
         */
        public static final String CRM_API_URL_PORT_DEV = ":3023";
        public static final String CRM_API_URL_PORT_PRO = ":3023";
        public static final String CRM_API_URL_PORT_CHINA_PROXY = ":3023";

        // Batch
        public static final String BATCH_PORT = ":3021";
        /**
         * Pieces of the batch-ID URL, joined by getBatchIDUrl as host + ":3021" + this path.
         */
        public static final String BATCH_TAIL = "/analysis/requestBatchID";
        /**
         * Pieces of the token URL; getTokenUrl always joins them to the production host.
         */
        public static final String TOKEN_PORT = ":3333";
        public static final String TOKEN_TAIL = "/auth/getToken";

        // Counselor
        public static final String BM_ADD_INFO_PATH = "/counselor/registerCounselorInfo";
        /**
         * Endpoint paths for counselor records and for the counselor's customer list, each
         * appended to CRMAPIURL() by its helper method.
         */
        public static final String BM_UPDATE_INFO_PATH = "/counselor/updateCounselorInfo";
        public static final String BM_GET_INFO_PATH = "/counselor/getCounselorInfo";
        public static final String BM_DELETE_INFO_PATH = "/counselor/deleteCounselorInfo";
        public static final String BM_GET_INFO_LIST_PATH = "/counselor/getCustomerListInfo";

        // B2B User (Customer)
        public static final String BM_USER_ADD_INFO_PATH = "/customer/registerCustomerInfoforCounselor";
        /**
         * Paths for customers managed by a counselor (the B2B flow), used by addBmCustomer,
         * updateBmCustomer, getBmCustomer and postBmCustomerDelete.
         */
        public static final String BM_USER_UPDATE_INFO_PATH = "/customer/updateCustomerInfoforCounselor";
        public static final String BM_USER_GET_INFO_PATH = "/customer/getCustomerInfoforCounselor";
        public static final String BM_USER_DELETE_INFO_PATH = "/customer/deleteCustomerInfoforCounselor";

        // B2C User (Customer)
        public static final String USER_ADD_INFO_PATH = "/customer/registerCustomerInfo";
        /**
         * Paths for customers registering for themselves (the B2C flow), used by addCustomer,
         * updateCustomer, getCustomer and deleteCustomer.
         */
        public static final String USER_UPDATE_INFO_PATH = "/customer/updateCustomerInfo";
        public static final String USER_GET_INFO_PATH = "/customer/getCustomerInfo";
        public static final String USER_DELETE_INFO_PATH = "/customer/deleteCustomerInfo";

        /**
         * Persists the server choice as 0, 1 or 2. Any value not matched above, including a null
         * argument, lands in the last branch and stores 1, so setServer(null) selects production.
         * It writes through the static context, so it needs initialize to have run.
         */
        public static void setServer(CRMServerType crmServerType){
            if(crmServerType == CRMServerType.DEVELOPMENT) {
                PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", 0);

            }else if(crmServerType == CRMServerType.PRODUCTION){
                PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", 1);

            }else if(crmServerType == CRMServerType.CHINA_PROXY){
                PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", 2);

            }else{
                PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", 1);
            }
        }

        /**
         * Reads the stored choice on each call, so a setServer change applies to the next request
         * without re-initializing. For example, a stored 0 yields the development host followed by
         * ":3023", and a stored 2 yields the proxy host followed by ":3023".
         */
        public static String CRMAPIURL() {
            switch (PreferenceHandler.getIntPreferences(context, "pref_server_key_crm")) {

                case 0:
                    return CRM_API_URL_DEV + CRM_API_URL_PORT_DEV;

                case 1:
                    return CRM_API_URL_PRO + CRM_API_URL_PORT_PRO;

                case 2:
                    return CRM_API_URL_CHINA_PROXY + CRM_API_URL_PORT_CHINA_PROXY;

            }
            // Any stored value other than 0, 1 or 2 falls through the switch and gets the
            // production host with its port.
            return CRM_API_URL_PRO + CRM_API_URL_PORT_PRO;
        }

        /**
         * Same host selection as CRMAPIURL, but with the batch port and path. For example, a
         * stored 1 gives the production host + ":3021" + "/analysis/requestBatchID".
         */
        public static String getBatchIDUrl(){
            switch (PreferenceHandler.getIntPreferences(context, "pref_server_key_crm")){

                case 0:
                    return CRM_API_URL_DEV + BATCH_PORT + BATCH_TAIL;

                case 1:
                    return CRM_API_URL_PRO + BATCH_PORT + BATCH_TAIL;

                case 2:
                    return CRM_API_URL_CHINA_PROXY + BATCH_PORT + BATCH_TAIL;
            }
            return CRM_API_URL_PRO + BATCH_PORT + BATCH_TAIL;
        }

        /**
         * Ignores the stored server choice; the token URL is built only from the production host,
         * port ":3333" and the token path.
         */
        public static String getTokenUrl(){
            return CRM_API_URL_PRO + TOKEN_PORT + TOKEN_TAIL;
        }
    }

    /**
     * Only creates the HTTP client. configuration, authAPI and appCache stay null until
     * initialize, so calling any request method before it fails when those fields are used.
     */
    public DratavoCRMAPI(){
        httpClient = new OkHttpClient();
    }

    /**
     * Synchronized so that two threads racing on first use cannot create two instances; later
     * calls return the same object.
     */
    public static synchronized DratavoCRMAPI getInstance(){
        if(null == instance)
            instance = new DratavoCRMAPI();

        return instance;
    }


    /**
     * initialize counselor module, PLEASE CALL THIS BEFORE USING ANY OTHER METHODS
     * @param activityContext   Activity's (or MainApplication's) context
     */
    public synchronized void initialize(Context activityContext, int serverType) {
        // Stored in the static field, so it replaces the context for every instance and for
        // ServerProtocol. Passing an application context keeps the stored reference from holding
        // an activity alive.
        context = activityContext;

        // Created only once; a later initialize keeps the existing configuration. Exceptions here
        // are printed and swallowed, so initialize itself does not throw from this step.
        try{
            if(null == configuration)
                configuration = ICRMConfiguration.Factory.createConfiguration(context);

        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The auth singleton is fetched and initialized only the first time. Its failures are
            // also printed and swallowed, leaving authAPI possibly unset.
            if(null == authAPI){
                authAPI = DratavoAuthAPI.getInstance();
                authAPI.initialize(context);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Unlike the two fields above, appCache is rebuilt on every initialize call, keyed by the
        // configured package name.
        appCache = new AppCache(context, configuration.getPackageName());

    }

    /*
    Customer use API
     */

    /**
     *  Add a customer to remote database server
     *  Normal Use Case: ResponseCallback callback = new ResponseCallback() {
     *                      @Override
     *                      onSuccess(...) {}
     *
     *                      @Override
     *                      onFailure(...) {}
     *  }
     * @param callback
     * @param requestB2BCustomerInfo
     * In onSuccess(Object obj), you will receive the new customer's id returned from server
     * In onError(...), you will receive the error code; in onFailure(String message), the error message
     */
    public void requestB2BRegisterCustomer(ResponseCallback callback, RequestB2BCustomerInfo requestB2BCustomerInfo){
        // Overwrites register_date and program_code_id on the caller's object before reading it
        // back, so any values the caller set there are replaced and the object stays changed after
        // the call.
        requestB2BCustomerInfo.setRegister_date(JUtility.getDate());
        requestB2BCustomerInfo.setProgram_code_id(configuration.getAppID());

        // Every field of the B2B customer is sent as a form string; numeric getters go through
        // String.valueOf, so an int 0 is sent as "0". counselor_id ties the new customer to its
        // counselor.
        RequestBody reqBody = new FormBody.Builder()
                .add("name", requestB2BCustomerInfo.getName())
                .add("surname", requestB2BCustomerInfo.getSurname())
                .add("phone", requestB2BCustomerInfo.getPhone())
                .add("email", requestB2BCustomerInfo.getEmail())
                .add("gender", String.valueOf(requestB2BCustomerInfo.getGender()))
                .add("age", String.valueOf(requestB2BCustomerInfo.getAge()))
                .add("birth", requestB2BCustomerInfo.getBirth())
                .add("register_date", requestB2BCustomerInfo.getRegister_date())
                .add("skin_color_group_id", String.valueOf(requestB2BCustomerInfo.getSkin_color_group_id()))
                .add("ethnicity_id", String.valueOf(requestB2BCustomerInfo.getEthnicity_id()))
                .add("address", requestB2BCustomerInfo.getAddress())
                .add("city", requestB2BCustomerInfo.getCity())
                .add("state", requestB2BCustomerInfo.getState())
                .add("notes", requestB2BCustomerInfo.getNotes())
                .add("counselor_id", String.valueOf(requestB2BCustomerInfo.getCounselor_id() ))
                .add("program_code_id", String.valueOf(requestB2BCustomerInfo.getProgram_code_id()))
                .add("license_version_id", String.valueOf(requestB2BCustomerInfo.getLicense_version_id()))
                .build();

        // The callback receives the new customer id on success (see addBmCustomer).
        addBmCustomer(callback, reqBody);
    }
    /**
     * Update sends customer_id to pick the record and, unlike register, sends no register_date;
     * program_code_id is still refreshed from the configuration.
     */
    public void requestB2BUpdateCustomer(ResponseCallback callback, RequestB2BCustomerInfo requestB2BCustomerInfo){
        requestB2BCustomerInfo.setProgram_code_id(configuration.getAppID());

        RequestBody reqBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(requestB2BCustomerInfo.getCustomer_id()))
                .add("name", requestB2BCustomerInfo.getName())
                .add("surname", requestB2BCustomerInfo.getSurname())
                .add("phone", requestB2BCustomerInfo.getPhone())
                .add("email", requestB2BCustomerInfo.getEmail())
                .add("gender", String.valueOf(requestB2BCustomerInfo.getGender()))
                .add("age", String.valueOf(requestB2BCustomerInfo.getAge()))
                .add("birth", requestB2BCustomerInfo.getBirth())
                .add("skin_color_group_id", String.valueOf(requestB2BCustomerInfo.getSkin_color_group_id()))
                .add("ethnicity_id", String.valueOf(requestB2BCustomerInfo.getEthnicity_id()))
                .add("address", requestB2BCustomerInfo.getAddress())
                .add("city", requestB2BCustomerInfo.getCity())
                .add("state", requestB2BCustomerInfo.getState())
                .add("notes", requestB2BCustomerInfo.getNotes())
                .add("counselor_id", String.valueOf(requestB2BCustomerInfo.getCounselor_id()))
                .add("program_code_id", String.valueOf(requestB2BCustomerInfo.getProgram_code_id()))
                .add("license_version_id", String.valueOf(requestB2BCustomerInfo.getLicense_version_id()))
                .build();

        updateBmCustomer(callback, reqBody);
    }
    /**
     * The form carries only customer_id; postBmCustomerDelete reports the envelope status 200 to
     * onSuccess when the delete succeeds.
     */
    public void requestB2BDeleteCustomer(ResponseCallback callback, int customer_id){
        RequestBody reqBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customer_id))
                .build();

        postBmCustomerDelete(callback, reqBody);
    }
    /**
     * Lookup by customer_id alone; getBmCustomer parses the reply into CustomerInfo.
     */
    public void requestB2BGetCustomer(ResponseCallback callback, int customer_id){
        RequestBody reqBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customer_id))
                .build();

        getBmCustomer(callback, reqBody);
    }

    /**
     * Kept only for source compatibility: it ignores every argument, sends nothing and reports
     * onFailure at once on the calling thread.
     */
    @Deprecated
    public void requestRegisterCustomer(ResponseCallback callback, int loginserver_id, String name, String surname, String phone, String email, int gender, int age, String birth, int skin_color_group_id, String address, String city, String state, String notes, int ethnictiy_id) {
        callback.onFailure("It has been deprecated.");
    }
    /**
     * The B2C register form differs from the B2B one: it sends loginserver_id and customer_name
     * instead of name, and has no counselor_id. The register date and program code are stamped
     * onto the caller's object first.
     */
    public void requestB2CRegisterCustomer(ResponseCallback callback, RequestB2CCustomerInfo requestB2CCustomerInfo){
        requestB2CCustomerInfo.setRegister_date(JUtility.getDate());
        requestB2CCustomerInfo.setProgram_code_id(configuration.getAppID());

        RequestBody authBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(requestB2CCustomerInfo.getLoginserver_id()))
                .add("customer_name", requestB2CCustomerInfo.getCustomer_name())
                .add("surname", requestB2CCustomerInfo.getSurname())
                .add("phone", requestB2CCustomerInfo.getPhone())
                .add("email", requestB2CCustomerInfo.getEmail())
                .add("gender", String.valueOf(requestB2CCustomerInfo.getGender()))
                .add("age", String.valueOf(requestB2CCustomerInfo.getAge()))
                .add("birth", requestB2CCustomerInfo.getBirth())
                .add("register_date", requestB2CCustomerInfo.getRegister_date())
                .add("skin_color_group_id", String.valueOf(requestB2CCustomerInfo.getSkin_color_group_id()))
                .add("ethnicity_id", String.valueOf(requestB2CCustomerInfo.getEthnicity_id()))
                .add("address", requestB2CCustomerInfo.getAddress())
                .add("city", requestB2CCustomerInfo.getCity())
                .add("state", requestB2CCustomerInfo.getState())
                .add("notes", requestB2CCustomerInfo.getNotes())
                .add("program_code_id", String.valueOf(requestB2CCustomerInfo.getProgram_code_id()))
                .add("license_version_id", String.valueOf(requestB2CCustomerInfo.getLicense_version_id()))
                .build();

        addCustomer(callback, authBody);
    }
    /**
     * Like the other deprecated overloads, it sends no request and calls onFailure right away.
     */
    @Deprecated
    public void requestUpdateCustomer(ResponseCallback callback, int customer_id, String customer_name, String surname, String phone, String email, int gender, int age, String birth, int skin_color_group_id, String address, String city, String state, String notes, int ethnicity_id) {
        callback.onFailure("This method has been deprecated .");
    }
    /**
     * customer_id selects the record; register_date is not sent, so the server-side registration
     * date is left as is.
     */
    public void requestB2CUpdateCustomer(ResponseCallback callback, RequestB2CCustomerInfo requestB2CCustomerInfo){
        requestB2CCustomerInfo.setProgram_code_id(configuration.getAppID());

        RequestBody reqBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(requestB2CCustomerInfo.getCustomer_id()))
                .add("customer_name", requestB2CCustomerInfo.getCustomer_name())
                .add("surname", requestB2CCustomerInfo.getSurname())
                .add("phone", requestB2CCustomerInfo.getPhone())
                .add("email", requestB2CCustomerInfo.getEmail())
                .add("gender", String.valueOf(requestB2CCustomerInfo.getGender()))
                .add("age", String.valueOf(requestB2CCustomerInfo.getAge()))
                .add("birth", requestB2CCustomerInfo.getBirth())
                .add("skin_color_group_id", String.valueOf(requestB2CCustomerInfo.getSkin_color_group_id()))
                .add("ethnicity_id", String.valueOf(requestB2CCustomerInfo.getEthnicity_id()))
                .add("address", requestB2CCustomerInfo.getAddress())
                .add("city", requestB2CCustomerInfo.getCity())
                .add("state", requestB2CCustomerInfo.getState())
                .add("notes", requestB2CCustomerInfo.getNotes())
                .add("program_code_id", String.valueOf(requestB2CCustomerInfo.getProgram_code_id()))
                .add("license_version_id", String.valueOf(requestB2CCustomerInfo.getLicense_version_id()))
                .build();

        updateCustomer(callback, reqBody);
    }
    /**
     * Builds a one-field form from the argument and hands it to deleteCustomer, which reports
     * status 200 on success.
     */
    public void requestB2CDeleteCustomer(ResponseCallback callback, int loginserver_id){
        RequestBody reqBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(loginserver_id))
                .build();

        deleteCustomer(callback, reqBody);
    }
    /**
     * The B2C lookup is keyed by loginserver_id, not by customer id; getCustomer parses the reply
     * into CustomerInfo.
     */
    public void requestB2CGetCustomer(ResponseCallback callback, int loginserver_id){
        RequestBody reqBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(loginserver_id))
                .build();

        getCustomer(callback, reqBody);
    }


    /*
    Counselor use API start
     */
    public void requestRegisterCounselor(ResponseCallback callback, RequestCounselorInfo requestCounselorInfo){
        // These four setters force server-controlled values whatever the caller supplied: today's
        // date, the branch id from CompanyInfo, the configured app id and the STANDARD license id.
        requestCounselorInfo.setRegister_date(JUtility.getDate());
        requestCounselorInfo.setBranch_id(CompanyInfo.DRATAVO_COMPANY.getValue());
        requestCounselorInfo.setProgram_code_id(configuration.getAppID());
        requestCounselorInfo.setLicense_version_id(LicenseID.STANDARD.getValue());

        // company_id, store_id and rank_id come from the caller as they are; branch_id,
        // program_code_id and license_version_id carry the values forced above.
        RequestBody reqBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(requestCounselorInfo.getLoginserver_id()))
                .add("name", requestCounselorInfo.getName())
                .add("surname", requestCounselorInfo.getSurname())
                .add("phone", requestCounselorInfo.getPhone())
                .add("email", requestCounselorInfo.getEmail())
                .add("gender", String.valueOf(requestCounselorInfo.getGender()))
                .add("register_date", requestCounselorInfo.getRegister_date())
                .add("memo", requestCounselorInfo.getMemo())
                .add("company_id", String.valueOf(requestCounselorInfo.getCompany_id()))
                .add("branch_id", String.valueOf(requestCounselorInfo.getBranch_id()))
                .add("store_id", String.valueOf(requestCounselorInfo.getStore_id()))
                .add("rank_id", String.valueOf(requestCounselorInfo.getRank_id()))
                .add("program_code_id", String.valueOf(requestCounselorInfo.getProgram_code_id()))
                .add("license_version_id", String.valueOf(requestCounselorInfo.getLicense_version_id()))
                .build();

        // On success the callback receives the new counselor id, taken from CounselorAccount.
        addCounselor(callback, reqBody);
    }

    /**
     * Replaced by the RequestCounselorInfo overload; this one sends nothing and fails immediately
     * through onFailure.
     */
    @Deprecated
    public void requestRegisterCounselor(ResponseCallback callback, int loginserver_id, String name, String surname, String phone, String email, int gender, String memo, JobPosition rankID) {
        callback.onFailure("This method has been deprecated .");
    }
    /**
     * Forces the same branch, program and license values onto the caller's object as register
     * does; counselor_id in the form selects the record to update.
     */
    public void requestUpdateCounselor(ResponseCallback callback, RequestCounselorInfo requestCounselorInfo){
        requestCounselorInfo.setBranch_id(CompanyInfo.DRATAVO_COMPANY.getValue());
        requestCounselorInfo.setProgram_code_id(configuration.getAppID());
        requestCounselorInfo.setLicense_version_id(LicenseID.STANDARD.getValue());

        // The update form sends branch_id among the forced values, and no register_date, so the
        // registration date is not changed by an update.
        RequestBody reqBody = new FormBody.Builder()
                .add("counselor_id", String.valueOf(requestCounselorInfo.getCounselor_id()))
                .add("name", requestCounselorInfo.getName())
                .add("surname", requestCounselorInfo.getSurname())
                .add("phone", requestCounselorInfo.getPhone())
                .add("email", requestCounselorInfo.getEmail())
                .add("gender", String.valueOf(requestCounselorInfo.getGender()))
                .add("memo", requestCounselorInfo.getMemo())
                .add("company_id", String.valueOf(requestCounselorInfo.getCompany_id()))
                .add("branch_id", String.valueOf(requestCounselorInfo.getBranch_id()))
                .add("store_id", String.valueOf(requestCounselorInfo.getStore_id()))
                .add("rank_id", String.valueOf(requestCounselorInfo.getRank_id()))
                .build();

        updateCounselor(callback, reqBody);
    }
    /**
     * One-field form keyed by counselor_id; deleteCounselor reports the envelope status on
     * success.
     */
    public void requestDeleteCounselor(ResponseCallback callback, int counselor_Id){
        RequestBody reqBody = new FormBody.Builder()
                .add("counselor_id", String.valueOf(counselor_Id))
                .build();

        deleteCounselor(callback, reqBody);
    }
    /**
     * The counselor is looked up by loginserver_id, and the result arrives as CounselorInfo built
     * with appCache.
     */
    public void requestGetCounselor(ResponseCallback callback, int loginserver_id){

        RequestBody reqBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(loginserver_id))
                .build();

        getCounselor(callback, reqBody);
    }

    /**
     * Return a list of user according to the counselor's C_ID (counselor_id)
     * @param callback
     * @param counselor_id to identify the user_profile through counselor, which can be found in {@link CounselorInfo}
     * @param page output according to page number
     * @param per_page output according to per page number
     */
    public void requestUserList(ResponseCallback callback, int counselor_id, int licenseVersionId, int page, int per_page){
        // The page size is sent under the form key "per", not "per_page". program_code_id comes
        // from the configuration, while licenseVersionId is passed through from the caller. For
        // example, page 2 with per_page 20 sends page=2 and per=20.
        RequestBody reqBody = new FormBody.Builder()
                .add("counselor_id", String.valueOf(counselor_id))
                .add("program_code_id", String.valueOf(configuration.getAppID()))
                .add("license_version_id", String.valueOf(licenseVersionId))
                .add("page", String.valueOf(page))
                .add("per", String.valueOf(per_page))
                .build();

        // On success the callback receives a UserList parsed from the envelope.
        getCustomerList(callback, reqBody);
    }

    /**
     * Posts a counselor registration request to {@link ServerProtocol#BM_ADD_INFO_PATH}.
     * When the server rejects the access token (status 40014, 41001 or 42001),
     * re-authenticates and retries the request.
     */
    public final void addCounselor(ResponseCallback callback, RequestBody reqBody) {
        // The URL is resolved at call time from the stored server choice and kept in a local
        // variable, so a retry uses the same URL even if setServer is called meanwhile.
        String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_ADD_INFO_PATH;
        // The token is read once when the request is built; a later retry uses whatever token the
        // re-authentication produces, not this value.
        Request request = new Request.Builder().url(url).post(reqBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Replaces the shared call field with this request before it is enqueued.
        call = httpClient.newCall(request);
        // enqueue returns at once; OkHttp runs these callbacks on its dispatcher thread, so any
        // callback that touches UI must switch threads itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Transport-level failures (no connection, timeout, cancellation) reach the caller
                // only as the exception message through onFailure.
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read to a string before any status check; it can be consumed only
                // once, so later code must use resString rather than re-reading the response.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    // Success needs two checks: the HTTP code must be 200 and the envelope's own
                    // "status" field must also be 200. Any other HTTP code goes to onError, even
                    // an auth-related one, because only the envelope status can trigger
                    // re-authentication.
                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");
                        if(status == 200){
                            // success
                            CounselorAccount counselorAccount = new CounselorAccount(body);
                            // Only the new counselor id is returned to the caller, not the whole
                            // account object.
                            callback.onSuccess( counselorAccount.getCounselor_id() );

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, reqBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Raised while parsing the envelope or reading fields from it; the caller gets
                    // the parse message through onFailure instead of onError.
                    e.printStackTrace(); 
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Same two-level status handling as addCounselor. On success the envelope is turned into
     * CounselorInfo together with appCache, which is why initialize must have created appCache
     * before this is called.
     */
    public final void getCounselor(ResponseCallback callback, RequestBody reqBody) {
        // Resolved once and reused both for the first request and for any retry after
        // re-authentication.
        String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_GET_INFO_PATH;
        Request request = new Request.Builder().url(url).post(reqBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Shares the call field with every other helper, so it ends up holding whichever request
        // was enqueued last.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                // Network errors arrive here rather than in onResponse, so onError is never called
                // for them.
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read once before branching, because the response body cannot be read twice.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    // A non-200 HTTP code skips envelope parsing and goes straight to onError with
                    // the HTTP code.
                    if (statusCode == 200) {

                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");

                        if(status == 200){
                            // success
                            CounselorInfo counselorInfo = new CounselorInfo(body, appCache);
                            // The parsed CounselorInfo object is passed to onSuccess.
                            callback.onSuccess(counselorInfo);

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, reqBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures are printed and reported through onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * On success this helper returns the numeric envelope status (200) rather than an updated
     * record, so the caller must request the counselor again to see the new values.
     */
    public final void updateCounselor(ResponseCallback callback, RequestBody requestBody) {
        String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_UPDATE_INFO_PATH;
        // The request body is kept by the anonymous callback so the same form can be re-sent after
        // re-authentication.
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read once before the status checks; the response body cannot be read a second
                // time.
                String responseBodyString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody responseBody = new com.dratavo.sdk.util.ResponseBody(responseBodyString);
                        int status = responseBody.getInt("status");

                        // On success the caller receives the number 200.
                        if(status == 200){
                            // success
                            callback.onSuccess(status);

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure with the parser's message.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Same flow as updateCounselor: onSuccess receives status 200, with no record data.
     */
    public final void deleteCounselor(final ResponseCallback callback, RequestBody requestBody) {
        // Final so the anonymous callback can capture it for the retry path.
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_DELETE_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read once before branching; the body cannot be read again.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");

                        // Only an envelope status of exactly 200 counts as success.
                        if(status == 200){
                            // success
                            callback.onSuccess(status);

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
        /**
         * Fetches one page of the counselor's customers; the page and the page size come from the
         * form built in requestUserList.
         */
        public final void getCustomerList(ResponseCallback callback, RequestBody requestBody) {
        // The URL is resolved from the stored server choice when this method runs.
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_GET_INFO_LIST_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Read once before the status checks; the body cannot be read again.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");

                        if(status == 200){
                            // success
                            UserList userList = new UserList(body);
                            callback.onSuccess( userList );

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /*
        B2C User Relative Methods
     */
    public final void addCustomer(ResponseCallback callback, RequestBody requestBody) {
        // Posts a self-registration (B2C) to the customer register path. On success the caller
        // receives the new customer id taken from UserAccount.
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.USER_ADD_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Replaces the shared call field with this request.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Read once before the status checks; the body cannot be read again.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");
                        // Envelope status 200 is the only success case; the id is extracted before
                        // onSuccess is called.
                        if (status == 200) {
                            // success
                            UserAccount userAccount = new UserAccount(body);
                            callback.onSuccess( userAccount.getCustomer_id() );

                        } else {
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    } else {
                        // An HTTP code other than 200 is passed to onError without reading the
                        // body's envelope.
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Looks up a B2C customer by the loginserver_id in the form and returns a CustomerInfo on
     * success.
     */
    public final void getCustomer(ResponseCallback callback, RequestBody requestBody) {
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.USER_GET_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Replaces the shared call field with this request.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Read once before the status checks; the body cannot be read again.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");

                        if(status == 200){
                            // success
                            CustomerInfo customerInfo = new CustomerInfo(body);

                            // The parsed CustomerInfo object is passed to onSuccess.
                            callback.onSuccess(customerInfo);

                        }else{

                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Same update flow as the counselor variant: onSuccess receives the status 200 and no record
     * data.
     */
    public final void updateCustomer(ResponseCallback callback, RequestBody requestBody) {
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.USER_UPDATE_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // requireNonNull throws a NullPointerException if the response has no body. That
                // exception is not a ResponseBodyException, so the catch below does not turn it
                // into onFailure.
                String responseBodyString = Objects.requireNonNull(response.body()).string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody responseBody = new com.dratavo.sdk.util.ResponseBody(responseBodyString);
                        // The envelope status decides what happens next, as in the other helpers.
                        int status = responseBody.getInt("status");


                        // Only an envelope status of exactly 200 counts as success.
                        if(status == 200){
                            // success
                            callback.onSuccess(status);

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Deletes a B2C customer through the customer delete path and reports status 200 to onSuccess
     * when it works.
     */
    public final void deleteCustomer(final ResponseCallback callback, RequestBody requestBody) {
        // Final so the anonymous callback can capture it for the retry path.
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.USER_DELETE_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read once before the status checks; the body cannot be read again.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");

                        // Only an envelope status of exactly 200 counts as success.
                        if(status == 200){
                            // success
                            callback.onSuccess(status);

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /*
        B2B User Relative Methods
     */
    public final void addBmCustomer(ResponseCallback callback, RequestBody requestBody) {
        // Registers a counselor-managed (B2B) customer; on success the caller receives the new
        // customer id from UserAccount. Unlike most helpers, it treats HTTP 403 separately.
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_USER_ADD_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Replaces the shared call field with this request.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Logs the Response object itself (status line and URL), not the body, under the
                // "RegisterCustomer" tag.
                Log.d("RegisterCustomer", "onResponse:  " + response );
                // Read once before the status checks; the body cannot be read again.
                String resString = response.body().string();
                try {

                    // Here the HTTP code is read inside the try block, which does not change the
                    // result, because code() does not throw ResponseBodyException.
                    int statusCode = response.code();

                    if(statusCode == 200){
                        com.dratavo.sdk.util.ResponseBody responseBody = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = responseBody.getInt("status");

                        if(status == 200){
                            // success
                            UserAccount userAccount = new UserAccount(responseBody);
                            // Only the new customer id is passed to onSuccess.
                            callback.onSuccess(userAccount.getCustomer_id());

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else if(statusCode == 403){
                        // 403
                        try{

                            // For a 403 the caller gets a readable string through the String
                            // overload of onError. For example, with the reason phrase "Forbidden"
                            // the text is "Code: 403", a line break, then " Message: Forbidden".
                            String msg = "Code: " + statusCode;
                            msg += "\n Message: " + response.message();
                            callback.onError(msg);

                        }catch (Exception e){
                            // If building or delivering that string throws, the caller still gets
                            // the plain numeric code 403 through the int overload.
                            callback.onError(statusCode);
                        }

                    }else{
                        // Any other HTTP code goes to the numeric onError.
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Fetches a B2B customer by customer_id and returns a CustomerInfo on success; unlike the B2B
     * add and update helpers, a 403 here goes to the numeric onError.
     */
    public final void getBmCustomer(ResponseCallback callback, RequestBody requestBody) {
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_USER_GET_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Replaces the shared call field with this request.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Read once before the status checks; the body cannot be read again.
                String resString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody body = new com.dratavo.sdk.util.ResponseBody(resString);
                        int status = body.getInt("status");

                        if(status == 200){
                            // success

                            CustomerInfo customerInfo = new CustomerInfo(body);

                            // The parsed CustomerInfo object is passed to onSuccess.
                            callback.onSuccess(customerInfo);

                        }else{

                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Updates a B2B customer. On success the caller receives status 200, and an HTTP 403 is
     * reported as text, the same way as in addBmCustomer.
     */
    public final void updateBmCustomer(ResponseCallback callback, RequestBody requestBody) {
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_USER_UPDATE_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Replaces the shared call field with this request.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Logs the Response object (status line and URL), not the body, under the
                // "UpdateCustomer" tag.
                Log.d("UpdateCustomer", "onResponse:  " + response );
                // Read once before the status checks; the body cannot be read again.
                String responseBodyString = response.body().string();
                try {
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody responseBody = new com.dratavo.sdk.util.ResponseBody(responseBodyString);
                        int status = responseBody.getInt("status");


                        // Only an envelope status of exactly 200 counts as success.
                        if(status == 200){
                            // success
                            callback.onSuccess(status);

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else if(statusCode == 403){
                    // 403
                    try{

                        // Builds the same "Code:" and " Message:" text as addBmCustomer from the
                        // HTTP code and the reason phrase, and passes it to the String onError.
                        String msg = "Code: " + statusCode;
                        msg += "\n Message: " + response.message();
                        callback.onError(msg);

                    }catch (Exception e){
                        // If building or delivering the text throws, the caller gets the plain
                        // numeric 403 instead.
                        callback.onError(statusCode);
                    }

                }else{
                    // Any other HTTP code goes to the numeric onError.
                    callback.onError(statusCode);
                }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
    /**
     * Deletes a B2B customer by customer_id and reports status 200 on success; 403 gets no special
     * text here.
     */
    public final void postBmCustomerDelete(final ResponseCallback callback, RequestBody requestBody) {
        // Final so the anonymous callback can capture it for the retry path.
        final String url = ServerProtocol.CRMAPIURL() + ServerProtocol.BM_USER_DELETE_INFO_PATH;
        Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();
        // Replaces the shared call field with this request.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read once before the status checks; the body cannot be read again.
                String responseBodyString = response.body().string();
                int statusCode = response.code();
                try {

                    if (statusCode == 200) {
                        com.dratavo.sdk.util.ResponseBody responseBody = new com.dratavo.sdk.util.ResponseBody(responseBodyString);
                        int status = responseBody.getInt("status");


                        // Only an envelope status of exactly 200 counts as success.
                        if(status == 200){
                            // success
                            callback.onSuccess(status);

                        }else{
                            // fail
                            if( status == 40014 || status == 41001 || status == 42001){
                                // unauthorized
                                reauthenticateAndRetry(DratavoCRMAPI.this, callback, url, requestBody);

                            }else{

                                // error code
                                callback.onError(status);
                            }
                        }

                    }else {
                        // error code
                        callback.onError(statusCode);
                    }

                }catch (com.dratavo.sdk.util.ResponseBody.ResponseBodyException e){
                    // Parse failures go to onFailure.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }


    /**
     * Re-authenticates through {@link DratavoAuthAPI} and then retries the request
     * when the server rejects the access token.
     */
    public static void reauthenticateAndRetry(DratavoCRMAPI crmapi, ResponseCallback callback, String url, RequestBody reqBody){
        // Packs the instance, the caller's callback, the already resolved URL and the original
        // form body into an AuthRetryCallback and passes it to authAPI.requestAuth. Whatever
        // happens after that, including whether and how often the request is sent again, is
        // decided by that callback.
        crmapi.authAPI.requestAuth(new AuthRetryCallback(crmapi, callback, url, reqBody));
    }

    /**
     * Interface that customer calls to set Server Type
     * @param serverType, {@link CRMServerType}
     */
    public void setServer(CRMServerType serverType){
        // Delegates to ServerProtocol, which writes the preference through the static context, so
        // call it after initialize. The new choice applies from the next request, because every
        // helper resolves its URL when it is called.
        ServerProtocol.setServer(serverType);
    }

    /**
     * Returns a hard-coded version literal; nothing else in this class reads it.
     */
    public String getSDKVersion(){
        return "1.0.3";
    }

    /**
     * The server choices stored by ServerProtocol.setServer: DEVELOPMENT maps to 0, PRODUCTION to
     * 1 and CHINA_PROXY to 2, and each number selects the matching host in CRMAPIURL and
     * getBatchIDUrl.
     */
    public enum CRMServerType{
        DEVELOPMENT,
        PRODUCTION,
        CHINA_PROXY
    }
}
