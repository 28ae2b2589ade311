/*
 * Holds the fee and amount details of one order, filled from a JSON object with the strict
 * JSONObject.getString. It also has plain getters and setters for each of its eleven string
 * fields.
 */
package app.model;

import com.wellavan.dhcloud.utils.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFeeInfo extends JsonModel {

	private String twoDimensionCode;// 二维码/条形码
	private String overdueDate;// 单据预计过期时间
	private String showContents;//tips要显示的内容
	private String ygJxsFee;// 经销商代付服务费
	private String ygKsfFee;// 快速付服务费
	private String ygArrivalAmount;// 单据可用金额
	private String ygTotalFee;// 合计应收服务费
	private String ygGoodsAmount;// 商品金额
	private String dealerFullName;//经销商名称
	private String arrivalType;//提取类型
	private String dealerCode;//经销商code

	@Override
	public Boolean setJsonData(JSONObject jsonObject) {
		if (jsonObject == null) {
			return false;
		}
		try {
			this.twoDimensionCode = jsonObject.getString("twoDimensionCode");
			this.overdueDate = jsonObject.getString("overdueDate");
			this.showContents = jsonObject.getString("showContents");
			this.ygJxsFee = jsonObject.getString("ygJxsFee");
			this.ygKsfFee = jsonObject.getString("ygKsfFee");
			this.ygArrivalAmount = jsonObject.getString("ygArrivalAmount");
			this.arrivalType = jsonObject.getString("arrivalType");
			this.ygTotalFee = jsonObject.getString("ygTotalFee");
			this.ygGoodsAmount = jsonObject.getString("ygGoodsAmount");
			this.dealerFullName = jsonObject.getString("dealerFullName");
			this.dealerCode = jsonObject.getString("dealerCode");
			return true;
		} catch (JSONException e) {
			// The exception is printed and swallowed, so a caller learns of the failure only from
			// the return value.
			e.printStackTrace();
		}
		// Returns false when a key is missing.
		return false;
	}

	/**
	 * The getters hand back the stored strings unchanged. Amounts and fees are never parsed in
	 * this class.
	 */
	public String getArrivalType() {
		return arrivalType;
	}
	public String getDealerCode() {
		return dealerCode;
	}
	public String getDealerFullName() {
		return dealerFullName;
	}
	public String getOverdueDate() {
		return overdueDate;
	}
	public String getShowContents() {
		return showContents;
	}

	public String getTwoDimensionCode() {
		return twoDimensionCode;
	}

	public String getYgArrivalAmount() {
		return ygArrivalAmount;
	}
	public String getYgGoodsAmount() {
		return ygGoodsAmount;
	}

	public String getYgJxsFee() {
		return ygJxsFee;
	}
	public String getYgKsfFee() {
		return ygKsfFee;
	}
	public String getYgTotalFee() {
		return ygTotalFee;
	}
	public void setArrivalType(String arrivalType) {
		this.arrivalType = arrivalType;
	}
	public void setDealerCode(String dealerCode) {
		this.dealerCode = dealerCode;
	}
	public void setDealerFullName(String dealerFullName) {
		this.dealerFullName = dealerFullName;
	}
	public void setOverdueDate(String overdueDate) {
		this.overdueDate = overdueDate;
	}
	public void setShowContents(String showContents) {
		this.showContents = showContents;
	}
	public void setTwoDimensionCode(String twoDimensionCode) {
		this.twoDimensionCode = twoDimensionCode;
	}
	public void setYgArrivalAmount(String ygArrivalAmount) {
		this.ygArrivalAmount = ygArrivalAmount;
	}
	public void setYgGoodsAmount(String ygGoodsAmount) {
		this.ygGoodsAmount = ygGoodsAmount;
	}
	public void setYgJxsFee(String ygJxsFee) {
		this.ygJxsFee = ygJxsFee;
	}
	public void setYgKsfFee(String ygKsfFee) {
		this.ygKsfFee = ygKsfFee;
	}
	public void setYgTotalFee(String ygTotalFee) {
		this.ygTotalFee = ygTotalFee;
	}
}
