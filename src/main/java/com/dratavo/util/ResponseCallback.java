package com.dratavo.util;

/**
 * Result callback of the token and batch-id requests, called from OkHttp's callback thread.
 */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(T result);

    void onFailure(T result);

    void onDidStart();
}
