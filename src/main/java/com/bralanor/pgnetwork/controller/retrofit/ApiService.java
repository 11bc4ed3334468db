/*
 * Sends HTTP calls through Retrofit, one method per verb, each taking a full URL and a header map
 * per call instead of fixed paths. Every method ends with a Kotlin Continuation, so Kotlin callers
 * use them as suspend functions. Each yields the whole Response of an untyped ResponseBody,
 * leaving status checks and body parsing to the caller.
 */
package com.bralanor.pgnetwork.controller.retrofit;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public interface ApiService {
    /**
     * The partMap entries are sent as named parts, and the list adds ready-built
     * MultipartBody.Part items, all in one multipart body.
     */
    @Multipart
    @POST
    Object postMultipart(@Url @NotNull String url, @HeaderMap HashMap<String, String> headers, @PartMap HashMap<String, RequestBody> partMap, @Part List<MultipartBody.Part> parts, @NotNull Continuation<? super Response<ResponseBody>> continuation);

    /**
     * Sends no body; the request is shaped only by URL and headers.
     */
    @DELETE
    Object deleteResource(@Url @NotNull String url, @HeaderMap HashMap<String, String> headers, @NotNull Continuation<? super Response<ResponseBody>> continuation);

    @POST
    Object postBody(@Url @NotNull String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body, @NotNull Continuation<? super Response<ResponseBody>> continuation);

    @GET
    Object getResource(@Url @NotNull String url, @HeaderMap HashMap<String, String> headers, @NotNull Continuation<? super Response<ResponseBody>> continuation);

    @PUT
    Object putBody(@Url @NotNull String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body, @NotNull Continuation<? super Response<ResponseBody>> continuation);

    @PATCH
    Object patchBody(@Url @NotNull String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body, @NotNull Continuation<? super Response<ResponseBody>> continuation);
}
