package com.dratavo.sdk.common;

/**
 * Settings of the login and CRM SDKs; the same store as com.dratavo.sdk.skin.helper.PreferenceHandler.
 */
public class PreferenceHandler extends com.dratavo.sdk.skin.helper.PreferenceHandler {
}
