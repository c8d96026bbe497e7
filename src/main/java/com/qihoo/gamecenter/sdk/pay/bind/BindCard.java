/*
 * Holds one bank card's fields. fromJson builds a card from a bind-list entry and returns null
 * unless bind_id is non-empty; setters fill a card field by field, and toString joins the display
 * fields into one line.
 */
package com.qihoo.gamecenter.sdk.pay.bind;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bank card: one bound to the account (bind list) or one whose number was just looked up.
 */
public class BindCard {
    private String bindId;
    private String bank;
    private String bankType;
    private String cardNo;
    private String cardLastNo;
    /**
     * Defaults to Long.MAX_VALUE, both for a new card and for a bind entry without max_money.
     */
    private long maxMoney = Long.MAX_VALUE;
    private String cardType;
    private String channelType;
    /**
     * active, highRisk and uiFields are set only through setters; fromJson leaves active and
     * highRisk at 0 and uiFields null.
     */
    private int active;
    private int highRisk;
    private String subBankCode;
    private JSONArray uiFields;

    /** A bound card of the bind list; null for a missing entry or one without bind id. */
    public static BindCard fromJson(JSONObject o) {
        // An empty bind_id, like a missing one, rejects the entry.
        if (o == null || o.optString("bind_id").length() == 0) {
            return null;
        }
        BindCard c = new BindCard();
        c.bindId = o.optString("bind_id");
        c.bank = o.optString("bank");
        c.bankType = o.optString("bank_type");
        c.cardNo = o.optString("card_no");
        c.cardLastNo = o.optString("cardlastno");
        // e.g. an entry without max_money keeps Long.MAX_VALUE; one with 50000 stores 50000.
        c.maxMoney = o.optLong("max_money", Long.MAX_VALUE);
        c.cardType = o.optString("cardtype");
        c.channelType = o.optString("channel_type");
        c.subBankCode = o.optString("sub_bank_code");
        return c;
    }

    public String getBindId() {
        return bindId;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardLastNo() {
        return cardLastNo;
    }

    public void setCardLastNo(String cardLastNo) {
        this.cardLastNo = cardLastNo;
    }

    public void setMaxMoney(long maxMoney) {
        this.maxMoney = maxMoney;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setHighRisk(int highRisk) {
        this.highRisk = highRisk;
    }

    public String getSubBankCode() {
        return subBankCode;
    }

    public void setSubBankCode(String subBankCode) {
        this.subBankCode = subBankCode;
    }

    public void setUiFields(JSONArray uiFields) {
        this.uiFields = uiFields;
    }

    @Override
    public String toString() {
        // The full card number and the bind id are not included; a null field prints as null.
        return "BindCard{" + bank + "," + cardType + "," + channelType + "," + cardLastNo + ",max=" + maxMoney + ",active="
                + active + ",risk=" + highRisk + ",ui=" + uiFields + "}";
    }
}
