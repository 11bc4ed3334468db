package pokerapi

import pokermodel.AuthData
import pokermodel.PokerRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The poker server's auth call, posted to the Retrofit base URL. */
interface ApiInterface {
    @POST(".")
    fun postRequest(@Body request: PokerRequest): Call<AuthData>
}
