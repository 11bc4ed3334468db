package com.bralanor.coregame.common.model.enums

/** The kinds of screen the React Native host shows: its lobby, and the full-screen web journeys. */
enum class ScreenType {
    MEC_LOBBY,
    NEW_GEO_TUTORIAL
}
