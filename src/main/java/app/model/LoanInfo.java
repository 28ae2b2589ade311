/*
 * Holds one loan record whose seven string fields are filled from a JSON object by key through the
 * inherited getStringValue. After that they are read or replaced through plain getters and
 * setters.
 */
package app.model;

import com.wellavan.dhcloud.utils.JsonModel;

import org.json.JSONObject;

public class LoanInfo extends JsonModel {
	private String debitNumber;// 借据号
	private String loanStartDate;// 借款开始时间
	private String loanEndDate;// 借款结束时间
	private String loanAmount;// 借款金额
	private String productName;// 产品名称
	private String productId;//产品Id
	private String imgUrl;//图片Url

	@Override
	public Boolean setJsonData(JSONObject json) {
		if (json == null) {
			return false;
		}
		this.debitNumber = this.getStringValue(json, "debitNumber");
		this.imgUrl = this.getStringValue(json, "imgUrl");
		this.loanStartDate = this.getStringValue(json, "loanStartDate");
		this.loanEndDate = this.getStringValue(json, "loanEndDate");
		this.loanAmount = this.getStringValue(json, "loanAmount");
		this.productName = this.getStringValue(json, "productName");
		this.productId = this.getStringValue(json, "productId");
		return true;
	}

	/**
	 * The getters return whatever setJsonData or a setter last stored. No value is checked or
	 * converted.
	 */
	public String getDebitNumber() {
		return debitNumber;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getLoanAmount() {
		return loanAmount;
	}
	public String getLoanEndDate() {
		return loanEndDate;
	}
	public String getLoanStartDate() {
		return loanStartDate;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setDebitNumber(String debitNumber) {
		this.debitNumber = debitNumber;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setLoanAmount(String loanAmount) {
		this.loanAmount = loanAmount;
	}
	public void setLoanEndDate(String loanEndDate) {
		this.loanEndDate = loanEndDate;
	}
	public void setLoanStartDate(String loanStartDate) {
		this.loanStartDate = loanStartDate;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
}
