/*
 * Stand-in for the ChinaUMS unified payment plug-in: the answer of a payment ("0000" paid).
 */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {

    void onResult(String resultCode, String resultInfo);
}
