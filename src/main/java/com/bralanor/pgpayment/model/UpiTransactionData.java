/*
 * Mutable holder shared by one controller's steps, with plain getters and setters that check
 * nothing. Until they are set, the fields are null, 0 or false.
 */
package com.bralanor.pgpayment.model;

/**
 * State of one UPI payment, from init pay to the process-payment answer. The controllers replace
 * it with a new instance once a result is emitted.
 */
public class UpiTransactionData {
    private String orderId;
    private String uniqueId;
    /**
     * Kept as text. UpiPhonePeController stores the init-pay amount with toString and reads it
     * back with toIntOrNull, so a non-numeric value is sent as a null amount.
     */
    private String orderAmount;
    /**
     * A primitive, so it reads 0 until the init-pay answer sets it.
     */
    private long transactionId;
    private String currency;
    private String typeId;
    private String paymentMode;
    private int paymentType;
    /**
     * Refers to the common model PaymentData of this package, which the controller fills by
     * parsing the caller's payment JSON.
     */
    private PaymentData paymentData;
    private String response;
    /**
     * In UpiPhonePeController, a non-empty value after parsing makes initPay emit a failure. A
     * cancel or pending answer replaces it with ERR_CHECKOUT_TIMEOUT.
     */
    private String errorMessage;
    /**
     * Set by cancelPayment; it turns the emitted message into ERR_CHECKOUT_TIMEOUT.
     */
    private boolean isCancelled;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public String getOrderAmount() { return orderAmount; }
    public void setOrderAmount(String orderAmount) { this.orderAmount = orderAmount; }
    public long getTransactionId() { return transactionId; }
    public void setTransactionId(long transactionId) { this.transactionId = transactionId; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getPaymentMode() { return paymentMode; }
    public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }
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
