package com.bralanor.coregame.common.model.webview

/** The client capabilities sent with the add-cash configuration; none are declared. */
class CapabilitiesModel
