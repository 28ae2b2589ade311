/*
 * Holds one scanned code string, read back through getQrCode.
 */
package app.bridge.result;

public class QrCodeValue {
	private String qrCode;

	public QrCodeValue(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getQrCode() {
		return qrCode;
	}

}
