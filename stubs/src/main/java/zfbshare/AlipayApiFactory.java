/*
 * Stand-in for the Alipay share SDK: makes the API object. With no Alipay client here, sendReq
 * answers false and handleIntent finds no share result (false).
 */
package zfbshare;

import android.content.Context;
import android.content.Intent;

public final class AlipayApiFactory {

    private AlipayApiFactory() {
    }

    public static AlipayApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new AlipayApi() {
            @Override
            public boolean sendReq(AlipayBaseRequest request) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, AlipayEventHandler handler) {
                return false;
            }
        };
    }
}
