/*
 * Wraps the login server's HTTP API for an Android app: email or social signup and login, profile
 * read and update, password change and recovery, product entry checks and a consultant list. A
 * process-wide instance holds one OkHttpClient, the loaded configuration, a LoginCache for the
 * session token, and the last account or product parsed from a response. Most request methods pick
 * their path and token header from the configured user type, call onDidStart, enqueue the call and
 * report through the ResponseCallback from OkHttp's worker thread. initialize must run before any
 * request, because requests read the configuration and cache, and ApiPaths reads the static
 * context to choose a server.
 */
package com.dratavo.sdk.login.network;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dratavo.sdk.common.PreferenceHandler;
import com.dratavo.sdk.login.IConfiguration;
import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.login.network.model.CounselorAccount;
import com.dratavo.sdk.login.network.model.ProductInfo;
import com.dratavo.sdk.login.network.model.UserAccount;
import com.dratavo.sdk.login.network.request.RequestGetBMListInfo;
import com.dratavo.sdk.login.network.request.RequestLoginInfo;
import com.dratavo.sdk.login.network.response.ErrorBody;
import com.dratavo.sdk.login.network.response.ResponseSignup;
import com.dratavo.sdk.util.CompanyInfo;
import com.dratavo.sdk.util.JobPosition;
import com.dratavo.sdk.util.ResponseBody;
import com.dratavo.sdk.util.ResponseCallback;
import com.dratavo.sdk.util.UserType;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state lives in public fields that callers can write directly. For example, a configuration
 * assigned before initialize is kept, and the factory is skipped.
 */
public class DratavoLoginAPI {
    /**
     * HTTP method names passed to Request.Builder.method for the GET and PUT requests below; POST
     * requests use .post() instead.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String PUT = "PUT";

    /**
     * Static, so the nested ApiPaths class can read server preferences through it. It is set by
     * initialize and shared by every instance.
     */
    public static Context  context;

    /**
     * Product parsed from the last successful product-info or product-enter response.
     * onRequestUseProduct returns its app object when this is set.
     */
    public ProductInfo productInfo;

    /**
     * Created in initialize. It holds the session token written by saveToken and is handed to
     * every parsed account and product.
     */
    public LoginCache loginCache;
    /**
     * Last account parsed while the user type is USER. getAccountEmail and getAccountID read it
     * and return null or -1 while it is still null.
     */
    public UserAccount userAccount = null;
    /**
     * Last account parsed for any user type other than USER, read by the same getters through
     * their default branch.
     */
    public CounselorAccount counselorAccount = null;

    /**
     * Shared by every request except onRequestGetProductInfo, which is why cancelTask can reach
     * their calls through this client's dispatcher.
     */
    public OkHttpClient httpClient;
    public IConfiguration configuration;

    /**
     * Each request method overwrites this with its newest call, so it holds only the most recent
     * one. cancelTask works on the dispatcher, not on this field.
     */
    public Call call;

    /**
     * Debug overrides read by getPassword and getAppId. They apply only while debugMode is true
     * and the value differs from its unset marker, which is null for the password and -1 for the
     * id.
     */
    public boolean debugMode = false;
    public int debugAppId = -1;
    public String debugPassword = null;

    public static DratavoLoginAPI instance;

    /**
     * Lazily creates the shared instance. It is synchronized so that two threads calling it first
     * at the same time get the same object. The constructor is public, so directly created
     * instances share only the static fields with it.
     */
    public synchronized static DratavoLoginAPI getInstance() {
        if (instance == null) {
            instance = new DratavoLoginAPI();
        }
        return instance;
    }

    /**
     * Each instance gets its own OkHttpClient. No configuration or cache exists until initialize
     * runs.
     */
    public DratavoLoginAPI() {
        httpClient = new OkHttpClient();
    }

    /**
     * Must be called before any request or any ApiPaths use. The configuration is built only on
     * the first call and kept afterwards, while a new LoginCache keyed by the configuration's
     * package name is created on every call.
     */
    public synchronized void initialize(Context context) {
        this.context = context;

        // A factory exception is only printed here, and configuration keeps whatever value it had
        // before.
        try {
            if (configuration == null) configuration = IConfiguration.Factory.createConfiguration(context);
        } catch(Exception e) {
            e.printStackTrace();
        }

        loginCache = new LoginCache(context, configuration.getPackageName());
    }

