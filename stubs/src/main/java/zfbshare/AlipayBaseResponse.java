/*
 * Stand-in for the Alipay share SDK: the client's answer (0 done, -2 cancelled, -3 failed, -4 denied).
 */
package zfbshare;

public class AlipayBaseResponse {

    public int errCode;
}
