/*
 * Stand-in for the Alipay share SDK (named zfbshare.* by the app), which no registry serves.
 * No Alipay client is here: nothing is sent, and no result intent arrives.
 */
package zfbshare;

import android.content.Intent;

public interface AlipayApi {

    boolean sendReq(AlipayBaseRequest request);

    boolean handleIntent(Intent intent, AlipayEventHandler handler);
}