    /**
     * Static helper that writes the flag to shared preferences through PreferenceHandler. It needs
     * only the given Context, not an initialized instance.
     */
    public static void setIndividuel(Context context, boolean isIndividuel) {
        PreferenceHandler.setBoolPreferences(context, "PREF_KEY_IS_INDIVIDUEL", isIndividuel);
    }



    /**
     * Passing isDebug as false keeps the stored id and password, but makes getAppId and
     * getPassword fall back to the configuration.
     */
    public void setDebugMode(boolean isDebug, int debugAppId, String password) {
        this.debugMode = isDebug;
        this.debugAppId = debugAppId;
        this.debugPassword = password;
    }

    /**
     * Example: after setDebugMode(true, 5, null) the password still comes from the configuration
     * because debugPassword is null, while getAppId returns 5.
     */
    public final String getPassword() {
        if (debugPassword == null || !debugMode) {
            return configuration.getAppPassword();
        } else {
            return debugPassword;
        }
    }

    /**
     * -1 marks an unset debug id, so a debug id of -1 can never override the configuration.
     * Example: setDebugMode(true, 12, "p") makes this return 12, while setDebugMode(false, 12,
     * "p") returns the configured id.
     */
    public final int getAppId() {
        if (debugAppId == -1|| !debugMode) {
            return configuration.getAppID();
        } else {
            return debugAppId;
        }
    }

    /**
     * Maps a missing cached token to the string NONE, so callers can compare strings without a
     * null check. When a token exists, the cache is read twice.
     */
    public final String getToken() {
        if (loginCache.getToken() == null) return "NONE";
        else return loginCache.getToken();
    }


    /**
     * Guard used by the token-bearing requests. When no token is cached it reports -101 through
     * onError, before any onDidStart, and returns false so that the caller returns without sending
     * anything.
     */
    public final boolean hasToken(ResponseCallback response){
        if (getToken().equals("NONE")){
            response.onError(-101);
            return false;
        }
        return true;
    }

    public String getSDKVersion() {
        return "1.0.3";
    }


    /**
     * Numeric value of the configured user type. It needs the configuration that initialize
     * supplies.
     */
    public int getUsertype(){
       return this.configuration.getUserType().getValue();

    }
    /**
     * Only USER reads userAccount; every other user type falls into the default branch and reads
     * counselorAccount. Returns null until a signup, login or info request has loaded the matching
     * account.
     */
    public String getAccountEmail(){
        String accountEmail = null;
        switch (configuration.getUserType()){
            case USER :
                if (this.userAccount != null){
                    accountEmail = this.userAccount.getEmail();
                }
                break;
            default:
                if (this.counselorAccount != null){
                    accountEmail = this.counselorAccount.getEmail();
                }
                break;
        }
        return accountEmail;
    }

    /**
     * Uses the same selection as getAccountEmail and returns -1 when no matching account is loaded
     * yet.
     */
    public int getAccountID(){
        int accountId = -1;
        switch (configuration.getUserType()){
            case USER :
                if (this.userAccount != null){
                    accountId = this.userAccount.getAccount_id();
                }
                break;
            default:
                if (this.counselorAccount != null){
                    accountId = this.counselorAccount.getAccount_id();
                }
                break;
        }
        return accountId;
    }

    /**
     * Cancels both the waiting and the in-flight calls on the shared client. OkHttp then ends each
     * cancelled call in its onFailure with an IOException, so the callbacks receive onFailure.
     */
    public void cancelTask(){
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }

