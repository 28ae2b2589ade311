/*
 * Stand-in for the ChinaUMS unified payment plug-in (com.chinaums.pppay.unify), which no registry
 * serves: one payment request, its channel ("01" WeChat, "02" Alipay) and the channel's data.
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {

    public String payChannel;
    public String payData;
}
