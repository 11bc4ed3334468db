/*
 * Carries a response's success flag, status code, message and nullable body, and prints all four
 * in toString.
 */
package com.bralanor.pgnetwork.model

import com.google.gson.annotations.Expose

data class ApiResponse(val success: Boolean, val status_code: Int, val message: String, @Expose(serialize = true, deserialize = false) val body: String?) {
    override fun toString(): String {
        return "ApiResponse(success=$success, status_code=$status_code, message=$message, body=${body})"
    }
}
