/*
 * Mutable holder pairing an integer event id with JSON data.
 */
package com.bralanor.pgpayment.comm.internal

import org.json.JSONObject

data class RxBusData(var eventId: Int, var jsonObject: JSONObject, var initiatePayload: JSONObject? = null)
