// Stand-in for Juspay's HyperSDK (HyperServices), which no registry here serves. It completes no
// payment: each process request is answered, on the main thread half a second later, as one the
// user backed out of.
package `in`.juspay.services

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject

class HyperServices(context: Context) {
    private var callback: ((JSONObject) -> Unit)? = null

    var isInitialised: Boolean = false
        private set

    fun initiate(payload: JSONObject, callback: (JSONObject) -> Unit) {
        this.callback = callback
        isInitialised = true
    }

    fun process(activity: FragmentActivity, payload: JSONObject) {
        val request = payload.optJSONObject("payload") ?: JSONObject()
        val answer = JSONObject()
            .put("event", "process_result")
            .put("requestId", payload.optString("requestId"))
            .put("error", true)
            .put("errorMessage", "Payment not completed")
            .put("payload", JSONObject()
                .put("action", request.optString("action"))
                .put("orderId", request.optString("orderId"))
                .put("status", "backpressed")
                .put("realtime", JSONObject().put("backPressed", true)))
        Handler(Looper.getMainLooper()).postDelayed({ callback?.invoke(answer) }, 500)
    }

    /** Nothing of the SDK is on screen to take the back press. */
    fun onBackPressed(): Boolean = false

    fun resetActivity(activity: FragmentActivity) {}

    companion object {
        /** The last prefetch request: the SDK would download its assets for that client. */
        @Volatile
        var lastPrefetch: JSONObject? = null
            private set

        @JvmStatic
        fun preFetch(context: Context, payload: JSONObject) {
            lastPrefetch = payload
        }
    }
}
