package com.bralanor.coregame.common.communication

/** The dynamic feature modules the app installs on demand. */
enum class DFMModuleType(val moduleName: String) {
    DYNAMIC_RN("dynamicRN"), DYNAMIC_RC("dynamicRC")
}
