/*
 * Holds identity-card text fields and two image strings, all written and read only through plain
 * setters and getters. setJsonData returns null for any argument, null included, without reading
 * it, so passing this class a JSONObject through its JsonModel method fills no field. Its values
 * come only from direct setter calls.
 */
package app.model;

import com.wellavan.dhcloud.utils.JsonModel;

import org.json.JSONObject;

public class IdCardInfo extends JsonModel{

    private String name;
    private String gender;
    private String birth;
    private String nation;
    private String address;
    private String issueAuthority;
    private String expiryDate;
    private String singDate;
    private String cardID;

    /**
     * frontImageStr and backImageStr are held as strings like the other fields; nothing in this
     * class parses or checks their content.
     */
    private String frontImageStr;
    private String backImageStr;

    public String getAddress() {
        return address;
    }

    public String getBackImageStr() {
        return backImageStr;
    }

    public String getBirth() {
        return birth;
    }

    public String getCardID() {
        return cardID;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getFrontImageStr() {
        return frontImageStr;
    }

    public String getGender() {
        return gender;
    }

    public String getIssueAuthority() {
        return issueAuthority;
    }

    public String getName() {
        return name;
    }

    public String getNation() {
        return nation;
    }

    public String getSingDate() {
        return singDate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBackImageStr(String backImageStr) {
        this.backImageStr = backImageStr;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFrontImageStr(String frontImageStr) {
        this.frontImageStr = frontImageStr;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIssueAuthority(String issueAuthority) {
        this.issueAuthority = issueAuthority;
    }

    /**
     * Returns null, the same value the other models return after a full parse, so a caller that
     * compares the result with Boolean.FALSE sees success here even though no field changed.
     */
    @Override
    public Boolean setJsonData(JSONObject jSONObject) {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setSingDate(String singDate) {
        this.singDate = singDate;
    }
}