        for (Call call : httpClient.dispatcher().runningCalls()) {
            call.cancel();
        }

    }

    /**
     * Creates an account from the fields in info, plus OS, language and app id from the
     * configuration, and posts it to the user or consultant signup path depending on user type. On
     * HTTP 200 the body becomes the account object, its token is saved, and the account goes to
     * onSuccess. Any other status goes to onError with the server's error code, or -1 if none can
     * be read.
     */
    public void requestSignup(final ResponseCallback callback, RequestLoginInfo info){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        RequestBody formBody = new FormBody.Builder()
                .add("email", info.getEmail())
                .add("password", info.getPassword())
                .add("os", configuration.getOS())
                .add("language",configuration.getLanguageCode())
                .add("app_id", String.valueOf(getAppId()))
                .build();

        // ApiPaths.LoginAPIURL reads the server preference on every call, so a setServer call
        // takes effect from the next request.
        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_SIGNUP_PATH:
                        ApiPaths.BM_SIGNUP_PATH))
                .post(formBody)
                .build();

        // onDidStart runs on the caller's thread before enqueue. Every later callback arrives on
        // an OkHttp worker thread, so UI work inside them has to switch threads itself.
        callback.onDidStart();
        // The new call replaces the call field, which only ever holds the latest request.
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // An OkHttp response body can be consumed only once, so it is kept as a string and
                // reused by both the success and the error parsing.
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        // If the UserAccount or CounselorAccount constructor throws
                        // ResponseBodyException, the field keeps its old value, no token is saved
                        // and the outer catch sends onFailure.
                        ResponseSignup responseSignup = new ResponseSignup(strResponse);
                        if (configuration.getUserType()== UserType.USER) {
                            // The account is stored in the field before onSuccess, so
                            // getAccountEmail and getAccountID already see it inside the callback.
                            userAccount = new UserAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(counselorAccount);
                        }
                    } else {
                        int errorCode = -1;
                        // The error code falls back to -1 when the body holds no readable code;
                        // the JSONException is only printed.
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        }); //enqueue
    }
    /**
     * Older form of signup that sends no app_id. Otherwise its request and response handling match
     * the RequestLoginInfo overload.
     */
    @Deprecated
    public void requestSignup(final ResponseCallback callback, String email, String password){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("os", configuration.getOS())
                .add("language",configuration.getLanguageCode())
                .build();

        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_SIGNUP_PATH:
                        ApiPaths.BM_SIGNUP_PATH))
                .post(formBody)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        ResponseSignup responseSignup = new ResponseSignup(strResponse);
                        if (configuration.getUserType()== UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(counselorAccount);
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        }); //enqueue
    }

    /**
     * Email and password login for the configured user type. Unlike signup, the form carries
     * app_id but no OS or language. On success it replaces the matching account, stores the
     * returned token and passes the account to onSuccess.
     */
    public void requestLogin(final ResponseCallback callback, String email, String password){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("app_id", String.valueOf(getAppId()))
                .build();

        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_LOGIN_PATH:
                        ApiPaths.BM_LOGIN_PATH))
                .post(formBody)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                // The body carries the session token, so only the status code is logged
                Log.v("requestLogin", String.valueOf(response.code()));
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        ResponseSignup responseSignup = new ResponseSignup(strResponse);
                        if (configuration.getUserType() == UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(counselorAccount);
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        }); //enqueue
    }

    /**
     * Social login. strSNSType and strSNSId go in the social and social_id fields, together with
     * the app id. Response handling is the same as in requestLogin.
     */
    public void requestLoginSNS(final ResponseCallback callback, String strSNSType, String strSNSId){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        RequestBody formBody = new FormBody.Builder()
                .add("social", strSNSType)
                .add("social_id", strSNSId)
                .add("app_id", String.valueOf(getAppId()))
                .build();

        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_LOGIN_SNS_PATH:
                        ApiPaths.BM_LOGIN_SNS_PATH))
                .post(formBody)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        ResponseSignup responseSignup = new ResponseSignup(strResponse);
                        if (configuration.getUserType()== UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(counselorAccount);
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        }); //enqueue
    }
    /**
     * Reloads the current account using the cached token, with no request body. The header name
     * follows the user type: the user token header for USER and the consultant token header for
     * every other type.
     */
    public void requestGetInfo(final ResponseCallback callback){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        // Returns before onDidStart when no token is cached, so the callback sees only
        // onError(-101).
        if (!hasToken(callback)) return;
        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_GET_INFO_PATH:
                        ApiPaths.BM_GET_INFO_PATH))
                .method(GET, null)
                .addHeader(configuration.getUserType()==UserType.USER?
                        "X-DRATAVO-TOKEN":
                        "X-DRATAVO-CONSULTANT-TOKEN", getToken())
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        ResponseSignup responseSignup = new ResponseSignup(strResponse);
                        // Here the token is saved before the account is built, so a token in the
                        // response is stored even if account parsing then throws.
                        saveToken(responseSignup);
                        // The branch test is inverted compared with the other methods but selects
                        // the same way: USER fills userAccount, and every other type fills
                        // counselorAccount.
                        if (configuration.getUserType()!= UserType.USER) {
                            counselorAccount = new CounselorAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            callback.onSuccess(counselorAccount);
                        } else {
                            userAccount = new UserAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            callback.onSuccess(userAccount);
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * PUT update of the profile fields for the configured user type, sending OS and language as
     * well. OkHttp's FormBody.Builder.add does not accept null values, so every string argument
     * must be non-null.
     */
    public void requestUpdateInfo(final ResponseCallback callback, String name, String phone, String birth, String address, String note){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        // Without a cached token, only onError(-101) is sent and no request is made.
        if (!hasToken(callback)) return;
        RequestBody formBody = new FormBody.Builder()
                .add("name", name)
                .add("os", configuration.getOS())
                .add("language",configuration.getLanguageCode())
                .add("phone", phone)
                .add("birth", birth)
                .add("address", address)
                .add("note", note)
                .build();

        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_UPDATE_INFO_PATH:
                        ApiPaths.BM_UPDATE_INFO_PATH))
                .method(PUT, formBody)
                .addHeader(configuration.getUserType() == UserType.USER ?
                        "X-DRATAVO-TOKEN" :
                        "X-DRATAVO-CONSULTANT-TOKEN", getToken())
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        ResponseSignup responseSignup = new ResponseSignup(strResponse);
                        if (configuration.getUserType()== UserType.USER) {
                            userAccount = new UserAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(userAccount);
                        } else {
                            counselorAccount = new CounselorAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                            saveToken(responseSignup);
                            callback.onSuccess(counselorAccount);
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Consultant profile update. It always sends the consultant token header and always builds a
     * CounselorAccount on success, whatever user type is configured. jobPosition must be non-null
     * because its string value is read while building the form.
     */
    public void requestUpdateBMInfo(final ResponseCallback callback, String name, String phone, String address, String company, JobPosition jobPosition){
        if(callback ==null) throw new NullPointerException("callback is marked non-null but is null");
        if (!hasToken(callback)) return;
        // The company argument travels in the note field. The company, branch and shop ids all
        // take the same fixed CompanyInfo value.
        RequestBody formBody = new FormBody.Builder()
                .add("name", name)
                .add("os", configuration.getOS())
                .add("language",configuration.getLanguageCode())
                .add("phone",phone)
                .add("address", address)
                .add("note", company)
                .add("consultant_company_id",String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_branch_id",String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_shop_id",String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_position_id",jobPosition.getStrValue())
                .build();

        // The path still switches on user type, so a USER configuration sends this consultant form
        // to the user update path.
        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_UPDATE_INFO_PATH:
                        ApiPaths.BM_UPDATE_INFO_PATH))
                .method(PUT, formBody)
                .addHeader("X-DRATAVO-CONSULTANT-TOKEN", getToken())
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        ResponseSignup responseSignup = new ResponseSignup(strResponse);
                        counselorAccount = new CounselorAccount(new ResponseBody(strResponse), getAppId(), loginCache);
                        saveToken(responseSignup);
                        callback.onSuccess(counselorAccount);
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts the old and new password together with the session token. On 200 the login cache is
     * cleared and onSuccess receives the code 202 instead of an account.
     */
    public void requestChangePassword(final ResponseCallback callback, String oldPassword, String newPassword){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        if (!hasToken(callback)) return;
        RequestBody formBody = new FormBody.Builder()
                .add("password", oldPassword)
                .add("new_password", newPassword)
                .build();


        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_CHANGE_PASSWORD_PATH:
                        ApiPaths.BM_CHANGE_PASSWORD_PATH))
                .addHeader(configuration.getUserType() == UserType.USER ?
                        "X-DRATAVO-TOKEN" :
                        "X-DRATAVO-CONSULTANT-TOKEN", getToken())
                .post(formBody)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read here so that the error branch can parse it; the success branch
                // does not use it.
                String strResponse = response.body().string();
                int responseCode = response.code();

                try {
                    if (responseCode == 200) {
                        loginCache.clearAll();
                        callback.onSuccess(202);
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Starts password recovery for the email and app id. It sends no token, so there is no
     * hasToken guard. On 200 the login cache is cleared and onSuccess receives 201.
     */
    public void requestFindPassword(final ResponseCallback callback, String email){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        // Checked explicitly, because the email goes straight into the form builder.
        if(email==null) throw new NullPointerException("email is marked non-null but is null");
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("app_id", String.valueOf(getAppId()))
                .build();


        Request request = new Request.Builder()
                .url(ApiPaths.LoginAPIURL() + (configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_FIND_PASSWORD_PATH:
                        ApiPaths.BM_FIND_PASSWORD_PATH))
                .post(formBody)
                .build();

        callback.onDidStart();

        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if (responseCode == 200) {
                        loginCache.clearAll();
                        callback.onSuccess(201);
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Local only: no request is sent and onDidStart is never called. The cache is cleared and
     * onSuccess receives 203 synchronously on the caller's thread.
     */
    public void onRequestLogout(final ResponseCallback callback){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        

        loginCache.clearAll();
        callback.onSuccess(203);
    }

    /**
     * Three-step entry flow. It fetches product info with the optic number and app password as
     * query parameters. A free-pass product goes straight to onSuccess; otherwise an availability
     * code of 300 chains onRequestUseProduct with the same callback, and any other code goes to
     * onError.
     */
    @Deprecated
    public void onRequestEnterProduct(final ResponseCallback callback, String opticNumber){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        if (!hasToken(callback)) return;
        // 1. Check product info
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiPaths.USER_GET_PRODUCT_INFO_PATH).newBuilder();
        // The product-info path constant already contains a base URL, so LoginAPIURL is not
        // prepended here, unlike the relative paths.
        urlBuilder.addQueryParameter("optic_number", opticNumber);
        urlBuilder.addQueryParameter("password", getPassword());
        String strUrl = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(strUrl)
                .method(GET, null)
                .build();

        callback.onDidStart();

        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if(responseCode == 200){
                        // The parsed product is kept in productInfo, which onRequestUseProduct
                        // later reads to build its success result.
                        productInfo = new ProductInfo(new ResponseBody(strResponse), getAppId(), loginCache);
                        // A free-pass product skips both the availability check and the
                        // registration call.
                        if(productInfo.isFreePassProduct()) {
                            callback.onSuccess(productInfo.getObjectForApp());
                        }
                        else {
                            // 2. Check whether the product can be entered
                            int resultCode=productInfo.isAvailableEnterProduct();
                            // 300 is the only availability code that continues the flow.
                            // onRequestUseProduct does not call onDidStart, so the callback sees a
                            // single start for the whole chain. Example: isAvailableEnterProduct
                            // returns 300, the registration POST runs, and its result reaches this
                            // same callback.
                            if( resultCode == 300 ){
                                // 3. Register the product use
                                onRequestUseProduct(callback, opticNumber);
                            } else {
                                callback.onError(resultCode);
                            }
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Check product info
    public void onRequestGetProductInfo(final ResponseCallback callback, String opticNumber){
        // This request calls no onDidStart and uses a fresh OkHttpClient and a local Call, so
        // neither cancelTask nor the call field reaches it.
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        if (!hasToken(callback)) return;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiPaths.USER_GET_PRODUCT_INFO_PATH).newBuilder();
        urlBuilder.addQueryParameter("optic_number", opticNumber);
        urlBuilder.addQueryParameter("password", getPassword());
        String strUrl = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(strUrl)
                .method(GET, null)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failures go to onError with the exception message here, not to onFailure
                // as in the other requests.
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    // A non-200 status is passed on as the raw HTTP code, for example 404, instead
                    // of a code parsed from the body.
                    if(responseCode!=200) {
                        callback.onError(responseCode);
                        return;
                    }
                    productInfo = new ProductInfo(new ResponseBody(strResponse), getAppId(), loginCache);
                    callback.onSuccess(productInfo.getObjectForApp());
                }  catch (Exception e){
                    // Any exception, including one from ProductInfo parsing, is printed and
                    // reported through onError with its message.
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Registers use of a product. The form carries the app password and app id, plus date, time,
     * MAC address and GPS position from the configuration, with first_use_date set to Y. It has no
     * hasToken guard and no onDidStart, which lets onRequestEnterProduct chain into it after its
     * own start.
     */
    public void onRequestUseProduct(final ResponseCallback callback, String opticNumber){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        RequestBody formBody;
        formBody = new FormBody.Builder()
                .add("optic_number", opticNumber)
                .add("password", getPassword())
                .add("apk_url_mng_id", String.valueOf(getAppId()))
                .add("use_date", configuration.getDate())
                .add("use_time",configuration.getTime())
                .add("mac_address",configuration.getMacAddress())
                .add("first_use_date","Y")
                .add("lat",configuration.getGPSLatitude())
                .add("lng",configuration.getGPSLongitude())
                .build();

        // The register path constant already holds a full URL, so no base URL is prepended.
        Request.Builder builder = new Request.Builder()
        .url(configuration.getUserType()==UserType.USER?
                ApiPaths.USER_REGISTER_PRODUCT_PATH:
                ApiPaths.BM_REGISTER_PRODUCT_PATH)
        .post(formBody);

        builder.addHeader(configuration.getUserType() == UserType.USER ?
                        "X-DRATAVO-TOKEN" :
                        "X-DRATAVO-CONSULTANT-TOKEN", getToken());

        Request request = builder.build();

        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if(responseCode == 200){
                        ResponseBody responseBody = new ResponseBody(strResponse);
                        // Within a 200 body, the server reports the outcome in result_code. Only
                        // the string 0 counts as success; any other code goes to onError as a
                        // string.
                        String resultCode = responseBody.getString("result_code");
                        if(resultCode.equals("0")) {
                            // With no product loaded earlier, the parsed response body itself is
                            // returned. Otherwise onSuccess receives the app object of productInfo
                            // as set by the last product-info or entry response.
                            if(productInfo==null){
                                callback.onSuccess(responseBody);
                            }else{
                                callback.onSuccess(productInfo.getObjectForApp());
                            }
                        } else  {
                            callback.onError(resultCode);
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the same registration form as onRequestUseProduct. On success, however, it parses this
     * response into productInfo and returns that product's app object, so it does not rely on an
     * earlier product-info call.
     */
    public void onRequestProductEnter(final ResponseCallback callback, String opticNumber){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        RequestBody formBody = new FormBody.Builder()
                .add("optic_number", opticNumber)
                .add("password", getPassword())
                .add("apk_url_mng_id", String.valueOf(getAppId()))
                .add("use_date", configuration.getDate())
                .add("use_time",configuration.getTime())
                .add("mac_address",configuration.getMacAddress())
                .add("first_use_date","Y")
                .add("lat",configuration.getGPSLatitude())
                .add("lng",configuration.getGPSLongitude())

                .build();

        Request.Builder builder = new Request.Builder()
                .url(configuration.getUserType()==UserType.USER?
                        ApiPaths.USER_REGISTER_PRODUCT_PATH:
                        ApiPaths.BM_REGISTER_PRODUCT_PATH)
                .post(formBody);

        builder.addHeader(configuration.getUserType() == UserType.USER ?
                        "X-DRATAVO-TOKEN" :
                        "X-DRATAVO-CONSULTANT-TOKEN", getToken());

        Request request = builder.build();

        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if(responseCode == 200){
                        ResponseBody responseBody = new ResponseBody(strResponse);
                        String resultCode = responseBody.getString("result_code");
                        // A second ResponseBody is parsed from the same string for ProductInfo;
                        // the first one is used only to read result_code.
                        if(resultCode.equals("0")) {
                            productInfo = new ProductInfo(new ResponseBody(strResponse), getAppId(), loginCache);
                            callback.onSuccess(productInfo.getObjectForApp());
                        } else {
                            callback.onError(resultCode);
                        }
                    } else {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }


    /**
     * Fetches the consultant list, sending the consultant token header. Each filter from
     * getBMListInfo becomes a query parameter only when it is non-null; with all four null, the
     * plain list path is requested.
     */
    public void onRequestGetBMList(final ResponseCallback callback, RequestGetBMListInfo getBMListInfo){
        if(callback==null) throw new NullPointerException("callback is marked non-null but is null");
        if(getBMListInfo==null) throw new NullPointerException("info is marked non-null but is null");
        if (!hasToken(callback)) return;
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ApiPaths.LoginAPIURL() + ApiPaths.USER_GET_CONSULTANT_LIST).newBuilder();
        // addQueryParameter encodes each filter value, so callers pass raw strings.
        if(getBMListInfo.getCompany_ids()!=null)   urlBuilder.addQueryParameter("company_ids", getBMListInfo.getCompany_ids());
        if(getBMListInfo.getBranch_ids()!=null) urlBuilder.addQueryParameter("branch_ids", getBMListInfo.getBranch_ids());
        if(getBMListInfo.getShop_ids()!=null) urlBuilder.addQueryParameter("shop_ids", getBMListInfo.getShop_ids());
        if(getBMListInfo.getPosition_ids()!=null) urlBuilder.addQueryParameter("position_ids", getBMListInfo.getPosition_ids());
        String strUrl = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(strUrl)
                .method(GET, null)
                .addHeader("X-DRATAVO-CONSULTANT-TOKEN", getToken())
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String strResponse = response.body().string();
                int responseCode = response.code();
                try {
                    if(responseCode !=200) {
                        int errorCode = -1;
                        ErrorBody errorBody = new ErrorBody(strResponse);
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    }else{
                        // The success body must be a JSON array. A body that does not parse as
                        // one, such as an object, leaves jsonArray null and reports -205, and so
                        // does an empty array []. A non-empty array is passed to onSuccess as the
                        // raw string, unparsed.
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(strResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Data is null or count is 0
                        if(jsonArray==null){
                            callback.onError(-205);
                            return;
                        }
                        if(jsonArray.length()>0) {
                            callback.onSuccess(strResponse);
                        }else{
                            callback.onError(-205);
                        }
                    }
                }  catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }

            }
        });
    }



    /**
     * Persists the choice through ApiPaths.setServer. LoginAPIURL reads it on each later call, but
     * the register and product-info constants keep the base URL chosen when ApiPaths was first
     * initialized.
     */
    public void setServer(LoginServerType server) {
        ApiPaths.setServer(server);
    }

    /**
     * Stores the response's token in the login cache. When the response has no token field, null
     * is passed to putToken.
     */
    private void saveToken(ResponseSignup responseSignup){
        String token = null;
        if(responseSignup.has("token")) token=responseSignup.getString("token");
        loginCache.putToken(token);
    }


    /**
     * Server base URLs and endpoint paths. Most paths are relative and get appended to LoginAPIURL
     * on each request. The two register-product paths and the product-info path are static finals
     * that already include a base URL; they are evaluated once when the class initializes, so the
     * static context must be set by then.
     */
    public static class ApiPaths {

        /**
         * Production and development use the same host string and differ only in port, 8080
         * against 8090. LoginAPIURL joins host and port.
         */
        public static final String LOGIN_API_URL_PORT_PRO        = ":8080";
        public static final String LOGIN_API_URL_PRO             = "https://login-api.example";

        public static final String LOGIN_API_URL_PORT_DEV        = ":8090";
        public static final String LOGIN_API_URL_DEV             = "https://login-api.example";

        public static final String LOGIN_API_URL_PORT_CHINA_PROXY        = ":8080";
        public static final String LOGIN_API_URL_CHINA_PROXY       =  "https://login-proxy.example"; // port --> 8080

        /**
         * Picks the base URL from the integer preference that setServer writes: 0 gives
         * development, 2 the proxy, and every other value, including 1, production. Example: after
         * setServer(DEVELOPMENT) the preference is 0, so the result is the development host
         * followed by :8090.
         */
        public static String LoginAPIURL(){
            String strAPIURL;

            switch (PreferenceHandler.getIntPreferences(context, "pref_server_key_login")){
                case 0:
                    strAPIURL = LOGIN_API_URL_DEV+ LOGIN_API_URL_PORT_DEV;
                    break;
                case 2:
                    strAPIURL = LOGIN_API_URL_CHINA_PROXY+LOGIN_API_URL_PORT_CHINA_PROXY;
                    break;
                default:
                    strAPIURL = LOGIN_API_URL_PRO+ LOGIN_API_URL_PORT_PRO;
                    break;
            }
            return strAPIURL;
        }
        /**
         * Maps the enum to the stored integer 0, 1 or 2. A null argument fails all three
         * comparisons and stores 1, which selects production.
         */
        public static void setServer(LoginServerType server) {
            if (server == LoginServerType.DEVELOPMENT) {
                PreferenceHandler.setIntPreferences(context, "pref_server_key_login", 0);
            } else if (server == LoginServerType.PRODUCTION) {
                PreferenceHandler.setIntPreferences(context, "pref_server_key_login", 1);
            }  else if (server == LoginServerType.CHINA_PROXY) {
                PreferenceHandler.setIntPreferences(context, "pref_server_key_login", 2);

            } else {
                PreferenceHandler.setIntPreferences(context, "pref_server_key_login", 1);
            }
        }

        // USER path
        public static final String USER_SIGNUP_PATH = "/api/users";
        public static final String USER_LOGIN_SNS_PATH = "/api/login/social";
        public static final String USER_LOGIN_PATH = "/api/login";
        public static final String USER_UPDATE_INFO_PATH = "/api/users/update";
        public static final String USER_GET_INFO_PATH = "/api/users/me";
        // Find Password
        public static final String USER_FIND_PASSWORD_PATH = "/api/users/password";
        //Change Password
        public static final String USER_CHANGE_PASSWORD_PATH = "/api/users/password_change";
        // Register Product
        public static final String USER_REGISTER_PRODUCT_PATH = LoginAPIURL() + "/api/products/enter";
        // Get Product Information
        public static final String USER_GET_PRODUCT_INFO_PATH = LoginAPIURL() +"/product/info";
        // Get BM List
        public static final String USER_GET_CONSULTANT_LIST = "/api/consultants";


        // Counselor path
        // Counselor signup
        public static final String BM_SIGNUP_PATH = "/api/consultants";
        //  BM login with sns
        public static final String BM_LOGIN_SNS_PATH = "/api/consultants/login/social";
        /**
         * The consultant paths mirror the user paths under the consultants prefix, and each
         * request picks between the two sets by the configured user type.
         */
        public static final String BM_LOGIN_PATH = "/api/consultants/login";

        public static final String BM_UPDATE_INFO_PATH = "/api/consultants/update";
        public static final String BM_GET_INFO_PATH = "/api/consultants/me";
        // Find Password
        public static final String BM_FIND_PASSWORD_PATH = "/api/consultants/password";
        // Change Password
        public static final String BM_CHANGE_PASSWORD_PATH = "/api/consultants/password_change";
        // Register Product
        public static final String BM_REGISTER_PRODUCT_PATH = LoginAPIURL() + "/api/consultants/products/enter";
        public static final String BM_COMPANY_CODE_PATH = "/api/consultants/company";
    }

    /**
     * Server choices for setServer. ApiPaths.setServer stores DEVELOPMENT as 0, PRODUCTION as 1
     * and CHINA_PROXY as 2.
     */
    public enum LoginServerType {
        DEVELOPMENT,
        PRODUCTION,
        CHINA_PROXY
    };

}
