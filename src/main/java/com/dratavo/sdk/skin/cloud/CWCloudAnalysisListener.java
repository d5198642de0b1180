package com.dratavo.sdk.skin.cloud;

/**
 * Results of the cloud analyses started through CWCloudAnalysisAPI.
 */
public interface CWCloudAnalysisListener {
    void onCloudAnalysisPreRequest();

    void onCloudAnalysisResponseValue(String response);

    void onCloudAnalysisResponseError(int errorCode);

    void onCloudAnalysisCancelRequest();
}
