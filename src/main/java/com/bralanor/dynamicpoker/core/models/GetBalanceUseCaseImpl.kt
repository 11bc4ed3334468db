/*
 * Fetches the player's balance over GraphQL. Each call builds a fresh OkHttp client and Retrofit
 * instance and takes the base URL from the runtime PC_CONFIG JSON. It turns the join payload into
 * query variables and posts the request asynchronously. The parsed body goes to the myfunc
 * callback supplied at construction.
 */
package com.bralanor.dynamicpoker.core.models

import android.content.Context
import android.util.Log

import retrofit2.converter.gson.GsonConverterFactory

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager
import com.bralanor.dynamicpoker.ui.PokerWebViewActivity

import java.util.Objects

import com.google.gson.Gson

import okhttp3.OkHttpClient

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * myfunc runs only when response.body() is non-null; onFailure never calls it.
 */
class GetBalanceUseCaseImpl constructor(val context: Context,val myfunc:(GetBalanceData)->Unit): GetBalanceUseCase {
    @Throws(JSONException::class)
    override fun getBalance(key: String, payload: String) {
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(HTTPInterceptor())
        // The runtime variable must be a JSON string: a null or non-String value fails the cast,
        // and malformed JSON makes the next line throw JSONException.
        val pokerJsonConfigS = KrakenApplication.getRuntimeVars().get("PC_CONFIG") as String
        val pokerJsonConfig = JSONObject(pokerJsonConfigS)
        val pokerData = pokerJsonConfig.optJSONObject("poker")
        // optString returns "" for a missing key, not null, so an empty value also falls back
        // to the default.
        val baseUrl =
            pokerData?.optString("getBalanceUrl")?.takeIf { it.isNotEmpty() }
                ?: "https://www.lobby.example/api/robin/"
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(baseUrl)
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(Gson()))
        val client = httpClient.build()
        Objects.requireNonNull(client, "client == null")
        retrofitBuilder.client(client)
        val builder = retrofitBuilder.build()
        val joinIntent = JSONObject(payload)
        // joinFee is required; getInt throws JSONException when it is missing.
        val joinFee = joinIntent.getInt("joinFee")
        // A tournament id of 0 counts as absent. Example: with joinFee 10, tournamentId 77 and
        // templateId 5, the request sends tournament 77 and no template id. With tournamentId 0 or
        // missing, it sends template id 5, which must then be present.
        val tournamentId = if(joinIntent.has("tournamentId") && joinIntent.getInt("tournamentId")!=0)joinIntent.getInt("tournamentId") else null
        val channelId = if(tournamentId==null)joinIntent.getInt("templateId") else null
        val getBalanceService = builder.create(GetBalanceService::class.java)
        val variables = Variables(PokerWebViewActivity.POKER_CHANNEL_ID, joinFee = joinFee, templateId = channelId, tournamentId = tournamentId)
        val request = GetBalanceRequest(variables = variables)
        // enqueue returns at once. Retrofit on Android delivers the callbacks on the main thread,
        // and a non-2xx status yields a null body.
        getBalanceService.getBalance(
            request,
            "SSID=${PreferenceManager.getInstance().getSSID()}; sameSiteNoneSupported=true"
        ).enqueue(object : Callback<GetBalanceData> {
            override fun onFailure(call: Call<GetBalanceData>, t: Throwable) {
                Log.d("","")
            }
            override fun onResponse(call: Call<GetBalanceData>, response: Response<GetBalanceData>) {
                Log.d("getBalannce Response","${response.body()}")
                response.body()?.run(myfunc)
            }
        })
    }
}
