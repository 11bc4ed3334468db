/*
 * Implements ApiClient on top of HttpURLConnection, turning each request into a cold Flow that
 * does its blocking network work on Dispatchers.IO. request hands the ApiType to dispatchRequest,
 * which picks one per-method flow builder. Each builder follows the same path: open the
 * connection, merge the common and request headers, write the optional body, read the status, then
 * emit ApiResult.Success with the body or ApiResult.Error with the error body or exception
 * message. The connection is disconnected in finally. Only the GET path passes Set-Cookie values
 * to the shared PGCookieManager; the other paths only log whether a cookie came back.
 */
package com.bralanor.pgnetwork.controller.httpUrlConnection

import android.content.Context
import controller.ApiClient
import com.bralanor.pgnetwork.interceptor.PGCookieManager
import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgnetwork.utils.ApiType
import com.bralanor.pgnetwork.utils.DebugLog
import com.bralanor.pgnetwork.utils.NetworkCommonData
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * commonHeader is kept by reference and copied afresh on every request in applyHeaders, so later
 * changes to the caller's map show up in requests made after them.
 */
class LegacyController constructor(
    url: String,
    private val context: Context,
    private val commonHeader: HashMap<String, String>
) :
    ApiClient {
    /**
     * Created once per controller and shared by all of its flows, but only getFlow hands it
     * cookies.
     */
    private val interceptor = PGCookieManager(context)

    init {
        // The constructor's url goes only to init, whose body is empty.
        init(url, context)
    }

    /**
     * Nothing is sent when this returns: the flow is cold, so the request runs once each time the
     * flow is collected, and collecting it twice sends it twice.
     */
    override fun request(
        apiType: ApiType,
        contentType: String,
        url: String,
        headers: HashMap<String, String>?,
        postData: String?,
    ): Flow<ApiResult<ApiResponse>> {
        return dispatchRequest(apiType, contentType, url, headers, postData)
    }

    private fun dispatchRequest(
        apiType: ApiType,
        contentType: String,
        apiRoute: String,
        headers: HashMap<String, String>?,
        postData: String?,
    ): Flow<ApiResult<ApiResponse>> {
        // FORM_PUT takes the same path as PUT. Any ApiType not listed gets emptyFlow(), so its
        // collector completes without receiving any result.
        return when (apiType) {
            ApiType.POST -> {
                postFlow(apiRoute, contentType, postData, headers)
            }
            ApiType.PUT -> {
                putFlow(apiRoute, contentType, postData, headers)
            }
            ApiType.DELETE -> {
                deleteFlow(apiRoute, contentType, headers)
            }
            ApiType.PATCH -> {
                patchFlow(apiRoute, contentType, postData, headers)
            }
            ApiType.GET -> {
                getFlow(apiRoute, contentType, headers)
            }
            ApiType.FORM_PUT -> {
                putFlow(apiRoute, contentType, postData, headers)
            }
            else -> emptyFlow()
        }
    }

    /**
     * Treats 200 and 201 as success; the body is written only when postData is not null.
     */
    private fun putFlow(
        url: String,
        contentType: String,
        postData: String?, headers: HashMap<String, String>?,
    ) = flow<ApiResult<ApiResponse>> {
        var conn: HttpURLConnection? = null
        try {
            // The opener sets the method and Content-Type before applyHeaders runs, so a
            // "Content-Type" key in commonHeader or headers replaces the contentType argument.
            conn = openPutConnection(url, contentType)
            conn?.let {
                applyHeaders(it, headers)
                it.connectTimeout = NetworkCommonData.commonConfig.connectionTimeout.toInt()
                if (postData != null) {
                    DebugLog.info(
                        "network", "postFormEncodedData data = ${
                            postData.toString()
                        }"
                    )
                    // HttpURLConnection sends the request when responseCode is first read, so the
                    // body has to be written and its stream closed before the status check below.
                    writeBody(it.outputStream, postData)
                }
            }
            // Any other status goes to the else branch. For example, a 204 has no error stream,
            // because errorStream returns null for codes below 400, so the collector gets
            // ApiResult.Error("null").
            if (conn != null && (conn?.responseCode == 200 || conn?.responseCode == 201)) {
                val response = readResponse(conn?.inputStream!!)
                emit(
                    ApiResult.Success(
                        ApiResponse(
                            true,
                            conn.responseCode,
                            conn.responseMessage,
                            response
                        )
                    )
                )
                DebugLog.info(
                    "network", "success postFormEncodedData url $url resonse data $response"
                )
                // This logs only whether a Set-Cookie header arrived; the cookie is not passed to
                // interceptor here, unlike in getFlow.
                DebugLog.verbose("SSID", "SSID received: " + (conn.getHeaderField("Set-Cookie") != null))

            } else {
                // The error body is read once, for the result and the log; a status without a body
                // gives "null".
                val error = conn?.errorStream?.let { readResponse(it) }.toString()
                emit(ApiResult.Error(error))
                conn?.let {
                    DebugLog.info(
                        "network", "failed postFormEncodedData url:$url error cause: ${
                            error
                        }"
                    )
                }
            }
        } catch (e: Exception) {
            // The result carries e.message as text, so an exception without a message becomes
            // ApiResult.Error("null").
            emit(ApiResult.Error(e.message.toString()))
            DebugLog.info("TAG", "postApiCall: " + e.localizedMessage.toString())
            e.printStackTrace()
        } finally {
            // Runs on every path, including after an emitted error, a thrown exception or a
            // cancelled collection, so the connection is released either way.
            conn?.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The same sequence as putFlow, with POST as the method; 200 and 201 both count as success.
     */
    private fun postFlow(
        url: String,
        contentType: String,
        postData: String?, headers: HashMap<String, String>?,
    ) = flow<ApiResult<ApiResponse>> {
        var conn: HttpURLConnection? = null
        try {
            conn = openPostConnection(url, contentType)
            conn?.let {
                applyHeaders(it, headers)
                it.connectTimeout = NetworkCommonData.commonConfig.connectionTimeout.toInt()
                if (postData != null) {
                    DebugLog.info(
                        "network", "postFormEncodedData data = ${
                            postData.toString()
                        }"
                    )
                    writeBody(it.outputStream, postData)
                }
            }
            if (conn != null && (conn?.responseCode == 200 || conn?.responseCode == 201)) {
                val response = readResponse(conn?.inputStream!!)
                emit(
                    ApiResult.Success(
                        ApiResponse(
                            true, conn.responseCode, conn.responseMessage, response
                        )
                    )
                )
                DebugLog.info(
                    "network", "success postFormEncodedData url $url resonse data $response"
                )
                DebugLog.verbose("SSID", "SSID received: " + (conn.getHeaderField("Set-Cookie") != null))

            } else {
                val error = conn?.errorStream?.let { readResponse(it) }.toString()
                emit(ApiResult.Error(error))
                conn?.let {
                    DebugLog.info(
                        "network", "failed postFormEncodedData url:$url error cause: ${
                            error
                        }"
                    )
                }
            }
        } catch (e: Exception) {
            emit(ApiResult.Error(e.message.toString()))
            DebugLog.info("TAG", "postApiCall: " + e.localizedMessage.toString())
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Only 200 counts as success here. A 201 or 204 reply therefore ends as ApiResult.Error,
     * carrying the error stream's text or "null".
     */
    private fun patchFlow(
        url: String,
        contentType: String,
        postData: String?,
        headers: HashMap<String, String>?,
    ) = flow<ApiResult<ApiResponse>> {
        var conn: HttpURLConnection? = null
        try {
            conn = openPatchConnection(url, contentType)
            conn?.let {
                applyHeaders(it, headers)
                if (postData != null) {
                    DebugLog.info(
                        "network", "postFormEncodedData data = ${
                            postData.toString()
                        }"
                    )
                    writeBody(it.outputStream, postData)
                }
                it.connectTimeout = NetworkCommonData.commonConfig.connectionTimeout.toInt()
            }
            if (conn != null && conn?.responseCode == 200) {
                val response = readResponse(conn?.inputStream!!)
                emit(
                    ApiResult.Success(
                        ApiResponse(
                            true,
                            conn.responseCode,
                            conn.responseMessage,
                            response
                        )
                    )
                )
                DebugLog.info(
                    "network", "success postFormEncodedData url $url resonse data $response"
                )
                DebugLog.verbose("SSID", "SSID received: " + (conn.getHeaderField("Set-Cookie") != null))

            } else {
                val error = conn?.errorStream?.let { readResponse(it) }.toString()
                emit(ApiResult.Error(error))
                conn?.let {
                    DebugLog.info(
                        "network", "failed postFormEncodedData url:$url error cause: ${
                            error
                        }"
                    )
                }
            }
        } catch (e: Exception) {
            emit(ApiResult.Error(e.message.toString()))
            DebugLog.info("TAG", "postApiCall: " + e.localizedMessage.toString())
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * No body is written even though openDeleteConnection enables output. Only 200 counts as
     * success.
     */
    private fun deleteFlow(
        url: String,
        contentType: String, headers: HashMap<String, String>?,
    ) = flow<ApiResult<ApiResponse>> {
        var conn: HttpURLConnection? = null
        try {
            conn = openDeleteConnection(url, contentType)
            conn?.let {
                applyHeaders(it, headers)
                it.connectTimeout = NetworkCommonData.commonConfig.connectionTimeout.toInt()
            }
            // Nothing connects before this point, so reading responseCode is what sends the DELETE
            // and waits for the reply.
            if (conn != null && conn?.responseCode == 200) {
                val response = readResponse(conn?.inputStream!!)
                emit(
                    ApiResult.Success(
                        ApiResponse(
                            true,
                            conn.responseCode,
                            conn.responseMessage,
                            response
                        )
                    )
                )

                DebugLog.info(
                    "network", "success postFormEncodedData url $url resonse data $response"
                )
                DebugLog.verbose("SSID", "SSID received: " + (conn.getHeaderField("Set-Cookie") != null))

            } else {
                val error = conn?.errorStream?.let { readResponse(it) }.toString()
                emit(ApiResult.Error(error))
                conn?.let {
                    DebugLog.info(
                        "network", "failed postFormEncodedData url:$url error cause: ${
                            error
                        }"
                    )
                }
            }
        } catch (e: Exception) {
            emit(ApiResult.Error(e.message.toString()))
            DebugLog.info("TAG", "postApiCall: " + e.localizedMessage.toString())
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Unlike the other builders, this one connects explicitly and stores the response cookies
     * before emitting the success result.
     */
    private fun getFlow(
        url: String,
        contentType: String, headers: HashMap<String, String>?,
    ) = flow<ApiResult<ApiResponse>> {
        var conn: HttpURLConnection? = null
        try {
            conn = openGetConnection(url, contentType)
            conn?.let {
                applyHeaders(it, headers)
            }
            conn?.connectTimeout = NetworkCommonData.commonConfig.connectionTimeout.toInt()
            // connect() only opens the connection; reading responseCode just after it sends the
            // GET and reads the status line.
            conn?.connect()
            if (conn != null && conn?.responseCode == 200) {
                val response = readResponse(conn?.inputStream!!)
                DebugLog.info(
                    "network", "sucess in getData url $url response $response"
                )
                // Store the cookies returned by the server
                val cookies = conn.headerFields["Set-Cookie"]
                // A missing or empty Set-Cookie list skips the cookie manager entirely.
                if (!cookies.isNullOrEmpty()) {
                    // Copying into a set collapses identical Set-Cookie lines. For example,
                    // ["a=1", "a=1", "b=2"] becomes {a=1, b=2}.
                    val cookieSet = HashSet<String>()
                    for (cookie in cookies) {
                        cookieSet.add(cookie)
                    }
                    // The host comes from conn.url, which is read after the response has arrived.
                    // The cookies are handed over before the success result is emitted.
                    interceptor.onNewCookiesAvailable(cookieSet, conn.url.host)
                }
                emit(
                    ApiResult.Success(
                        ApiResponse(
                            true,
                            conn.responseCode,
                            conn.responseMessage,
                            response
                        )
                    )
                )
            } else {
                // Any status other than 200 lands here. A 304, for example, has no error stream,
                // so the result is Error("null").
                val error = conn?.errorStream?.let { readResponse(it) }.toString()
                emit(ApiResult.Error(error))
                conn?.let {
                    DebugLog.info(
                        "network", "failed in getData url $url error cause ${
                            error
                        }"
                    )

                }
            }
        } catch (e: Exception) {
            // Unlike the other builders, this path only prints the stack trace and writes nothing
            // to DebugLog.
            emit(ApiResult.Error(e.message.toString()))
            e.printStackTrace()
        } finally {
            conn?.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Encodes data as UTF-8 and closes the stream, which ends the request body, so it can run only
     * once per connection.
     */
    private fun writeBody(out: OutputStream, data: String) {
        DebugLog.info("network", "writeOutputStream: 1")
        val writer = BufferedWriter(OutputStreamWriter(out, "UTF-8"))
        writer.write(data)
        writer.flush()
        writer.close()
        out.close()
        DebugLog.info("network", "writeOutputStream: 2")
    }

    /**
     * Joins lines with no separator, because readLine strips line endings. For example, a body of
     * "a\nb\n" or "a\r\nb" comes back as "ab"; an empty body gives "".
     */
    private fun readResponse(stream: InputStream): String {
        val sb = java.lang.StringBuffer()
        val reader = BufferedReader(InputStreamReader(stream))
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            sb.append(line)
        }
        // Closing the stream here means each response body can be read only once per connection.
        stream.close()
        val responseMessage = sb.toString()
        return responseMessage
    }

    /**
     * An empty contentType sends no Content-Type header; any other value, such as
     * "application/json", is sent as given.
     */
    private fun openGetConnection(url: String, contentType: String): HttpURLConnection? {
        val conn = openConnection(url)
        conn.requestMethod = "GET"
        if (contentType == "") {

        } else conn.setRequestProperty("Content-Type", contentType)
        return conn
    }

    /**
     * Output is enabled here, but deleteFlow never writes a body.
     */
    private fun openDeleteConnection(url: String, contentType: String): HttpURLConnection {
        val conn = openConnection(url)
        conn.requestMethod = "DELETE"
        conn.doOutput = true
        if (contentType == "") {
        } else conn.setRequestProperty("Content-Type", contentType)
        return conn
    }

    /**
     * Same setup as the other openers, with PATCH as the method and output enabled for the body.
     */
    private fun openPatchConnection(url: String, contentType: String): HttpURLConnection {
        val conn = openConnection(url)
        conn.requestMethod = "PATCH"
        conn.doOutput = true
        if (contentType == "") {
        } else conn.setRequestProperty("Content-Type", contentType)
        return conn
    }

    /**
     * Output has to be enabled before writeBody can obtain the connection's output stream.
     */
    private fun openPostConnection(url: String, contentType: String): HttpURLConnection {
        val conn = openConnection(url)
        conn.requestMethod = "POST"
        conn.doOutput = true

        if (contentType == "") {

        } else conn.setRequestProperty("Content-Type", contentType)
        return conn
    }

    /**
     * Same setup as openPostConnection, with PUT as the method.
     */
    private fun openPutConnection(url: String, contentType: String): HttpURLConnection {
        val conn = openConnection(url)
        conn.requestMethod = "PUT"
        conn.doOutput = true

        if (contentType == "") {
        } else conn.setRequestProperty("Content-Type", contentType)
        return conn
    }

    /**
     * The url must use https: the instrumented connection is cast to HttpsURLConnection, and any
     * other scheme makes the cast throw. The calling flow's catch then turns that into
     * ApiResult.Error.
     */
    private fun openConnection(url: String): HttpURLConnection {
        val serverURL = URL(url)
        // FirebasePerfUrlConnection.instrument wraps the connection so Firebase Performance
        // Monitoring records the request.
        val conn = FirebasePerfUrlConnection.instrument(serverURL.openConnection()) as HttpsURLConnection
        // Both timeouts come from the shared NetworkCommonData.commonConfig, so every request made
        // here uses the same limits.
        conn.connectTimeout = NetworkCommonData.commonConfig.connectionTimeout.toInt()
        conn.readTimeout = NetworkCommonData.commonConfig.readTimeout.toInt()
        conn.doInput = true
        return conn
    }

    /**
     * A null conn makes this a no-op, and a null headers map sends only the common headers.
     */
    private fun applyHeaders(conn: HttpURLConnection?, headers: HashMap<String, String>?) {
        // Merge the request specific headers into a copy of the common headers, so they don't stay
        // for later requests made through this controller.
        val allHeaders = HashMap(commonHeader)
        headers?.let {
            // putAll replaces matching keys. For example, commonHeader {A=1} with headers {A=2}
            // sends A="2".
            allHeaders.putAll(headers)
        }
        // Set every header key, the request's value over the common one. For example,
        // commonHeader {A=1} with headers {B=2} sends A="1" and B="2".
        for (it in allHeaders.keys) {
            val v = allHeaders[it] ?: ""
            // setRequestProperty replaces any value set earlier under the same key, including the
            // Content-Type set by the opener.
            conn?.setRequestProperty(it, v)
        }
    }

    fun init(baseUrl: String, context: Context) {
        // No client setup is needed for HttpURLConnection
    }

}
