/*
 * Contract for a bridge handler that takes string data and may answer through a CallBack.
 */
package com.wellavan.dhcloud.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBack function);
	
}
