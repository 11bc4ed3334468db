/*
 * Sends each payment gateway's init and process POST requests to one shared backend and turns each
 * reply into an RxJava Observable. Every method builds its headers from the configured map through
 * getAllCommonHeaders, posts through the NetworkManager built at construction, and parses a
 * success result's body with Gson. An error result, or any other result, ends the stream with a
 * Throwable. The userAgent field is state shared across calls. Only the init methods set it, and
 * the process methods send whatever the latest init call left there, so an init call is expected
 * to come before its process call.
 */
package com.bralanor.pgpayment.network

import android.content.Context

import com.bralanor.pgnetwork.NetworkManager
import com.bralanor.pgnetwork.model.ApiResponse
import com.bralanor.pgnetwork.model.ApiResult
import com.bralanor.pgnetwork.utils.ApiType
import com.bralanor.pgpayment.model.cashfree.CFInitpayResponse
import com.bralanor.pgpayment.model.cashfree.CFProcessPaymentRequest
import com.bralanor.pgpayment.model.juspay.JuspayInitPayResponse
import com.bralanor.pgpayment.model.juspay.JuspayProcessPaymentRequest
import com.bralanor.pgpayment.model.juspay.JuspaySdkProcessPaymentRequest
import com.bralanor.pgpayment.model.phonepe.PhonePeInitPayResponse
import com.bralanor.pgpayment.model.phonepe.PhonePeProcessPaymentRequest
import com.bralanor.pgpayment.model.razorpay.RPInitpayResponse
import com.bralanor.pgpayment.model.razorpay.RPProcessPaymentRequest

import io.reactivex.Observable

import kotlinx.coroutines.rx2.asObservable

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * The constructor's userAgent is used until the first init call replaces it. apiConfig.baseUrl is
 * joined directly to paths that have no leading slash, so it must end with one.
 */
