package com.bralanor.dynamicpoker.core.models

import android.content.Context
import android.util.Log

import ay.a_2

import com.bralanor.coregame.KrakenApplication
import com.bralanor.coregame.common.deeplink.util.PreferenceManager

import java.util.Objects

import lo.i_2

import okhttp3.OkHttpClient

import org.json.JSONException
import org.json.JSONObject

import zx.a0_2
import zx.b_2
import zx.d_2
import zx.z_2

/**
 * myfunc runs only when response.b is non-null; onFailure never calls it.
 */
class GetBalanceUseCaseImpl constructor(val context: Context,val myfunc:(GetBalanceData)->Unit): GetBalanceUseCase {
    @Throws(JSONException::class)
    override fun getBalance(key: String, payload: String) {
        // A new client and builder are created on every call, so config changes take effect on the
        // next request.
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(HTTPInterceptor())
        // PC_CONFIG must exist and be a JSON string; otherwise the cast or the JSONObject
        // constructor throws.
        val pokerJsonConfigS = KrakenApplication.getRuntimeVars().get("PC_CONFIG") as String
        val pokerJsonConfig = JSONObject(pokerJsonConfigS)
        val pokerData = pokerJsonConfig.optJSONObject("poker")
        // optString returns "" for a missing key, not null, so the fallback is used only when
        // "poker" itself is absent.
        val baseUrl =
            pokerData?.optString("getBalanceUrl")
                ?: "https://www.lobby.example/api/robin/"
        val retrofitBuilder = a0_2.b_2()
        retrofitBuilder.a(baseUrl)
        retrofitBuilder.d.add(a_2(i_2()))
        val client = httpClient.build()
        Objects.requireNonNull(client, "client == null")
        retrofitBuilder.b = client
        val builder = retrofitBuilder.b()
        val joinIntent = JSONObject(payload)
        // A missing joinFee throws JSONException before any request is sent.
        val joinFee = joinIntent.getInt("joinFee")
        // A tournamentId of 0 counts as absent: {"joinFee":10,"tournamentId":0,"templateId":7}
        // sends templateId 7.
        val tournamentId = if(joinIntent.has("tournamentId") && joinIntent.getInt("tournamentId")!=0)joinIntent.getInt("tournamentId") else null
        // templateId is required only when there is no tournament, and it is passed as the
        // templateId variable.
        val channelId = if(tournamentId==null)joinIntent.getInt("templateId") else null
        val getBalanceService = builder.b(GetBalanceService::class.java)
        val variables = Variables(4003, joinFee = joinFee, templateId = channelId, tournamentId = tournamentId)
        val request = GetBalanceRequest(variables = variables)
        getBalanceService.getBalance(
            request,
            "SSID=${PreferenceManager.getInstance().getSSID()}; sameSiteNoneSupported=true"
        ).z0(object : d_2<GetBalanceData> {
            override fun onFailure(call: b_2<GetBalanceData>, t: Throwable) {
                Log.d("","")
            }
            override fun onResponse(call: b_2<GetBalanceData>, response: z_2<GetBalanceData>) {
                Log.d("getBalannce Response","${response.b}")
                response.b?.run(myfunc)
            }
        })
    }
}
