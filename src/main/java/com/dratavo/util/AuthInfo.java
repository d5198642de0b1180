/*
 * Immutable holder of a key, a password and an app id, made through Builder. The Builder setters
 * return the builder for chaining. build passes on whatever has been set, so unset strings stay
 * null and an unset appID is 0. Each build makes a new AuthInfo, so one Builder can make several.
 */
package com.dratavo.util;

/**
 * Credentials of a token request.
 */
public class AuthInfo {
    private final String authKey;
    private final String authPassword;
    private final int appID;

    private AuthInfo(String authKey, String authPassword, int appID) {
        this.authKey = authKey;
        this.authPassword = authPassword;
        this.appID = appID;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAuthKey() { return authKey; }
    public String getAuthPassword() { return authPassword; }
    public int getAppID() { return appID; }

    public static class Builder {
        private String authKey;
        private String authPassword;
        private int appID;

        public Builder authKey(String authKey) { this.authKey = authKey; return this; }
        public Builder authPassword(String authPassword) { this.authPassword = authPassword; return this; }
        public Builder appID(int appID) { this.appID = appID; return this; }

        public AuthInfo build() {
            return new AuthInfo(authKey, authPassword, appID);
        }
    }
}
