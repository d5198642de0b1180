package com.dratavo.sdk.login.network.response;

import com.dratavo.sdk.util.ResponseBody;

/**
 * Reply of a sign-up, log-in or profile call; carries the session "token" at the top level.
 */
public class ResponseSignup extends ResponseBody {
    public ResponseSignup(String strResponse) {
        super(strResponse);
    }
}
