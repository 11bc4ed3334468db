package com.bralanor.pgpayment.enum_

/** The event names the payment module answers; PGPaymentCommunicationManager.convert maps each to its event. */
enum class RequestType {
    INIT_SDK,
    GATEWAY_CAPABILITIES,
    START_FETCHING_UPI_APPS,
    RETURN_UPI_APPS,
    INITIATE_PAYMENT,
    CANCEL_PAYMENT,
    INITIALIZE_WALLETS,
    UPI_RESPONSE_BUNDLE
}
