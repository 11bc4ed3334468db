package com.bralanor.pgpayment.comm.external.events

import com.bralanor.pgeventbus.event.PGEvent

/** INITIALIZE_WALLETS: carries no payload of its own. */
class InitWalletEvent : PGEvent()
