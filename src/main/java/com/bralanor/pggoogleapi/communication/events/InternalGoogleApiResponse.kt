package com.bralanor.pggoogleapi.communication.events

import com.google.gson.Gson

data class InternalGoogleApiResponse(
    val isSuccess: Boolean,
    val res: Any?,
    val errorCode: String? = null,
    val errorMsg: String? = null,
    val requestID: String
){
    /**
     * Replaces the generated data-class string with the result of Gson().toJson(this).
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }

}
