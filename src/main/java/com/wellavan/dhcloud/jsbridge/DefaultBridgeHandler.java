/*
 * Fallback handler that ignores the incoming data and answers any non-null callback with a fixed
 * response string.
 */
package com.wellavan.dhcloud.jsbridge;

public class DefaultBridgeHandler implements BridgeHandler {

	String handlerName = "DefaultHandler";
	
	@Override
	public void handler( String data, CallBack function) {
		if(function != null){
			function.onCallBack( "DefaultHandler response data" );
		}
	}

}
