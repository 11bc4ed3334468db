// Stand-in for AppsFlyer's deep-link result (SDK not served here): the status of a deep-link lookup
// and its error, if any.
package com.appsflyer.deeplink

class DeepLinkResult(val status: Status, val error: Error?) {
    enum class Status { FOUND, NOT_FOUND }

    /** The lookup's error; the stand-in gives none. */
    enum class Error
}
