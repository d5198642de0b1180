/*
 * Holds the email and password of a sign-up as an immutable pair, built either directly or through
 * a builder that collects both values first.
 */
package com.dratavo.sdk.login.network.request;

/**
 * Email and password of a sign-up. Hand-written builder, since Kotlin callers can't see Lombok's.
 */
public class RequestLoginInfo {
    private String email;
    private String password;

    public RequestLoginInfo(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getEmail() { return email; }
    public String getPassword() { return password; }

    public static class Builder {
        private String email;
        private String password;

        public Builder email(String email) { this.email = email; return this; }
        public Builder password(String password) { this.password = password; return this; }

        /**
         * Each call makes a new instance, so one builder can yield several; an unset field stays
         * null.
         */
        public RequestLoginInfo build() {
            return new RequestLoginInfo(email, password);
        }
    }
}
