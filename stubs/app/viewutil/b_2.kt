// Stand-in for Play Asset Delivery's AssetPackManager (not served here), under the name and member
// names the app's code calls: e() getPackLocation, g() registerListener, b() fetch. Packs come from
// the Play Store, which is not here: no pack is installed, so none has a location, and a fetch ends
// at once in FAILED with the "API not available" error, told to the registered listeners on the
// main thread.
package app.viewutil

import android.os.Handler
import android.os.Looper
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import java.util.concurrent.CopyOnWriteArrayList

class b_2 {
    private val listeners = CopyOnWriteArrayList<AssetPackStateUpdateListener>()

    fun e(packName: String): a_2? = null

    fun g(listener: AssetPackStateUpdateListener) {
        listeners.add(listener)
    }

    fun b(packNames: List<String>) {
        Handler(Looper.getMainLooper()).post {
            for (name in packNames) {
                val state = AssetPackState(name, AssetPackStatus.FAILED, API_NOT_AVAILABLE, 0, 0)
                listeners.forEach { it.onStateUpdate(state) }
            }
        }
    }

    companion object {
        const val API_NOT_AVAILABLE = -5
    }
}
