/*
 * Holds the fields of one payment request as a mutable bean with a getter and setter per field and
 * no checks, so every value is stored exactly as given. Amounts and type codes are ints, while the
 * offline and installment flags are held as strings.
 */
package com.bralanor.pgpayment.model;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class PaymentData {
    /**
     * Defaults to 0 until setAmount is called, as do the other int fields; String fields start
     * null and the two booleans false.
     */
    private int amount ;

    /**
     * The annotation fixes the JSON key for Gson as "metadata", so renaming the field keeps the
     * key.
     */
    @SerializedName("metadata")
    private List<Map<String, String>> metadata;
    private int rewardStoreItemId;
    private String vpaId;
    private String upiApp;
    private int bonusAmount;
    private int depositType;
    private String promotionCode;
    private String paymentOption;
    private int requestType;
    /**
     * Kept as a String, not a boolean, so a reader must compare text; null means it was never set.
     */
    private String isOffline;
    private String isInstallment;
    /**
     * These two names keep underscores, and their accessors, such as getSelected_payment_vpa, keep
     * them too.
     */
    private String selected_payment_vpa;
    private String selected_payment_psp;
    private String gatewayName;
    private String addCashSource;
    private String addCashSourceId;
    private String addCashToken;
    private String paymentType;
    private String ticketId;
    private String processorBankCode;
    private String userAgent;
    /**
     * card and tknflg default to false; their getters are isCard and isTknflg.
     */
    private boolean card;
    private boolean tknflg;
    public String getAddCashSource() {
        return addCashSource;
    }

    public String getAddCashSourceId() {
        return addCashSourceId;
    }

    public String getAddCashToken() {
        return addCashToken;
    }

    /**
     * Returns 0 when no amount was set, which cannot be told apart from an explicit zero.
     */
    public int getAmount() {
        return amount;
    }

    public int getBonusAmount() {
        return bonusAmount;
    }

    public int getDepositType() {
        return depositType;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public String getIsInstallment() {
        return isInstallment;
    }

    public String getIsOffline() {
        return isOffline;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object; null if never
     * set.
     */
    public List<Map<String, String>> getMetadata() {
        return metadata;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getProcessorBankCode() {
        return processorBankCode;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    /**
     * Like depositType, a plain int code with no range check; 0 when unset.
     */
    public int getRequestType() {
        return requestType;
    }

    public int getRewardStoreItemId() {
        return rewardStoreItemId;
    }

    public String getSelected_payment_psp() {
        return selected_payment_psp;
    }

    public String getSelected_payment_vpa() {
        return selected_payment_vpa;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getUpiApp() {
        return upiApp;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVpaId() {
        return vpaId;
    }

    public boolean isCard() {
        return card;
    }

    public boolean isTknflg() {
        return tknflg;
    }

    public void setAddCashSource(String addCashSource) {
        this.addCashSource = addCashSource;
    }

    public void setAddCashSourceId(String addCashSourceId) {
        this.addCashSourceId = addCashSourceId;
    }

    public void setAddCashToken(String addCashToken) {
        this.addCashToken = addCashToken;
    }

    /**
     * The value is taken as is; nothing rejects zero or negative amounts.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBonusAmount(int bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    public void setCard(boolean card) {
        this.card = card;
    }

    public void setDepositType(int depositType) {
        this.depositType = depositType;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setIsInstallment(String isInstallment) {
        this.isInstallment = isInstallment;
    }

    public void setIsOffline(String isOffline) {
        this.isOffline = isOffline;
    }

    /**
     * Stores the caller's list by reference, so later edits to that list show up here.
     */
    public void setMetadata(List<Map<String, String>> metadata) {
        this.metadata = metadata;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setProcessorBankCode(String processorBankCode) {
        this.processorBankCode = processorBankCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setRewardStoreItemId(int rewardStoreItemId) {
        this.rewardStoreItemId = rewardStoreItemId;
    }

    public void setSelected_payment_psp(String selected_payment_psp) {
        this.selected_payment_psp = selected_payment_psp;
    }

    public void setSelected_payment_vpa(String selected_payment_vpa) {
        this.selected_payment_vpa = selected_payment_vpa;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * Overwrites any earlier value with no validation, like every other setter here.
     */
    public void setTknflg(boolean tknflg) {
        this.tknflg = tknflg;
    }

    public void setUpiApp(String upiApp) {
        this.upiApp = upiApp;
    }

    public void setVpaId(String vpaId) {
        this.vpaId = vpaId;
    }
}
