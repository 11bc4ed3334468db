package poker.launch

/** Fixed settings of the poker app that the host talks to. */
object PokerConfig {
    /** Message.what of the host's replies to the poker app. */
    fun getCommunicationKey(): Int = 1

    /** The poker app's own id: another app than the host, which InstallReceiver waits for. */
    fun getPokerPackageName(): String = "com.pokercircle.poker"
}
