/*
 * Request details for one API call: type, url, content type, optional data and headers.
 */
package com.bralanor.pgnetwork.communication.events

import com.bralanor.pgnetwork.utils.ApiType

data class ApiCallPayload(
    val apiType: ApiType,
    val url: String,
    val contentType: String,
    val data: String?,
    val headerMap: HashMap<String,String>?
)
