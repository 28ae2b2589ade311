/*
 * Builds the JSON reply of a scanQRCode call: the string constructor gives an ok reply with
 * resultStr, the boolean one a cancel reply.
 */
package app.bridge.result;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeResult {
	private boolean cancelled = false;

	private String resultText;

	public QrCodeResult(String s) {
		this.resultText = s;
	}

	public String getQrcode() {
		JSONObject returnjson = new JSONObject();
		try {
			if (cancelled) {
				returnjson.put("errMsg", "scanQRCode:cancel");
			} else {
				returnjson.put("errMsg", "scanQRCode:ok");
				returnjson.put("resultStr", resultText);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure yields an empty string.
			return "";
		}
		return returnjson.toString();

	}

	public QrCodeResult(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
