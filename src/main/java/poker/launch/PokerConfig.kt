package poker.launch

/** Fixed settings of the poker app that the host talks to. */
object PokerConfig {
    /** Message.what of the host's replies to the poker app. */
    fun getCommunicationKey(): Int = 1

    fun getPokerPackageName(): String = "com.pokercircle.android"
}
