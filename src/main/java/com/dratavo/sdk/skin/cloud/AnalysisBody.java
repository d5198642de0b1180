package com.dratavo.sdk.skin.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of a cloud analysis; getStatus reads its top-level "status".
 */
public class AnalysisBody {
    private final String contents;

    public AnalysisBody(String contents) {
        this.contents = contents;
    }

    public int getStatus() throws JSONException {
        if (contents == null) throw new JSONException("No contents");
        return new JSONObject(contents).getInt("status");
    }
}
