/*
 * Holds a company's identity and address details read from a JSON object by key through the
 * inherited getStringValue. From the noComplete string it derives three completion flags, one for
 * each section: the legal representative, the actual controller and the business license. Getters
 * and setters expose every field. The flags are recomputed only inside setJsonData, so setting
 * noComplete directly leaves them stale.
 */
package app.model;

import com.wellavan.dhcloud.utils.JsonModel;

import org.json.JSONObject;

public class RealNameInfo extends JsonModel {
	private String certTypeLeg;// 法人/负责人证件类型
	private String certCodeLeg;// 法人/负责人证件号码
	private String custNameLeg;// 法人/负责人姓名
	private String certTypeReal;// 实际控制人证件类型
	private String certCodeReal;// 实际控制人证件号码
	private String custNameReal;// 实际控制人姓名
	private String custMobile;// 联系电话
	private String enterName;//厂商名称
	private String licNo;// 营业执照

	private String enterCustName;// 公司名称

	private String dealerName;
	private String provincesCode;//省份Code
	private String provincesName;//省份名称
	private String cityCode;//城市Code
	private String cityName;//城市名称
	private String districtCode;//地区Code
	private String districtName;//地区名称
	/**
	 * A string of marker letters. "L" marks the legal-representative section, "R" the
	 * actual-controller section and "E" the license section. Each letter present means that
	 * section is still incomplete.
	 */
	private String noComplete;//未完整项
	/**
	 * These three flags are written only by setJsonData or by their own setters. They never follow
	 * a later call to setNoComplete.
	 */
	private boolean legComplete;//企业负责人信息是否已完善
	private boolean realComplete;//企业实际控制人信息是否已完善
	private boolean licenseComplete;//营业执照是否已完善

	@Override
	public Boolean setJsonData(JSONObject json) {

		// A null argument returns false and leaves every field untouched.
		if (json == null) {
			return false;
		}
		// Each field is read from the JSON key that shares its name.
		this.certTypeLeg = this.getStringValue(json, "certTypeLeg");
		this.certCodeLeg = this.getStringValue(json, "certCodeLeg");
		this.custNameLeg = this.getStringValue(json, "custNameLeg");
		this.certTypeReal = this.getStringValue(json, "certTypeReal");
		this.certCodeReal = this.getStringValue(json, "certCodeReal");
		this.custNameReal = this.getStringValue(json, "custNameReal");
		this.custMobile = this.getStringValue(json, "custMobile");
		this.enterName = this.getStringValue(json, "enterName");
		this.licNo = this.getStringValue(json, "licNo");
		this.enterCustName = this.getStringValue(json, "enterCustName");
		this.provincesCode = this.getStringValue(json, "provincesCode");
		this.provincesName = this.getStringValue(json, "provincesName");
		this.cityCode = this.getStringValue(json, "cityCode");
		this.cityName = this.getStringValue(json, "cityName");
		this.districtCode = this.getStringValue(json, "districtCode");
		this.districtName = this.getStringValue(json, "districtName");
		this.dealerName = this.getStringValue(json, "dealerName");
		this.noComplete = this.getStringValue(json, "noComplete");
		// indexOf looks for an exact, case-sensitive letter anywhere in the string, so order does
		// not matter and a lowercase "l" does not count. For example, "RE" gives legComplete true,
		// realComplete false and licenseComplete false. An empty string makes all three true.
		if(noComplete.indexOf("L") != -1){
			legComplete =  false;
		}else{
			legComplete =  true;
		}
		if(noComplete.indexOf("R") != -1){
			realComplete =  false;
		}else{
			realComplete =  true;
		}
		if(noComplete.indexOf("E") != -1){
			licenseComplete =  false;
		}else{
			licenseComplete =  true;
		}
		return null;
	}

	public String getCertCodeLeg() {
		return certCodeLeg;
	}

	public String getCertCodeReal() {
		return certCodeReal;
	}

	public String getCertTypeLeg() {
		return certTypeLeg;
	}

	public String getCertTypeReal() {
		return certTypeReal;
	}
	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCustMobile() {
		return custMobile;
	}

	public String getCustNameLeg() {
		return custNameLeg;
	}

	public String getCustNameReal() {
		return custNameReal;
	}

	public String getDealerName() {
		return dealerName;
	}
	public String getDistrictCode() {
		return districtCode;
	}

	public String getDistrictName() {
		return districtName;
	}

	public String getEnterCustName() {
		return enterCustName;
	}

	public String getEnterName() {
		return enterName;
	}

	public String getLicNo() {
		return licNo;
	}

	/**
	 * Returns the raw marker string as received, not the derived flags.
	 */
	public String getNoComplete() {
		return noComplete;
	}

	public String getProvincesCode() {
		return provincesCode;
	}

	public String getProvincesName() {
		return provincesName;
	}

	public boolean isLegComplete() {
		return legComplete;
	}

	public boolean isLicenseComplete() {
		return licenseComplete;
	}

	public boolean isRealComplete() {
		return realComplete;
	}

	public void setCertCodeLeg(String certCodeLeg) {
		this.certCodeLeg = certCodeLeg;
	}

	public void setCertCodeReal(String certCodeReal) {
		this.certCodeReal = certCodeReal;
	}

	public void setCertTypeLeg(String certTypeLeg) {
		this.certTypeLeg = certTypeLeg;
	}

	public void setCertTypeReal(String certTypeReal) {
		this.certTypeReal = certTypeReal;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setCustMobile(String custMobile) {
		this.custMobile = custMobile;
	}
	public void setCustNameLeg(String custNameLeg) {
		this.custNameLeg = custNameLeg;
	}
	public void setCustNameReal(String custNameReal) {
		this.custNameReal = custNameReal;
	}
	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}
	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public void setEnterCustName(String enterCustName) {
		this.enterCustName = enterCustName;
	}
	public void setEnterName(String enterName) {
		this.enterName = enterName;
	}
	/**
	 * Changes only the flag itself, so it can disagree with noComplete until setJsonData runs
	 * again.
	 */
	public void setLegComplete(boolean legComplete) {
		this.legComplete = legComplete;
	}

	public void setLicNo(String licNo) {
		this.licNo = licNo;
	}
	public void setLicenseComplete(boolean licenseComplete) {
		this.licenseComplete = licenseComplete;
	}

	/**
	 * Stores the string without recomputing legComplete, realComplete or licenseComplete.
	 */
	public void setNoComplete(String noComplete) {
		this.noComplete = noComplete;
	}

	public void setProvincesCode(String provincesCode) {
		this.provincesCode = provincesCode;
	}

	public void setProvincesName(String provincesName) {
		this.provincesName = provincesName;
	}

	/**
	 * Like the other flag setters, it is independent of noComplete.
	 */
	public void setRealComplete(boolean realComplete) {
		this.realComplete = realComplete;
	}
}
