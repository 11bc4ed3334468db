/*
 * Mutable per-payment state with plain accessors that validate nothing. Unset fields read null, 0
 * or false, and a new instance starts the next payment clean.
 */
package com.bralanor.pgpayment.model.juspay;

/**
 * State of one Juspay SDK payment; JuspayPaymentController replaces it with a new instance once a
 * result is emitted.
 */
public class TransactionData {
    private String orderId;
    /**
     * A boxed Integer, so it can stay null. Unboxing it into an int while it is null throws a
     * NullPointerException.
     */
    private Integer orderAmount;
    /**
     * A primitive long that reads 0 until it is set.
     */
    private long transactionId;
    private String currency;
    private String typeId;
    private int paymentType;
    /**
     * Resolves to the PaymentData of this juspay package, which extends the common one and adds
     * the init-pay request data.
     */
    private PaymentData paymentData;
    private String response;
    private String errorMessage;
    /**
     * Only a setter changes it, so a fresh instance always starts uncancelled.
     */
    private boolean isCancelled;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public Integer getOrderAmount() { return orderAmount; }
    public void setOrderAmount(Integer orderAmount) { this.orderAmount = orderAmount; }
    public long getTransactionId() { return transactionId; }
    public void setTransactionId(long transactionId) { this.transactionId = transactionId; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public int getPaymentType() { return paymentType; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
    public PaymentData getPaymentData() { return paymentData; }
    public void setPaymentData(PaymentData paymentData) { this.paymentData = paymentData; }
    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public boolean isCancelled() { return isCancelled; }
    public void setCancelled(boolean cancelled) { this.isCancelled = cancelled; }
}
