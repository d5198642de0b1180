package com.dratavo.sdk.login.network.model;

import android.os.Bundle;

import com.dratavo.sdk.common.StringSet;
import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Licence state of a device (optic number) for this app, from the products[] of a product-info or
 * product-enter reply: the product whose apk_url_mng.id is the app id. Its licence fields are
 * cached under the CACHE_LICENSE_*, CACHE_USE_FIRST_DATE and CACHE_APP_USE_YN keys.
 */
public class ProductInfo {
    public static final int RESULT_AVAILABLE_ENTER = 300;
    public static final int RESULT_LICENSE_REFUSED = 94333;

    private JSONObject product;

    public ProductInfo(ResponseBody responseBody, int appId, LoginCache cache) {
        JSONArray products = responseBody.getJson().optJSONArray(StringSet.products);
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject item = products.optJSONObject(i);
                JSONObject apk = item == null ? null : item.optJSONObject(StringSet.apk_url_mng);
                if (apk != null && apk.optInt(StringSet.id, -1) == appId) {
                    product = item;
                    break;
                }
            }
        }
        if (product != null) {
            Bundle values = new Bundle();
            values.putString(StringSet.CACHE_LICENSE_ID, product.optString(StringSet.license, null));
            values.putString(StringSet.CACHE_LICENSE_PERIOD, product.optString(StringSet.license_period, null));
            values.putString(StringSet.CACHE_USE_FIRST_DATE, product.optString(StringSet.first_use_date, null));
            values.putString(StringSet.CACHE_APP_USE_YN, product.optString(StringSet.app_use_yn, null));
            cache.save(values);
        }
    }

    private boolean isExpired() {
        return product.optBoolean("is_expired", false);
    }

    /** The device is already in use by this app under a licence that has not expired. */
    public boolean isFreePassProduct() {
        return product != null && !isExpired() && "Y".equals(product.optString(StringSet.app_use_yn));
    }

    /** 300 when the device's licence for this app exists and has not expired, else 94333. */
    public int isAvailableEnterProduct() {
        if (product == null || isExpired()) return RESULT_LICENSE_REFUSED;
        return RESULT_AVAILABLE_ENTER;
    }

    /** The product entry of this app (JSONObject), or null when the device has none. */
    public Object getObjectForApp() {
        return product;
    }
}
