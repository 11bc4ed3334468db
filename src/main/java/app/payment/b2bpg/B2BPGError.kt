/*
 * Holds an optional numeric code and message for a B2B PG failure.
 */
package app.payment.b2bpg

data class B2BPGError(
        val errorCode: Int? = null,
        val message: String? = null
)
