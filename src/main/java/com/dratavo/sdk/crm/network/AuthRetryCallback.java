/*
 * Chooses which request to send again by matching the end of the stored URL against the
 * ServerProtocol paths. The checks run in the order written, the BM paths before the plain ones,
 * and the first match wins; this matters if one path ends with another. The retried call receives
 * the same callback and body, so its result goes straight to the original caller. A URL that
 * matches none of the paths is reported through onFailure.
 */
package com.dratavo.sdk.crm.network;

import com.dratavo.sdk.crm.network.DratavoCRMAPI.ServerProtocol;
import com.dratavo.sdk.util.ResponseCallback;

import okhttp3.RequestBody;

/**
 * Result of the re-authentication that DratavoCRMAPI starts when the CRM rejects its access
 * token: on success the request is sent again to the same URL, with the new token, and reports to
 * the original callback; otherwise the auth error or failure goes to that callback.
 */
public class AuthRetryCallback implements ResponseCallback<Object> {
    private final DratavoCRMAPI crmapi;
    /**
     * A raw ResponseCallback, passed on unchanged to the retried request.
     */
    private final ResponseCallback callback;
    private final String url;
    /**
     * The body of the rejected request, sent again as it is.
     */
    private final RequestBody reqBody;

    public AuthRetryCallback(DratavoCRMAPI crmapi, ResponseCallback callback, String url, RequestBody reqBody) {
        this.crmapi = crmapi;
        this.callback = callback;
        this.url = url;
        this.reqBody = reqBody;
    }

    @Override
    public void onSuccess(Object result) {
        if (url.endsWith(ServerProtocol.BM_ADD_INFO_PATH)) crmapi.addCounselor(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_UPDATE_INFO_PATH)) crmapi.updateCounselor(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_GET_INFO_PATH)) crmapi.getCounselor(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_DELETE_INFO_PATH)) crmapi.deleteCounselor(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_GET_INFO_LIST_PATH)) crmapi.getCustomerList(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_USER_ADD_INFO_PATH)) crmapi.addBmCustomer(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_USER_UPDATE_INFO_PATH)) crmapi.updateBmCustomer(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_USER_GET_INFO_PATH)) crmapi.getBmCustomer(callback, reqBody);
        else if (url.endsWith(ServerProtocol.BM_USER_DELETE_INFO_PATH)) crmapi.postBmCustomerDelete(callback, reqBody);
        else if (url.endsWith(ServerProtocol.USER_ADD_INFO_PATH)) crmapi.addCustomer(callback, reqBody);
        else if (url.endsWith(ServerProtocol.USER_UPDATE_INFO_PATH)) crmapi.updateCustomer(callback, reqBody);
        else if (url.endsWith(ServerProtocol.USER_GET_INFO_PATH)) crmapi.getCustomer(callback, reqBody);
        else if (url.endsWith(ServerProtocol.USER_DELETE_INFO_PATH)) crmapi.deleteCustomer(callback, reqBody);
        else callback.onFailure("Unknown request " + url);
    }

    @Override
    public void onError(Object result) {
        callback.onError(result);
    }

    @Override
    public void onFailure(Object result) {
        callback.onFailure(result);
    }

    /**
     * The retry's start isn't reported to the caller's callback.
     */
    @Override
    public void onDidStart() {
    }
}
