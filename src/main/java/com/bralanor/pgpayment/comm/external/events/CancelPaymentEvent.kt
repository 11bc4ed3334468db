package com.bralanor.pgpayment.comm.external.events

import com.bralanor.pgeventbus.event.PGEvent

/** CANCEL_PAYMENT: carries no payload of its own. */
class CancelPaymentEvent : PGEvent()
