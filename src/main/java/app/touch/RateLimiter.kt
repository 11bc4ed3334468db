/*
 * Holds a date source, two timestamps and insertion-ordered integer-keyed lists of throttle
 * buckets.
 */
package app.touch

import throttling.Throttle
import dates.SupplierResult

internal class RateLimiter(val dateProvider: SupplierResult) {
    var lastTimestamp: Long = 0
    var previousTimestamp: Long = 0
    val buckets: LinkedHashMap<Int, ArrayList<Throttle.Bucket>> = LinkedHashMap(10)
}
