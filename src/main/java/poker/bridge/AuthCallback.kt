/*
 * Handles the reply to a token-authentication request. Every outcome first sends a
 * token_authentication_response BI event, with false for a transport failure and true for any HTTP
 * response. Failure outcomes reset PokerSession.signal and report an error code to the host. A
 * body whose profile status is not zero is stored in PokerSession and starts poker.
 */
package poker.bridge

import android.util.Log
import pokermodel.AuthData
import pokermodel.BiEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthCallback : Callback<AuthData> {
    override fun onFailure(call: Call<AuthData>, t: Throwable) {
        Log.d("POKER", "Failure in auth")
        PokerSession.sendBiEvent(BiEvent("token_authentication_response", false))
        PokerSession.commInterface?.onAuthError(0)
        PokerSession.signal = 0
    }

    override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
        Log.d("POKER", "success in auth")

        PokerSession.sendBiEvent(BiEvent("token_authentication_response", true))

        val d = response.body()
        if (d == null) {
            // An empty body clears the stored tokens, unlike the transport-failure path, which
            // leaves them untouched.
            PokerSession.accessToken = ""
            PokerSession.refreshToken = ""
            PokerSession.signal = 0
            PokerSession.commInterface?.onAuthError(0)
            return
        }

        val playerProfileInfo = d.playerProfileInfo

        // A zero status rejects the login
        if (playerProfileInfo.status == 0) {
            PokerSession.accessToken = ""
            PokerSession.refreshToken = ""
            PokerSession.signal = 0
            // Code 1 separates a rejected login from code 0, which marks a transport failure or an
            // empty body.
            PokerSession.commInterface?.onAuthError(1)
            return
        }

        // This must be set before launchPoker, because launchPoker puts userAuthData into the
        // launch intent.
        PokerSession.userAuthData = d
        PokerSession.launchPoker()
    }
}
