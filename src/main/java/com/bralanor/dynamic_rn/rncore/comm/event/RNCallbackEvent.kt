package com.bralanor.dynamic_rn.rncore.comm.event

import com.bralanor.pgeventbus.event.PGEvent

/**
 * An event addressed to rn_native_callback: built by NativeRNCommController.convert and taken by its
 * onCallbackFromCoreModule.
 */
class RNCallbackEvent : PGEvent()
