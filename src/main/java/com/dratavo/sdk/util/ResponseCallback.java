package com.dratavo.sdk.util;

/**
 * Result callback of the login and CRM requests. The SDK calls it from OkHttp's callback thread.
 * onSuccess gets the request's result (a model, an id or a result code), onError an error code or
 * message from the server, onFailure the message of an I/O failure.
 */
public interface ResponseCallback<T> {
    void onSuccess(T result);

    void onError(T result);

    void onFailure(T result);

    void onDidStart();
}
