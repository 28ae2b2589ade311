/*
 * Holds one payment offer built from a JSONObject: three top-level strings, a pay amount and a fee
 * amount per payment channel, and a list of BankCard objects. setJsonData reads payee, accounts
 * and dealToken, then walks the payments array and copies each entry's amounts into the pair
 * chosen by its orderType, then rebuilds the card list from kjCards by running
 * BankCard.setJsonData on each element. The cyberBank pair, onlinePayFeeAmount, dealerCode and
 * dealerFullName are never set by the parse, only through their setters. The steps run in that
 * order and share this object's fields, so a failure partway leaves earlier steps applied.
 */
package app.model;

import com.wellavan.dhcloud.utils.JsonModel;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo extends JsonModel {

    public String getAccounts() {
        return accounts;
    }

    public String getAlipayFeeAmount() {
        return alipayFeeAmount;
    }

    public String getAlipayPayAmount() {
        return alipayPayAmount;
    }

    public String getCreditFeeAmount() {
        return creditFeeAmount;
    }

    public String getCreditPayAmount() {
        return creditPayAmount;
    }

    public String getCyberBankFeeAmount() {
        return cyberBankFeeAmount;
    }

    public String getCyberBankPayAmount() {
        return cyberBankPayAmount;
    }

    public String getDealToken() {
        return dealToken;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public String getDealerFullName() {
        return dealerFullName;
    }

    public String getDebitFeeAmount() {
        return debitFeeAmount;
    }

    public String getDebitPayAmount() {
        return debitPayAmount;
    }

    public String getOnlinePayFeeAmount() {
        return onlinePayFeeAmount;
    }

    public String getPayee() {
        return payee;
    }

    public String getQuickFeeAmount() {
        return quickFeeAmount;
    }

    public String getQuickPayAmount() {
        return quickPayAmount;
    }

    public String getWeChatFeeAmount() {
        return weChatFeeAmount;
    }

    public String getWeChatPayAmount() {
        return weChatPayAmount;
    }

    /**
     * Returns the field itself, so changes made through the returned list show in this object. It
     * is null until setJsonData gets past the kjCards read or setmBindModels is called.
     */
    public ArrayList<BankCard> getmBindModels() {
        return bindModels;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public void setAlipayFeeAmount(String alipayFeeAmount) {
        this.alipayFeeAmount = alipayFeeAmount;
    }

    public void setAlipayPayAmount(String alipayPayAmount) {
        this.alipayPayAmount = alipayPayAmount;
    }

    public void setCreditFeeAmount(String creditFeeAmount) {
        this.creditFeeAmount = creditFeeAmount;
    }

    public void setCreditPayAmount(String creditPayAmount) {
        this.creditPayAmount = creditPayAmount;
    }

    public void setCyberBankFeeAmount(String cyberBankFeeAmount) {
        this.cyberBankFeeAmount = cyberBankFeeAmount;
    }

    public void setCyberBankPayAmount(String cyberBankPayAmount) {
        this.cyberBankPayAmount = cyberBankPayAmount;
    }

    public void setDealToken(String dealToken) {
        this.dealToken = dealToken;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public void setDealerFullName(String dealerFullName) {
        this.dealerFullName = dealerFullName;
    }

    public void setDebitFeeAmount(String debitFeeAmount) {
        this.debitFeeAmount = debitFeeAmount;
    }

    public void setDebitPayAmount(String debitPayAmount) {
        this.debitPayAmount = debitPayAmount;
    }

    @Override
    public Boolean setJsonData(JSONObject jSONObject) {
        // Null input returns FALSE, and so does a missing key or a malformed entry. A complete
        // parse returns null.
        if (jSONObject == null) {
            return Boolean.FALSE;
        }
        try {
            this.payee         = jSONObject.getString("payee");
            this.accounts      = jSONObject.getString("accounts");
            this.dealToken     = jSONObject.getString("dealToken");
            // getJSONArray throws when payments is missing, so the method returns FALSE with only
            // payee, accounts and dealToken updated and the card list untouched.
            JSONArray arr      = jSONObject.getJSONArray("payments");
            if (Objects.nonNull(arr)) {
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject j = arr.getJSONObject(i);
                    // j.get throws if an entry lacks orderType, which ends the whole parse. The
                    // value is compared with String.equals, so a non-string orderType such as a
                    // number, or an unlisted code, matches no branch and the entry is skipped. A
                    // later entry with the same orderType overwrites an earlier one: two WX
                    // entries with payAmount "10" then "20" leave weChatPayAmount at "20".
                    if ("WX".equals(j.get("orderType"))) {
                        // Amounts stay as the strings in the payload, with no sum or numeric
                        // check; getString throws if a matched entry lacks payAmount or feeAmount.
                        this.weChatPayAmount    = j.getString("payAmount");
                        this.weChatFeeAmount = j.getString("feeAmount");
                    }

                    if ("BB".equals(j.get("orderType"))) {
                        this.alipayPayAmount    = j.getString("payAmount");
                        this.alipayFeeAmount = j.getString("feeAmount");
                    }

                    if ("KJ".equals(j.get("orderType"))) {
                        this.quickPayAmount    = j.getString("payAmount");
                        this.quickFeeAmount = j.getString("feeAmount");
                    }

                    if ("DEBIT".equals(j.get("orderType"))) {
                        this.debitPayAmount    = j.getString("payAmount");
                        this.debitFeeAmount = j.getString("feeAmount");
                    }
                    if ("CREDIT".equals(j.get("orderType"))) {
                        this.creditPayAmount    = j.getString("payAmount");
                        this.creditFeeAmount = j.getString("feeAmount");
                    }
                }
            }


            // Read only after the payments loop has finished. If kjCards is absent, the exception
            // comes before the new list is made, so bindModels keeps its previous list.
            JSONArray cardArr    = jSONObject.getJSONArray("kjCards");
            // The list is replaced rather than appended to, so cards from an earlier call are
            // dropped on each parse that reaches this line.
            this.bindModels = new ArrayList<BankCard>();
            if (Objects.nonNull(cardArr)) {
                for (int i = 0; i < cardArr.length(); ++i) {
                    BankCard bindModel = new BankCard();
                    // The result of BankCard.setJsonData is ignored. With kjCards [{all four
                    // keys}, {"bankCode":"X"}] both cards are added, and the second holds bankCode
                    // "X" with cardId, cardNum and cardType null. If an element is not an object,
                    // getJSONObject throws, bindModels keeps the cards added before it, and the
                    // method returns FALSE.
                    bindModel.setJsonData(cardArr.getJSONObject(i));
                    this.bindModels.add(bindModel);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return null;
    }

    public void setOnlinePayFeeAmount(String onlinePayFeeAmount) {
        this.onlinePayFeeAmount = onlinePayFeeAmount;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public void setQuickFeeAmount(String quickFeeAmount) {
        this.quickFeeAmount = quickFeeAmount;
    }

    public void setQuickPayAmount(String quickPayAmount) {
        this.quickPayAmount = quickPayAmount;
    }

    public void setWeChatFeeAmount(String weChatFeeAmount) {
        this.weChatFeeAmount = weChatFeeAmount;
    }

    public void setWeChatPayAmount(String weChatPayAmount) {
        this.weChatPayAmount = weChatPayAmount;
    }

    public void setmBindModels(ArrayList<BankCard> mBindModels) {
        this.bindModels = mBindModels;
    }

    private String accounts;
    private String alipayFeeAmount ;
    private String alipayPayAmount ;
    private String creditFeeAmount ;
    private String creditPayAmount ;
    private String cyberBankFeeAmount;
    private String cyberBankPayAmount ;
    private String debitFeeAmount     ;
    private String debitPayAmount     ;
    private String dealToken          ;
    private ArrayList<BankCard> bindModels;
    private String dealerCode;
    private String dealerFullName;
    private String onlinePayFeeAmount;
    private String payee ;
    private String quickFeeAmount;
    private String quickPayAmount;
    private String weChatFeeAmount ;
    private String weChatPayAmount ;


}
