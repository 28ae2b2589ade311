/*
 * Receives one string result that a bridge handler passes back.
 */
package com.wellavan.dhcloud.jsbridge;

public interface CallBack {

	void onCallBack(String data);
	
}
