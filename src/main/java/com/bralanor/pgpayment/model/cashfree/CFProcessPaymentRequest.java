/*
 * Carries one payment-processing record as mostly string fields on top of
 * BaseProcessPaymentRequest, with plain getters and setters and a toString for logging. Amount and
 * time are strings too, so no parsing or checking happens in this class.
 */
package com.bralanor.pgpayment.model.cashfree;

import com.bralanor.pgpayment.model.BaseProcessPaymentRequest;

public class CFProcessPaymentRequest extends BaseProcessPaymentRequest {

    private String code;
    /**
     * Typed as Object, so any value can be set; toString renders it with its own toString, or as
     * null.
     */
    private Object metadata;
    private String orderId;
    private String paymentMode;
    private String txTime;
    private String signature;
    /**
     * type_id keeps its underscore in both the field and its accessors, getType_id and setType_id.
     */
    private String type_id;
    private String txMsg;
    private String source;
    private String widgetsource;
    private String userId;
    private String referenceId;
    private String txStatus;
    /**
     * orderAmount is text, so "100.00" and "100" are different values here; there is no numeric
     * check.
     */
    private String orderAmount;
    private String type;

    /**
     * The only field with a non-default starting value: true unless setIntentSupported(false) is
     * called.
     */
    private boolean isIntentSupported = true;

    /**
     * Returns null until setCode is called; the same holds for every other String getter here.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the stored object as is; callers must cast or inspect it to use it.
     */
    public Object getMetadata() {
        return metadata;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getSignature() {
        return signature;
    }

    public String getSource() {
        return source;
    }

    public String getTxMsg() {
        return txMsg;
    }

    public String getTxStatus() {
        return txStatus;
    }

    public String getTxTime() {
        return txTime;
    }

    public String getType() {
        return type;
    }

    public String getType_id() {
        return type_id;
    }

    public String getUserId() {
        return userId;
    }

    public String getWidgetsource() {
        return widgetsource;
    }

    public boolean isIntentSupported() {
        return isIntentSupported;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The setter name drops the is prefix while the field keeps it; the getter is
     * isIntentSupported.
     */
    public void setIntentSupported(boolean intentSupported) {
        this.isIntentSupported = intentSupported;
    }

    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTxMsg(String txMsg) {
        this.txMsg = txMsg;
    }

    public void setTxStatus(String txStatus) {
        this.txStatus = txStatus;
    }

    public void setTxTime(String txTime) {
        this.txTime = txTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWidgetsource(String widgetsource) {
        this.widgetsource = widgetsource;
    }

    /**
     * Builds a one-line summary of most fields; code and type are not included. String fields are
     * wrapped in single quotes, while metadata and the boolean are not.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CFProcessPaymentRequest{metadata=");
        // A null field is appended as the text null, so a null orderId gives orderId='null', the
        // same as a set string "null".
        builder.append(this.metadata);
        builder.append(", orderId='");
        builder.append(this.orderId).append('\'').append(", paymentMode='");
        builder.append(this.paymentMode).append('\'').append(", txTime='");
        builder.append(this.txTime).append('\'').append(", signature='");
        builder.append(this.signature).append('\'').append(", type_id='");
        builder.append(this.type_id).append('\'').append(", txMsg='");
        builder.append(this.txMsg).append('\'').append(", source='");
        builder.append(this.source).append('\'').append(", widgetsource='");
        builder.append(this.widgetsource).append('\'').append(", userId='");
        builder.append(this.userId).append('\'').append(", referenceId='");
        builder.append(this.referenceId).append('\'').append(", txStatus='");
        builder.append(this.txStatus).append('\'').append(", orderAmount='");
        builder.append(this.orderAmount).append('\'').append(", isIntentSupported=");
        // For a new object this ends with ", isIntentSupported=true}".
        return builder.append(this.isIntentSupported).append('}').toString();
    }
}
