/*
 * Waits 500 ms, then launches a main-dispatcher job in the given scope that clears
 * PokerSession.signal. run returns without waiting for that job.
 */
package poker.bridge

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

public class SignalReset public constructor() {
    public suspend fun run(coroutineScope: CoroutineScope) {
        Log.d("Poker", "Delaying 500 ms before resetting signal")
        delay(500)
        coroutineScope.launch(Dispatchers.Main) {
            PokerSession.signal = 0
        }
    }
}
