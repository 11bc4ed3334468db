/*
 * A single adapter that implements several listener interfaces on behalf of one target. Each
 * override casts target to the type that its interface needs and then either forwards to it or
 * works on its fields. The methods share no state besides target and do not depend on being called
 * in any order. A wrong target type throws ClassCastException only when the matching method is
 * called.
 */
package app.database.wrapper

import android.os.Bundle
import android.util.Log
import buffers.Packet
import buffers.PacketPool
import callbacks.Observer
import callbacks.Subscriber
import com.cashfree.pg.core.api.network.request.INetworkDetails
import com.cashfree.pg.network.INetworkChecks
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.config.RemoteConfigManager
import decoding.PoolHolder
import decoding.PooledItem
import functions.Listener
import messaging.Registrar
import refs.BreadcrumbHolder
import sqlite.DatabaseConnection
import tracing.Event
import tracing.EventProcessor
import tracing.Hook
import java.io.IOException

class CallbackBridge(
    val target: Any,
) : Listener,
    INetworkChecks,
    Subscriber,
    Observer,
    Hook,
    Packet.PacketListener,
    EventProcessor {
    /**
     * Synchronized method to release pooled items back to resource pool.
     */
    override fun release(packet: Packet) {
        val pool: PacketPool = target as PoolHolder
        val item = packet as PooledItem
        // All pool fields are changed while holding pool.lock, so concurrent releases and waiters
        // see availableItems and availableCount agree.
        synchronized(pool.lock) {
            // Flags and data are reset before the item goes back, so the next user sees no stale
            // state and the old payload is no longer held.
            item.flags = 0
            item.data = null
            // The item is stored at the current count, then the count is incremented; with a count
            // of 3 it goes into slot 3 and the count becomes 4. This relies on availableItems
            // having a free slot.
            pool.availableItems[pool.availableCount++] = item
            // Wakes a single waiter, and only when something is pending. notify() must run while
            // holding the monitor, which is why it sits inside the synchronized block.
            if (!pool.pendingItems.isEmpty() && pool.availableCount > 0) {
                (pool.lock as java.lang.Object).notify()
            }
        }
    }

    override fun onScope(scope: io.sentry.e_2) {
        val ctx = target as BreadcrumbHolder

        // The ArrayList copy means later changes to the scope's collection do not show up in
        // record.
        ctx.record = ArrayList(scope.o())
    }

    override fun onEvent(event: Event) {
        val tracer = target as io.sentry.x_2
        // When q is null the event is not processed, but the finish checks below still run.
        tracer.q?.process(event)

        val finishStatus = tracer.f
        val opts = tracer.r

        // With an idle timeout set, the tracer finishes through l() unless it must wait for
        // children and v() is false. Without a timeout, it finishes only if finishStatus.a is set,
        // passing finishStatus.b along.
        if (opts.idleTimeout != null) {
            if (!opts.waitForChildren || tracer.v()) {
                tracer.l()
            }
        } else if (finishStatus.a) {
            tracer.f(finishStatus.b, null)
        }
    }

    override fun then(task: Task<*>): Any? {
        target as Registrar
        // getResult(IOException::class.java) rethrows a task failure of that type directly instead
        // of wrapping it.
        val intent = task.getResult(IOException::class.java) as Bundle?

        if (intent == null) {
            // A null result bundle is reported the same way as an unrecognized reply.
            throw IOException("SERVICE_NOT_AVAILABLE")
        }

        // "registration_id" takes priority over "unregistered". The error key is checked only when
        // neither of those two is present.
        return intent.getString("registration_id") ?: intent.getString("unregistered") ?: run {
            val error = intent.getString("error")

            when {
                "RST" == error -> throw IOException("INSTANCE_ID_RESET")
                error != null -> throw IOException(error)
                else -> {
                    // A bundle with none of the known keys is logged with a stack trace before it
                    // fails.
                    Log.w(
                        "FirebaseMessaging",
                        "Unexpected response: $intent",
                        Throwable(),
                    )
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        // Hands the failure to RemoteConfigManager.b, with target as the manager.
        RemoteConfigManager.b(target as RemoteConfigManager, e)
    }

    /**
     * Forwards the connection to SqlDatabase.onConnection, with target as the database; a
     * connection that is not a DatabaseConnection fails the cast.
     */
    override fun apply(connection: Any?): Any? =
        SqlDatabase.onConnection(target as SqlDatabase, connection as DatabaseConnection)

    override fun isNetworkConnected(): Boolean =
        (target as INetworkDetails).isNetworkConnected()
}
