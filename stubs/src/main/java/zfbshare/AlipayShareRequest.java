/*
 * Stand-in for the Alipay share SDK: a request to share a message.
 */
package zfbshare;

public class AlipayShareRequest extends AlipayBaseRequest {

    public AlipayMediaMessage message;
}
