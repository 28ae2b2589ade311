/*
 * Receives either the final best fix, possibly null, or a timeout.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

public interface LocationCallback {
	void OnReceivedLocation(LocationInfo location);
	void onTimeOut();
}
