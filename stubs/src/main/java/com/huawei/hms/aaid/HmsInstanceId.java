// Stand-in for the Huawei HMS push SDK (com.huawei.hms.aaid, not served by any registry). There is
// no HMS core on this host: a token is made for this install and app id, kept until deleted.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences store;

    private HmsInstanceId(Context context) {
        store = context.getApplicationContext().getSharedPreferences("hms_stand_in", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("missing app id");
        }
        String token = store.getString(appId + "/" + scope, null);
        if (token == null) {
            token = "hms-" + UUID.randomUUID();
            store.edit().putString(appId + "/" + scope, token).apply();
        }
        return token;
    }

    public synchronized void deleteToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("missing app id");
        }
        store.edit().remove(appId + "/" + scope).apply();
    }
}
