/*
 * Runs a Room Callable either inline or on a dispatcher taken from DispatcherProvider, then
 * returns its result. If the database is open and already in a transaction, both functions call
 * the callable directly on the current thread. Otherwise execute switches context and waits for
 * the result, while executeWithSignal launches a job and links caller cancellation to both the
 * CancellationSignal and that job.
 */
package app.database.wrapper

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Handles transaction execution on the appropriate dispatcher.
 */
object TransactionRunner {
    suspend fun <R> executeWithSignal(
        db: RoomDatabase,
        signal: CancellationSignal,
        callable: java.util.concurrent.Callable<R?>,
    ): R? = if (db.isOpen && db.inTransaction()) {
        // Runs inline, with no dispatcher switch, because a transaction is already active.
        callable.call()
    } else {
        val current = coroutineContext[CoroutineContextKey]

        val context = DispatcherProvider.signalDispatcher(db)

        suspendCancellableCoroutine<R?> { continuation ->
            val job = GlobalScope.launch(context) {
                try {
                    continuation.resume(callable.call())
                } catch (th: Throwable) {
                    // Any throwable from the callable is delivered to the suspended caller instead
                    // of escaping the launched job.
                    continuation.resumeWithException(th)
                }
            }

            // Cancelling the caller both triggers the signal, which lets work watching it stop,
            // and cancels the launched job.
            continuation.invokeOnCancellation {
                signal.cancel()
                job.cancel()
            }
        }
    }


    suspend fun <R> execute(
        db: RoomDatabase,
        callable: java.util.concurrent.Callable<R?>,
    ): R? = if (db.isOpen && db.inTransaction()) {
        callable.call()
    } else {
        val current = coroutineContext[CoroutineContextKey]
        // withContext suspends until the callable returns. Its result or exception goes to the
        // caller, and cancelling the caller also cancels this block.
        withContext(DispatcherProvider.transactionDispatcher(db)) {
            callable.call()
        }
    }
}
