/*
 * Holds a close request's id and action, and metaData defaults to the text "{}".
 */
package com.bralanor.pgwebview.communication.external.eventbus.events

data class CloseWebViewRequest(val id:String,val action: String, val metaData: String = "{}")