internal class PaymentApiImpl(private val context: Context, private val apiConfig: ApiConfig, private var userAgent: String? = null) :
    PaymentNetworkInterface {
    /**
     * One NetworkManager is built per instance from the config's base URL and header map, and
     * every request below reuses it.
     */
    private val networkUtil: NetworkManager = NetworkManager(
        context,
        apiConfig.baseUrl,
        apiConfig.headerMap,
        "retrofit"
    )

    override fun initPayCF(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<CFInitpayResponse> {
        // This runs when the method is called, not when the Observable is subscribed. It therefore
        // changes the User-Agent that later process calls send, even if this stream is never
        // subscribed.
        updateUserAgent(userAgent) //update UA
        // Headers are built after the update, so they carry the value just stored. For example, a
        // null or empty userAgent argument clears the field, and the config's User-Agent, if it
        // has one, is sent instead.
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)
        // All four init methods post to this same path; only the class the response is parsed into
        // differs.
        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/initPayment"

        // requestBody is sent unchanged as JSON text, so the caller must already have serialized
        // it.
        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = requestBody,
            contentType = "application/json"
        ).asObservable().flatMap {
            // flatMap with Observable.just gives the same single emission as the map used by the
            // other methods. A null or empty body makes Gson return null, which RxJava 2 does not
            // accept as an item, so the stream then fails with a NullPointerException.
            val initPayResponse = if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    CFInitpayResponse::class.java
                )

            } else if (it is ApiResult.Error) {
                // Throwing inside the operator delivers the error result's message to the
                // subscriber's onError; nothing here retries the request.
                throw Throwable(it.message)
            } else {
                // Reached by any ApiResult that is neither Success nor Error.
                throw Throwable("Something went wrong")
            }

            Observable.just(initPayResponse)
        }
    }

    override fun initPayJuspayUPI(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<JuspayInitPayResponse> {
        updateUserAgent(userAgent) //update UA
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)
        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/initPayment"

        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = requestBody,
            contentType = "application/json"
        ).asObservable().map {
            // Same decoding as initPayCF, written with map: a success body becomes a
            // JuspayInitPayResponse, and any other result ends the stream.
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    JuspayInitPayResponse::class.java
                )

            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }

    override fun initPayPhonePe(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<PhonePeInitPayResponse> {
        updateUserAgent(userAgent) //update UA
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)
        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/initPayment"

        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = requestBody,
            contentType = "application/json"
        ).asObservable().map {
            // Same decoding as the other init methods, into PhonePeInitPayResponse.
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    PhonePeInitPayResponse::class.java
                )

            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }

    override fun initPayRP(
        initiationPoint: String?,
        initiationUuid: String?,
        requestBody: String?,
        userAgent: String?
    ): Observable<RPInitpayResponse> {
        updateUserAgent(userAgent) //update UA
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)
        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/initPayment"

        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = requestBody,
            contentType = "application/json"
        ).asObservable().map {
            // Same decoding as the other init methods, into RPInitpayResponse.
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    RPInitpayResponse::class.java
                )

            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }


    override fun processPaymentCF(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: CFProcessPaymentRequest?
    ): Observable<JsonElement> {
        // Process calls do not call updateUserAgent, so these headers carry the userAgent left by
        // the most recent init call, or the constructor's value if no init call has run.
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)

        // widgetSource is appended without URL encoding. A null value becomes the text null,
        // giving a query of widgetsource=null.
        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/processPayment?widgetsource=" + widgetSource
        // Gson writes a null request as the JSON literal null, so the POST is still sent with that
        // body.
        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = Gson().toJson(request),
            contentType = "application/json"
        ).asObservable().map {
            // The reply is parsed only into a generic JsonElement, and the caller reads its
            // fields.
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    JsonElement::class.java
                )
            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }

    /**
     * Same header, URL and decoding steps as processPaymentCF; only the request type differs.
     */
    override fun processPaymentJuspaySdk(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: JuspaySdkProcessPaymentRequest?
    ): Observable<JsonElement> {
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)

        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/processPayment?widgetsource=" + widgetSource
        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = Gson().toJson(request),
            contentType = "application/json"
        ).asObservable().map {
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    JsonElement::class.java
                )
            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }

    /**
     * Same steps as processPaymentCF, with the Juspay UPI request type.
     */
    override fun processPaymentJuspayUPI(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: JuspayProcessPaymentRequest?
    ): Observable<JsonElement> {
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)

        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/processPayment?widgetsource=" + widgetSource
        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = Gson().toJson(request),
            contentType = "application/json"
        ).asObservable().map {
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    JsonElement::class.java
                )

            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }

    /**
     * Same steps as processPaymentCF, with the PhonePe request type.
     */
    override fun processPaymentPhonePe(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: PhonePeProcessPaymentRequest?
    ): Observable<JsonElement> {
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)

        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/processPayment?widgetsource=" + widgetSource
        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = Gson().toJson(request),
            contentType = "application/json"
        ).asObservable().map {
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    JsonElement::class.java
                )

            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }

    /**
     * Same steps as processPaymentCF, with the Razorpay request type.
     */
    override fun processPaymentRP(
        initiationPoint: String?,
        initiationUuid: String?,
        widgetSource: String?,
        request: RPProcessPaymentRequest?
    ): Observable<JsonElement> {
        val headerMap: HashMap<String, String> = getAllCommonHeaders(apiConfig.headerMap, initiationPoint, initiationUuid)

        val url = apiConfig.baseUrl + "api/fl/addCashApi/v1/processPayment?widgetsource=" + widgetSource
        return networkUtil.apiCall(
            apiType = ApiType.POST,
            url = url,
            headerMap = headerMap,
            body = Gson().toJson(request),
            contentType = "application/json"
        ).asObservable().map {
            if (it is ApiResult.Success) {
                Gson().fromJson(
                    (it.response as ApiResponse?)?.body,
                    JsonElement::class.java
                )

            } else if (it is ApiResult.Error) {
                throw Throwable(it.message)
            } else {
                throw Throwable("Something went wrong")
            }
        }
    }

    /**
     * Writes into a copy of the map it is given, so apiConfig.headerMap keeps only the host's
     * headers and no entry of one call is sent with a later one. Null initiation values are sent
     * as empty headers rather than left out.
     */
    private fun getAllCommonHeaders(
        commonHeaderMap: HashMap<String, String>,
        initiationPoint: String?,
        initiationUuid: String?
    ): HashMap<String, String> {
        val headerMap = HashMap(commonHeaderMap)
        // These keys are written after the copy, so they override any entries of the same name
        // from the config map.
        headerMap["Cache-Control"] = "no-cache"
        headerMap["X-FT-Initiation-Point"] = initiationPoint ?: ""
        headerMap["X-FT-Initiation-UUID"] = initiationUuid ?: ""
        // Skipped when userAgent is null, so the host's User-Agent from the config is sent.
        userAgent?.let{ua->
            headerMap["User-Agent"] = ua
        }
        return headerMap
    }

    /**
     * Clearing first means a null or empty argument resets the field instead of keeping the
     * previous call's value. For example, "Agent/1" followed by "" leaves userAgent null.
     */
    private fun updateUserAgent(userAgent: String?) {
        this.userAgent = null
        if(!userAgent.isNullOrEmpty()) {
            this.userAgent = userAgent
        }
    }
}
