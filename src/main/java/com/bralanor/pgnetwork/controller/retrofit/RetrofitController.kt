/*
 * Turns each ApiType request into a Flow of ApiResult through one Retrofit service. The cookie
 * manager is created first and is shared by both interceptors of the OkHttp client, so it must
 * exist before the service is built. request merges the headers, builds the body and picks a flow
 * for the method, then moves the whole upstream to the IO dispatcher. POST, PUT, FORM_PUT, PATCH
 * and UPLOAD share bodyFlow, which passes every answer to emitResponse.
 */
package com.bralanor.pgnetwork.controller.retrofit

import android.content.Context
import com.bralanor.pgnetwork.interceptor.AddCookiesInterceptor
import com.bralanor.pgnetwork.interceptor.PGCookieManager
import com.bralanor.pgnetwork.interceptor.ReceiveCookiesInterceptor
import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgnetwork.utils.ApiType
import com.bralanor.pgnetwork.utils.NetworkCommonData
import controller.ApiClient
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.json.JSONObject

/**
 * Retrofit client of the network module. Its OkHttp client sends the stored cookies and hands the
 * received ones (and the downtime header) to a [PGCookieManager]; the controller holds that manager,
 * since the receiving interceptor keeps it only weakly.
 */
class RetrofitController(
    url: String,
    private val context: Context,
    private val commonHeader: HashMap<String, String>
) : ApiClient {

    /**
     * Kotlin runs property initialisers in declaration order, so this line must stay above
     * service; the interceptors built there would otherwise receive a null manager.
     */
    private val cookieManager = PGCookieManager(context)

    /**
     * The timeouts are read from NetworkCommonData.commonConfig once, when the client is built.
     * Later changes to that config do not reach this client.
     */
    private val service: ApiService = Retrofit.Builder()
        .baseUrl(url)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(NetworkCommonData.commonConfig.connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(NetworkCommonData.commonConfig.readTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(AddCookiesInterceptor().apply { setDataSource(cookieManager) })
                .addInterceptor(ReceiveCookiesInterceptor().apply { setListener(cookieManager) })
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * Returns the one service built at construction, so every call made through it passes through
     * the same cookie interceptors.
     */
    fun apiService(): ApiService = service

    override fun request(
        apiType: ApiType,
        contentType: String,
        url: String,
        headers: HashMap<String, String>?,
        postData: String?,
    ): Flow<ApiResult<ApiResponse>> {
        // The request's own headers override the common ones of the same name.
        val allHeaders = HashMap(commonHeader).apply { headers?.let { putAll(it) } }
        // A null postData becomes an empty body. An unparseable contentType gives a null media
        // type, so the body then carries no media type. The body is built for every method, though
        // the GET and DELETE branches do not pass it on.
        val body = (postData ?: "").toRequestBody(contentType.toMediaTypeOrNull())
        // The when covers all seven ApiType values, so every request gets a flow. PUT and FORM_PUT
        // go to the same endpoint call.
        val response: Flow<ApiResult<ApiResponse>> = when (apiType) {
            // A failure inside the GET lambda is handed to GetRequestErrorLambda by catch instead
            // of ending the collector with an exception.
            ApiType.GET -> flow<ApiResult<ApiResponse>> { GetRequestFlowLambda(this@RetrofitController, url, allHeaders)(this) }
                .catch { GetRequestErrorLambda().createErrorFlow(this, it) }
            ApiType.DELETE -> flow<ApiResult<ApiResponse>> { DeleteRequestFlowLambda(this@RetrofitController, url, allHeaders)(this) }
                .catch { DeleteRequestErrorLambda().createErrorFlow(this, it) }
            ApiType.POST -> bodyFlow { service.postBody(url, allHeaders, body) }
            ApiType.PUT, ApiType.FORM_PUT -> bodyFlow { service.putBody(url, allHeaders, body) }
            ApiType.PATCH -> bodyFlow { service.patchBody(url, allHeaders, body) }
            // JSONObject is built inside the lambda, so malformed postData throws within bodyFlow
            // and is emitted as an Error. A null postData becomes "{}", which gives an upload with
            // no parts.
            ApiType.UPLOAD -> bodyFlow { upload(url, allHeaders, JSONObject(postData ?: "{}")) }
        }
        // The network calls and the reading of upload files run on IO whatever dispatcher collects
        // the flow. The catch operators above run there too.
        return response.flowOn(Dispatchers.IO)
    }

    /** postData {"metaData": "{name: text}", "file": "{file under filesDir: part name}"} as one multipart POST. */
    private suspend fun upload(url: String, headers: HashMap<String, String>, data: JSONObject): Response<ResponseBody> {
        // optString returns the value's text form, so metaData may be either a nested object or a
        // JSON string. A missing key gives "{}", which adds no text parts.
        val meta = JSONObject(data.optString("metaData", "{}"))
        val files = JSONObject(data.optString("file", "{}"))
        // Each meta value becomes a form text part under its key. For example,
        // {"name":"abc","n":2} sends "abc" and "2".
        val partMap = HashMap(meta.keys().asSequence().associateWith { meta.get(it).toString().toRequestBody(MultipartBody.FORM) })
        val parts = files.keys().asSequence().map {
            // The key is a file name under filesDir and its value is the form field.
            // {"log.zip":"attachment"} sends filesDir/log.zip as field attachment, filename
            // log.zip, typed application/zip. The file is read only when the request body is
            // written.
            MultipartBody.Part.createFormData(files.getString(it), it, File(context.filesDir, it).asRequestBody("application/zip".toMediaTypeOrNull()))
        }.toList()
        return service.postMultipart(url, headers, partMap, parts)
    }

    /**
     * Any exception from call() or from emitting becomes ApiResult.Error with the exception's
     * message. A null message becomes the text "null".
     */
    private fun bodyFlow(call: suspend () -> Response<ResponseBody>) = flow<ApiResult<ApiResponse>> {
        emitResponse(this, call())
    }.catch { emit(ApiResult.Error(it.message.toString())) }

    /** A 2xx answer is a Success, any other an Error; both carry the status and the body text. */
    suspend fun emitResponse(collector: FlowCollector<ApiResult<ApiResponse>>, response: Response<ResponseBody>) {
        // string() reads the chosen body once and closes it. A missing body gives null text.
        val text = (if (response.isSuccessful) response.body() else response.errorBody())?.string()
        // For example, a 404 "Not Found" answer with error text t emits Error("Not Found",
        // ApiResponse(false, 404, "Not Found", t)).
        val apiResponse = ApiResponse(response.isSuccessful, response.code(), response.message(), text)
        collector.emit(
            if (response.isSuccessful) ApiResult.Success(apiResponse)
            else ApiResult.Error(response.message(), apiResponse)
        )
    }
}
