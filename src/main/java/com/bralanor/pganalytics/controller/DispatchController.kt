package com.bralanor.pganalytics.controller

/** Starts the upload of the stored events; shouldDispatch tells that a full batch is waiting. */
internal interface DispatchController {
    fun dispatch(shouldDispatch: Boolean)
}
