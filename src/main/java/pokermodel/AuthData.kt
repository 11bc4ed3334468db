package pokermodel

import java.io.Serializable

/** The poker server's answer to an auth request; handed to PokerLauncherActivity as its payload. */
data class AuthData(val playerProfileInfo: PlayerProfileInfo) : Serializable

data class PlayerProfileInfo(
    val userId: String?,
    val status: Int,
    val statusCode: Int,
    val playerStatus: Int,
    val balance: Double?
) : Serializable
