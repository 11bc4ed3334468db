/*
 * Holds one target object and a kind tag that picks how accept handles its argument. One branch
 * hands a stored exception to a listener, and the other uses a hint to decide whether a stored
 * envelope gets flushed.
 */
package callback.bridge;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.network.INetworkChecks;

import hints.FlushableHint;

import io.sentry.t_2;

import transport.AsyncTransport;

public final class NetworkDelegate implements INetworkChecks {
    /**
     * Only 2 is tested. Every other value, for example 0, selects the envelope branch of accept.
     */
    public final int kind;
    public final Object target;

    public NetworkDelegate(Object delegate, int kind) {
        this.kind = kind;
        this.target = delegate;
    }

    // kind 2 passes the stored exception to the listener; any other kind flushes the stored envelope
    public final void accept(Object o) {
        switch (kind) {
            case 2:
                {
                    Exception error = (Exception) this.target;
                    ((com.google.android.exoplayer2.drm.c_2.a_2) o).e(error);
                    return;
                }
            default:
                {
                    AsyncTransport.EnvelopeSender sender = (AsyncTransport.EnvelopeSender) this.target;
                    FlushableHint hint = (FlushableHint) o;
                    // The flush fires only when the hint reports this envelope's event id as
                    // flushable, and markFlushed is then called on the hint. Both outcomes log at
                    // debug level.
                    if (hint.isFlushable(sender.envelope.header.eventId)) {
                        hint.markFlushed();
                        sender.outer.options.getLogger().c(t_2.DEBUG, "Disk flush envelope fired");
                    } else {
                        sender.outer.options.getLogger().c(t_2.DEBUG, "Not firing envelope flush as there's an ongoing transaction");
                    }
                    return;
                }
        }
    }

    // INetworkChecks
    @Override
    public boolean isNetworkConnected() {
        return ((INetworkDetails) target).isNetworkConnected();
    }
}
