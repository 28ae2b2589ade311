/*
 * Stand-in for the Alipay share SDK: receives the client's requests and answers.
 */
package zfbshare;

public interface AlipayEventHandler {

    void onReq(AlipayBaseRequest request);

    void onResp(AlipayBaseResponse response);
}
