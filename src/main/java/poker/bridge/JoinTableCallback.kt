/*
 * Answers a join-table request from the poker client. The auth response is turned into a numeric
 * authCode, and that code is sent with the session's userId in a Bundle through replyMessenger.
 * The message's what is PokerConfig.getCommunicationKey(). extras supplies gameType and
 * minBuyAmount. Both methods read PokerSession.userAuthData, which is lateinit, so reading it
 * before authentication has set it throws.
 */
package poker.bridge

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.util.Log
import poker.launch.PokerConfig
import pokermodel.AuthData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JoinTableCallback(val extras: Bundle, val replyMessenger: Messenger) : Callback<AuthData> {
    override fun onFailure(call: Call<AuthData>, t: Throwable) {
        Log.d("POKER", "Failure in join table")
        val b = Bundle()
        b.putString("userId", "${PokerSession.userAuthData.playerProfileInfo.userId}")
        // Code 500 marks a failed call, and onResponse routes empty bodies here too.
        b.putString("authCode", "500")

        Log.d("POKER", "Sending failed auth data back to poker")
        val msg = Message.obtain(null, PokerConfig.getCommunicationKey(), b)
        replyMessenger.send(msg)
    }

    override fun onResponse(call: Call<AuthData>, response: Response<AuthData>) {
        Log.d("POKER", "success in join table")
        val d = response.body()

        val b = Bundle()

        b.putString("userId", "${PokerSession.userAuthData.playerProfileInfo.userId}")

        // An empty body is reported back the same way as a failed call.
        if (d == null) {
            onFailure(call, Throwable("HTTP ${response.code()}"))
            return
        }
        val responseCode: Int

        // Map the player's profile status to the auth code expected by the poker client
        if (extras.get("gameType") == "practice") {
            // Practice games only check whether the profile status is 1.
            responseCode = if (d.playerProfileInfo.status == 1) 0 else 1
        } else {
            val p = d.playerProfileInfo
            responseCode = if (p.status == 1) {
                // A missing balance counts as zero, so it falls below any positive minimum buy-in.
                val balance: Double = p.balance ?: 0.toDouble()

                when {
                    // minBuyAmount must be present as a numeric String, or the cast or parse
                    // throws. The balance test comes first, so balance 50.0 against "100" gives 4
                    // even when playerStatus is 0.
                    balance < (extras.get("minBuyAmount") as String).toDouble() -> 4
                    p.playerStatus == 0 -> 3
                    else -> 0
                }
            } else {
                // Status codes 1, 2 and 5 pass through unchanged, 16 becomes 6, and any unknown
                // code falls back to 1.
                when (p.statusCode) {
                    1 -> 1
                    2 -> 2
                    5 -> 5
                    15 -> {
                        val balance: Double = p.balance ?: 0.toDouble()
                        // For example, balance 200.0 against minBuyAmount "100" gives 3, and
                        // balance 40.0 gives 4.
                        if (balance < (extras.get("minBuyAmount") as String).toDouble()) 4 else 3
                    }
                    16 -> 6
                    else -> 1
                }
            }
        }
        b.putString("authCode", "$responseCode")
        Log.d("POKER",
            "Sending auth data back to poker with userId as ${b["userId"]} and authCode as ${b["authCode"]}"
        )
        val msg = Message.obtain(null, PokerConfig.getCommunicationKey(), b)
        replyMessenger.send(msg)
    }
}
