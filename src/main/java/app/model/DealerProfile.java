/*
 * Holds one dealer record as 73 private fields, each with a plain getter or isComplete and a
 * setter, and each matched by a JSON key of the same name. setJsonData copies all of them from a
 * JSONObject in one pass, in an order that differs from the declaration order, and stops at the
 * first read that throws JSONException. Fields assigned before that point keep their new values
 * and the rest keep their old ones, so a failed parse leaves a mix of old and new data. The three
 * int fields, the boolean and the Object field use typed reads; the rest are strings.
 */
package app.model;

import com.wellavan.dhcloud.utils.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DealerProfile extends JsonModel {

    private String areaCode;

    private String bankFullName;

    private String bankUnionNum;

    private String buCode;

    private String buName;

    /**
     * Filled by getInt as the 45th read of setJsonData; a value that cannot be read as a number
     * throws there, leaving this field and every field read after it unchanged.
     */
    private int buStatus;

    /**
     * cardName and cardNum share their names with BankCard fields but come from this object's own
     * keys; nothing in this class links a DealerProfile to a BankCard.
     */
    private String cardName;

    private String cardNum;

    private String certCodeLeg;

    private String certCodeReal;

    private String certTypeLeg;

    private String certTypeReal;

    private String channelCnt;

    private String cityCode;

    private String cityName;

    private String companyCode;

    private String companyName;

    /**
     * Filled by getBoolean, which takes a JSON boolean or the strings true and false in any letter
     * case and throws on anything else. It stays false until a parse or setComplete assigns it.
     */
    private boolean complete;

    private String coopYears;

    /**
     * First key read, so any non-null input that has it updates this field even when a later key
     * is missing and the call returns FALSE.
     */
    private String createby;

    private String created;

    private String custMobile;

    private String custNameLeg;

    private String custNameReal;

    private String dataDate;

    /**
     * Second of the three int reads, taken right after buStatus; like the other int fields it
     * holds 0 until assigned.
     */
    private int dataStatus;

    private String dealerCertName;

    /**
     * Seventh read of setJsonData; the same key name also appears in BankCard and PaymentInfo, but
     * each class fills its own copy.
     */
    private String dealerCode;

    private String dealerMainId;

    private String dealerName;

    private String deptCode;

    private String deptName;

    private String districtCode;

    private String districtName;

    private String enterCustName;

    private String enterName;

    private String estDate;

    /**
     * Typed Object: setJsonData stores what getJSONObject returns for the extraData key, but
     * setExtraData accepts any value, so code reading getExtraData cannot assume it holds a
     * JSONObject.
     */
    private Object extraData;

    private String filePath;

    private String fileStrA;

    private String fileStrB;

    private String finRate;

    private String industryCode;

    private String isChange;

    private String ksfRecipientAccount;

    private String levelNo;

    /**
     * Worked case: if the input lacks licNo, the 19th read throws. By then the 18 fields from
     * createby through enterName are overwritten, while licNo and every field read after it keep
     * their old values, and the method returns FALSE.
     */
    private String licNo;

    /**
     * A string read from its own key, separate from the boolean complete; the parse reads both and
     * derives neither from the other.
     */
    private String noComplete;

    /**
     * Third int read, taken right after dataStatus; the key must be spelled opendAccount exactly,
     * because JSONObject lookups match names exactly.
     */
    private int opendAccount;

    private String payType;

    private String phoneCode;

    private String placeCode;

    private String placeName;

    private String productId;

    private String provincesCode;

    private String provincesName;

    private String punishCnt;

    private String r3CorpCode;

    private String reasonForLice;

    private String relAddr1;

    private String relAddr2;

    private String relName;

    private String relPhone;

    private String relPhone1;

    private String relPhone2;

    private String remark;

    private String saleCorpCode;

    private String supId;

    private String supPlatCode;

    private String toolCnt;

    private String type;

    private String updateby;

    private String updated;

    public String getAreaCode() {
        return areaCode;
    }

    public String getBankFullName() {
        return bankFullName;
    }

    public String getBankUnionNum() {
        return bankUnionNum;
    }

    public String getBuCode() {
        return buCode;
    }

    public String getBuName() {
        return buName;
    }

    /**
     * Returns 0 both when the payload held 0 and when neither setJsonData nor setBuStatus has
     * assigned the field, and the caller cannot tell these apart.
     */
    public int getBuStatus() {
        return buStatus;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNum() {
        return cardNum;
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

    public String getChannelCnt() {
        return channelCnt;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCoopYears() {
        return coopYears;
    }

    public String getCreateby() {
        return createby;
    }

    public String getCreated() {
        return created;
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

    public String getDataDate() {
        return dataDate;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public String getDealerCertName() {
        return dealerCertName;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public String getDealerMainId() {
        return dealerMainId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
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

    public String getEstDate() {
        return estDate;
    }

    /**
     * After a successful extraData read this is the JSONObject from the input; otherwise it is
     * whatever setExtraData last received, or null if neither has run.
     */
    public Object getExtraData() {
        return extraData;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileStrA() {
        return fileStrA;
    }

    public String getFileStrB() {
        return fileStrB;
    }

    public String getFinRate() {
        return finRate;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public String getIsChange() {
        return isChange;
    }

    public String getKsfRecipientAccount() {
        return ksfRecipientAccount;
    }

    public String getLevelNo() {
        return levelNo;
    }

    public String getLicNo() {
        return licNo;
    }

    public String getNoComplete() {
        return noComplete;
    }

    public int getOpendAccount() {
        return opendAccount;
    }

    public String getPayType() {
        return payType;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPlaceCode() {
        return placeCode;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProvincesCode() {
        return provincesCode;
    }

    public String getProvincesName() {
        return provincesName;
    }

    public String getPunishCnt() {
        return punishCnt;
    }

    public String getR3CorpCode() {
        return r3CorpCode;
    }

    public String getReasonForLice() {
        return reasonForLice;
    }

    public String getRelAddr1() {
        return relAddr1;
    }

    public String getRelAddr2() {
        return relAddr2;
    }

    public String getRelName() {
        return relName;
    }

    public String getRelPhone() {
        return relPhone;
    }

    public String getRelPhone1() {
        return relPhone1;
    }

    public String getRelPhone2() {
        return relPhone2;
    }

    public String getRemark() {
        return remark;
    }

    public String getSaleCorpCode() {
        return saleCorpCode;
    }

    public String getSupId() {
        return supId;
    }

    public String getSupPlatCode() {
        return supPlatCode;
    }

    public String getToolCnt() {
        return toolCnt;
    }

    public String getType() {
        return type;
    }

    public String getUpdateby() {
        return updateby;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * Stays false until setJsonData completes its last read or setComplete is called, so false
     * alone does not show that a parse took place.
     */
    public boolean isComplete() {
        return complete;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBankFullName(String bankFullName) {
        this.bankFullName = bankFullName;
    }

    public void setBankUnionNum(String bankUnionNum) {
        this.bankUnionNum = bankUnionNum;
    }

    public void setBuCode(String buCode) {
        this.buCode = buCode;
    }

    public void setBuName(String buName) {
        this.buName = buName;
    }

    public void setBuStatus(int buStatus) {
        this.buStatus = buStatus;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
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

    public void setChannelCnt(String channelCnt) {
        this.channelCnt = channelCnt;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setCoopYears(String coopYears) {
        this.coopYears = coopYears;
    }

    public void setCreateby(String createby) {
        this.createby = createby;
    }

    public void setCreated(String created) {
        this.created = created;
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

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public void setDealerCertName(String dealerCertName) {
        this.dealerCertName = dealerCertName;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public void setDealerMainId(String dealerMainId) {
        this.dealerMainId = dealerMainId;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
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

    public void setEstDate(String estDate) {
        this.estDate = estDate;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileStrA(String fileStrA) {
        this.fileStrA = fileStrA;
    }

    public void setFileStrB(String fileStrB) {
        this.fileStrB = fileStrB;
    }

    public void setFinRate(String finRate) {
        this.finRate = finRate;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public void setIsChange(String isChange) {
        this.isChange = isChange;
    }

    @Override
    public Boolean setJsonData(JSONObject jSONObject) {
        // Null input or a failed read returns FALSE. A parse that reads all 73 keys returns null.
        if (jSONObject == null) return Boolean.FALSE;

        // The reads follow a grouping of their own rather than the declaration order. Reordering
        // them changes which fields a failed parse has already overwritten.
        try {
            this.createby            = jSONObject.getString("createby");
            this.updateby            = jSONObject.getString("updateby");
            this.created             = jSONObject.getString("created");
            this.updated             = jSONObject.getString("updated");
            // Fifth read: a missing extraData key, or a value that is not a JSON object, ends the
            // parse with only createby, updateby, created and updated changed.
            this.extraData           = jSONObject.getJSONObject("extraData");
            this.dealerMainId        = jSONObject.getString("dealerMainId");
            this.dealerCode          = jSONObject.getString("dealerCode");
            this.dataDate            = jSONObject.getString("dataDate");
            this.supId               = jSONObject.getString("supId");
            this.supPlatCode         = jSONObject.getString("supPlatCode");
            this.certTypeLeg         = jSONObject.getString("certTypeLeg");
            this.certCodeLeg         = jSONObject.getString("certCodeLeg");
            this.custNameLeg         = jSONObject.getString("custNameLeg");
            this.certTypeReal        = jSONObject.getString("certTypeReal");
            this.certCodeReal        = jSONObject.getString("certCodeReal");
            this.custNameReal        = jSONObject.getString("custNameReal");
            this.custMobile          = jSONObject.getString("custMobile");
            this.enterName           = jSONObject.getString("enterName");
            this.licNo               = jSONObject.getString("licNo");
            this.enterCustName       = jSONObject.getString("enterCustName");
            this.industryCode        = jSONObject.getString("industryCode");
            this.areaCode            = jSONObject.getString("areaCode");
            this.provincesCode       = jSONObject.getString("provincesCode");
            this.provincesName       = jSONObject.getString("provincesName");
            this.cityCode            = jSONObject.getString("cityCode");
            this.cityName            = jSONObject.getString("cityName");
            this.districtCode        = jSONObject.getString("districtCode");
            this.districtName        = jSONObject.getString("districtName");
            this.estDate             = jSONObject.getString("estDate");
            this.coopYears           = jSONObject.getString("coopYears");
            this.levelNo             = jSONObject.getString("levelNo");
            this.relName             = jSONObject.getString("relName");
            this.relPhone            = jSONObject.getString("relPhone");
            this.relAddr1            = jSONObject.getString("relAddr1");
            this.relAddr2            = jSONObject.getString("relAddr2");
            this.relPhone1           = jSONObject.getString("relPhone1");
            this.relPhone2           = jSONObject.getString("relPhone2");
            this.toolCnt             = jSONObject.getString("toolCnt");
            this.finRate             = jSONObject.getString("finRate");
            this.channelCnt          = jSONObject.getString("channelCnt");
            this.isChange            = jSONObject.getString("isChange");
            this.punishCnt           = jSONObject.getString("punishCnt");
            this.r3CorpCode          = jSONObject.getString("r3CorpCode");
            this.saleCorpCode        = jSONObject.getString("saleCorpCode");
            // getInt takes a JSON number or a numeric string. A JSON 3 or the string "3" gives 3,
            // a number 2.9 is truncated to 2, and "abc" throws, so the method returns FALSE with
            // 44 fields already overwritten.
            this.buStatus            = jSONObject.getInt("buStatus");
            this.dataStatus          = jSONObject.getInt("dataStatus");
            this.opendAccount        = jSONObject.getInt("opendAccount");
            this.remark              = jSONObject.getString("remark");
            this.ksfRecipientAccount = jSONObject.getString("ksfRecipientAccount");
            this.cardNum             = jSONObject.getString("cardNum");
            this.cardName            = jSONObject.getString("cardName");
            this.bankUnionNum        = jSONObject.getString("bankUnionNum");
            this.bankFullName        = jSONObject.getString("bankFullName");
            this.dealerName          = jSONObject.getString("dealerName");
            this.dealerCertName      = jSONObject.getString("dealerCertName");
            this.type                = jSONObject.getString("type");
            this.fileStrA            = jSONObject.getString("fileStrA");
            this.fileStrB            = jSONObject.getString("fileStrB");
            this.filePath            = jSONObject.getString("filePath");
            this.noComplete          = jSONObject.getString("noComplete");
            this.phoneCode           = jSONObject.getString("phoneCode");
            this.reasonForLice       = jSONObject.getString("reasonForLice");
            this.buCode              = jSONObject.getString("buCode");
            this.buName              = jSONObject.getString("buName");
            this.companyCode         = jSONObject.getString("companyCode");
            this.companyName         = jSONObject.getString("companyName");
            this.deptCode            = jSONObject.getString("deptCode");
            this.deptName            = jSONObject.getString("deptName");
            this.placeCode           = jSONObject.getString("placeCode");
            this.placeName           = jSONObject.getString("placeName");
            this.payType             = jSONObject.getString("payType");
            this.productId           = jSONObject.getString("productId");
            // Read last, so it is assigned only when all 72 earlier reads succeeded; a missing
            // complete key still leaves every other field updated.
            this.complete            = jSONObject.getBoolean("complete");
        } catch (JSONException e) {
            // Only JSONException is caught. The trace is printed and the method returns FALSE,
            // so the caller can tell a partial parse from a full one.
            e.printStackTrace();
            return Boolean.FALSE;
        }
        // Success is signalled by null rather than TRUE, so callers tell the outcomes apart by
        // comparing with Boolean.FALSE or null; unboxing a null result to boolean throws
        // NullPointerException.
        return null;
    }

    public void setKsfRecipientAccount(String ksfRecipientAccount) {
        this.ksfRecipientAccount = ksfRecipientAccount;
    }

    public void setLevelNo(String levelNo) {
        this.levelNo = levelNo;
    }

    public void setLicNo(String licNo) {
        this.licNo = licNo;
    }

    public void setNoComplete(String noComplete) {
        this.noComplete = noComplete;
    }

    public void setOpendAccount(int opendAccount) {
        this.opendAccount = opendAccount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setPlaceCode(String placeCode) {
        this.placeCode = placeCode;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProvincesCode(String provincesCode) {
        this.provincesCode = provincesCode;
    }

    public void setProvincesName(String provincesName) {
        this.provincesName = provincesName;
    }

    public void setPunishCnt(String punishCnt) {
        this.punishCnt = punishCnt;
    }

    public void setR3CorpCode(String r3CorpCode) {
        this.r3CorpCode = r3CorpCode;
    }

    public void setReasonForLice(String reasonForLice) {
        this.reasonForLice = reasonForLice;
    }

    public void setRelAddr1(String relAddr1) {
        this.relAddr1 = relAddr1;
    }

    public void setRelAddr2(String relAddr2) {
        this.relAddr2 = relAddr2;
    }

    public void setRelName(String relName) {
        this.relName = relName;
    }

    public void setRelPhone(String relPhone) {
        this.relPhone = relPhone;
    }

    public void setRelPhone1(String relPhone1) {
        this.relPhone1 = relPhone1;
    }

    public void setRelPhone2(String relPhone2) {
        this.relPhone2 = relPhone2;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSaleCorpCode(String saleCorpCode) {
        this.saleCorpCode = saleCorpCode;
    }

    public void setSupId(String supId) {
        this.supId = supId;
    }

    public void setSupPlatCode(String supPlatCode) {
        this.supPlatCode = supPlatCode;
    }

    public void setToolCnt(String toolCnt) {
        this.toolCnt = toolCnt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateby(String updateby) {
        this.updateby = updateby;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
