package com.bralanor.pgwebview.communication.internal.eventbus.event

/**
 * Common type of the events that a webview window sends to its controller.
 */
abstract class BaseWebviewEvent
