package com.bralanor.coregame.common.model.webview.addcash

/** The ZK UPI-intent section of the add-cash configuration; no field of it is read here. */
class UpiIntentConfig
