/*
 * Implements CallEnder by delegating to the TelecomManager looked up once at construction. If that
 * lookup returns null, the non-null cast throws and construction fails.
 */
package telecom

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

// endCall() was introduced in API level 28
@TargetApi(Build.VERSION_CODES.P)
class TelEcomCallEnder constructor(context: Context) : CallEnder {
    // Can be obtained using Context.getSystemService(Context.TELECOM_SERVICE)
    @JvmField
    val telecomManager =
            context.getSystemService(
                Context.TELECOM_SERVICE
            ) as TelecomManager

    override fun endCall() =
            try {
                // The manager's own result is returned unchanged.
                telecomManager.endCall()
            } catch (e: Exception) {
                // Any Exception raised by the call is reported as false, the same as when no call
                // was ended.
                false
            }
}
