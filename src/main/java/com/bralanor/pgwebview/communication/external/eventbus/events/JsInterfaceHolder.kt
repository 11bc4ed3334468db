/*
 * Pairs the string jsName with a WebJsCommInterface object so that both travel as one value.
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

import com.bralanor.pgwebview.custom.WebJsCommInterface

data class JsInterfaceHolder(val jsName: String, val jsClass: WebJsCommInterface)
