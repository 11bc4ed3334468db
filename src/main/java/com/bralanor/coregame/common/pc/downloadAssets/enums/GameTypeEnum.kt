package com.bralanor.coregame.common.pc.downloadAssets.enums

/**
 * This Enum contain the key:->lookup name and corresponding values:-> AAR name and Game_id.
 * @param gameID represent game Type.
 * @param lookupName represent game Look-up Name.
 * @param nameInAarFile represent name of Json file inside AAR .
 * @param unzipFile represent whether the file has to be unzipped.
 */

enum class GameTypeEnum(
    val gameID: Int, val lookupName: String,
    val nameInAarFile: String, val unzipFile: Boolean,
    val unitySOChkRequired: Boolean = false
) {

    /**
     * SNL, RC and CARROM are the only entries with unitySOChkRequired true; every other entry
     * keeps the false default.
     */
    SNL(4, "snl", "version",  false, unitySOChkRequired = true),
    RC(6, "Rc", "version", false, unitySOChkRequired = true),
    CARROM(5, "Carrom", "version", false, unitySOChkRequired = true),

    POKER(7, "poker",
        "", true),
    LUDO(8, "ludo", "", true),
    /**
     * POKER_STANDALONE shares lookupName "poker" with POKER, so lookupName cannot identify a
     * single entry.
     */
    POKER_STANDALONE(9,
        "poker",
        "", true),
    POKER_STANDALONE_SPLASH(900,
        "pokerSplash",
        "",
        false);


    companion object {
        /**
         * Returns Game Id based on Game Type.
         */
        fun getGameIdBasedOnGameType(gameType: GameTypeEnum): Int {

            // Entries without a branch fall to else and yield 4.
            return when (gameType) {
                SNL -> SNL.gameID
                RC -> RC.gameID
                CARROM -> CARROM.gameID
                POKER -> POKER.gameID
                LUDO -> LUDO.gameID
                POKER_STANDALONE -> POKER_STANDALONE.gameID
                POKER_STANDALONE_SPLASH -> POKER_STANDALONE_SPLASH.gameID
                else -> SNL.gameID
            }
        }

        /**
         * Returns Game Type based on Game_id as key.
         */
        fun getGameNameBasedOnGameId(gameId: Int): GameTypeEnum {
            // Any id without a branch returns SNL rather than failing.
            return when (gameId) {
                4 -> SNL
                5 -> CARROM
                6 -> RC
                7 -> POKER
                8 -> LUDO
                9 -> POKER_STANDALONE
                900 -> POKER_STANDALONE_SPLASH
                else -> SNL
            }
        }

        fun getGameLookupNameBasedOnGameId(gameId: Int): String {
            // All seven ids are covered; any other id yields "snl".
            return when (gameId) {
                4 -> SNL.lookupName
                5 -> CARROM.lookupName
                6 -> RC.lookupName
                7 -> POKER.lookupName
                8 -> LUDO.lookupName
                9 -> POKER_STANDALONE.lookupName
                900 -> POKER_STANDALONE_SPLASH.lookupName
                else -> {
                    SNL.lookupName
                }
            }
        }
    }
}
