/*
 * Stand-in for the Alipay share SDK: a request to the Alipay client.
 */
package zfbshare;

public abstract class AlipayBaseRequest {

    public String transaction;
}
