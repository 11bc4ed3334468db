package com.bralanor.coregame.common.model.enums

/** A screen of the React Native host that says which kind of screen it is. */
interface Screen {
    fun getScreenType(): ScreenType
}
