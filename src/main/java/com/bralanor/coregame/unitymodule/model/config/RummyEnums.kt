package com.bralanor.coregame.unitymodule.model.config

/** State enums shared by the lobbies; their ordinals are what the runtime vars hold. */
object RummyEnums {
    enum class UpgradeDialogStage { NOT_OPEN, NORMAL_UPGRADE, FORCE_UPGRADE }

    enum class GameTableState { GAME_TABLE_NOT_OPEN, GAME_TABLE_OPEN }

    /** How the setup string chooses the servers: defaults, a named environment or a URL. */
    enum class BuildMode { DEFAULT, BUILD_WITH_ENVIRONMENT, BUILD_WITH_URL }

    /** The A/B experiments the app asks the server for; none is declared in this build. */
    enum class ABExpFeatureList
}
