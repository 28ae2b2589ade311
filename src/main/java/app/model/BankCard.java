/*
 * Holds one card record as eight string fields with plain getters and setters; setJsonData fills
 * four of them from a JSONObject, reading keys in a fixed order and stopping at the first missing
 * one. PaymentInfo.setJsonData creates one instance per element of its kjCards array and adds it
 * to its list whatever this parse returns, so a card there may carry only some of its fields.
 */
package app.model;

import com.wellavan.dhcloud.utils.JsonModel;
import com.wellavan.dhcloud.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCard extends JsonModel {

    private String bankCode      ;

    /**
     * cardCarded, cardName, cardPhone and dealerCode have no key in setJsonData, so they change
     * only through their setters.
     */
    private String cardCarded    ;

    private String cardId        ;

    private String cardName      ;

    private String cardNum       ;

    private String cardPhone     ;

    private String cardType      ;

    private String dealerCode    ;

    public String getBankCode() {
        return bankCode;
    }

    public String getCardCarded() {
        return cardCarded;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCardPhone() {
        return cardPhone;
    }

    public String getCardType() {
        return cardType;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setCardCarded(String cardCarded) {
        this.cardCarded = cardCarded;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCardPhone(String cardPhone) {
        this.cardPhone = cardPhone;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    /**
     * Returns Boolean.FALSE for null input or a missing key, and null after a complete parse.
     */
    @Override
    public Boolean setJsonData(JSONObject jSONObject) {
            if(jSONObject == null)return Boolean.FALSE;

            try {
                Logger.i("...........");
            // Keys are read one at a time straight into the fields, and getString throws
            // JSONException on an absent key. So if cardId is missing, bankCode already holds the
            // new value while cardId, cardNum and cardType keep whatever they held before.
            this.bankCode    = jSONObject.getString("bankCode");
            this.cardId        = jSONObject.getString("cardId");
            this.cardNum       = jSONObject.getString("cardNum");
            this.cardType      = jSONObject.getString("cardType");

                Logger.i("cardType="+cardType);
            } catch (JSONException e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }
            return null;
    }
}
