package com.bralanor.pgpayment.comm.external.events

import com.bralanor.pgeventbus.event.PGEvent

/** GATEWAY_CAPABILITIES: carries no payload of its own. */
class GatewayCapabilityiEvent : PGEvent()
