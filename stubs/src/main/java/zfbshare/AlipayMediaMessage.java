/*
 * Stand-in for the Alipay share SDK: the message shared, holding its media object.
 */
package zfbshare;

public class AlipayMediaMessage {

    public Object mediaObject;
}
