package com.bralanor.pgpayment.comm.external.events

import com.bralanor.pgeventbus.event.PGEvent

/** START_FETCHING_UPI_APPS: carries no payload of its own. */
class FetchUpiEvent : PGEvent()
