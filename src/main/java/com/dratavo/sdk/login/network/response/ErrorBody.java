package com.dratavo.sdk.login.network.response;

import com.dratavo.sdk.common.StringSet;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;

/**
 * Reply of a refused login-server call: {"status": error code, ...}.
 */
public class ErrorBody extends ResponseBody {
    public ErrorBody(String strResponse) {
        super(strResponse);
    }

    public int getErrorCode() throws JSONException {
        return json.getInt(StringSet.status);
    }
}
