/*
 * Fixed error message strings for the Google API pickers, exposed as compile-time constants to any
 * caller.
 */
package com.bralanor.pggoogleapi.utils

object GoogleApiErrorMsg {
    const val GAPI_INVALIDACTION_ERROR = "Invalid Action"
    const val GAPI_NOHINTS_AVAILABLE_ERROR = "No Hints available"
    const val GAPI_PHONEHINTCANCELED_ERROR = "Phone Hint Canceled"
    const val GAPI_RESULTCANCELED_ERROR = "Result Canceled"
    const val GAPI_NONEOFTHEABOVE_ERROR = "None of the above"
}
