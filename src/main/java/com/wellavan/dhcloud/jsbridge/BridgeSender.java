/*
 * Sends string data over the bridge, optionally with a CallBack that receives the response.
 */
package com.wellavan.dhcloud.jsbridge;

public interface BridgeSender {

	public void send(String data);
	public void send(String data, final CallBack responseCallback);
}
