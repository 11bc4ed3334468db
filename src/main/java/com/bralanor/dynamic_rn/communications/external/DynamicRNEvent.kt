package com.bralanor.dynamic_rn.communications.external

import com.bralanor.pgeventbus.event.PGEvent

/**
 * An event addressed to DYNAMIC_RN: built by RNCoreCommunicator.convert and taken by its
 * onCallbackFromCoreModule.
 */
class DynamicRNEvent : PGEvent()
