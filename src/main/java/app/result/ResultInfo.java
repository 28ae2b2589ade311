/*
 * Carries a result code and a return URL as strings. The fields are public, so callers may bypass
 * the getters and setters.
 */
package app.result;

public class ResultInfo {

	public String resultCode;// 结果代码
	public String returnUrl;

	public String getResultCode() {
		return resultCode;
	}

	public String getReturnUrl() {
		return returnUrl;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}
