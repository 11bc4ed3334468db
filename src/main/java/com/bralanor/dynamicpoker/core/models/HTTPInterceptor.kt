package com.bralanor.dynamicpoker.core.models

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each balance request and the status it gets back; the request itself goes on unchanged.
 */
class HTTPInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d("HTTPInterceptor", "${request.method} ${request.url}")
        val response = chain.proceed(request)
        Log.d("HTTPInterceptor", "${response.code} ${request.url}")
        return response
    }
}
