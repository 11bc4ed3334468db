package com.bralanor.pgwebsocket

import com.bralanor.pgeventbus.model.ResponseData
import com.bralanor.pgeventbus.util.PGEventBusUtil

import java.util.UUID

object SocketResponseBuilder {



    fun generateUuid(): String = UUID.randomUUID().toString()


    // A result containing "Exception" is reported as a failure with the result as its message.
    fun toResponseJson(inputResult: String): String {

        val isError = inputResult.contains("Exception")
        val data = if (!isError) inputResult else null
        val code = if (isError) "UNKNOWN_ERROR_CODE" else null
        val message = if (isError) inputResult else null
        val responseData = ResponseData(!isError, data, code, message)

        return PGEventBusUtil.convertToJson(responseData)
    }


}
