package com.bralanor.pggoogleapi.communication.events

import com.google.gson.Gson as i_2

data class InternalGoogleApiResponse(
    val isSuccess: Boolean,
    val res: Any?,
    val errorCode: String? = null,
    val errorMsg: String? = null,
    val requestID: String
){
    /**
     * Replaces the generated data-class string with the result of i_2().toJson(this).
     */
    override fun toString(): String {
        return i_2().toJson(this)
    }

}
