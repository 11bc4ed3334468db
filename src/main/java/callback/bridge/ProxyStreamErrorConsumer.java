/*
 * Wraps a proxy input stream so that IO errors can be handed to it as an IOConsumer, and also
 * exposes a network check on the same target.
 */
package callback.bridge;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.network.INetworkChecks;

import function.IOConsumers;

import java.io.IOException;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ProxyInputStream;

public final class ProxyStreamErrorConsumer implements INetworkChecks, IOConsumer {

    public final Object target;

    public ProxyStreamErrorConsumer(Object proxyInputStream) {
        this.target = proxyInputStream;
    }

    // IOConsumer — ProxyInputStream error handler
    @Override
    public final void accept(Object ioException) {
        // The argument must be an IOException, or the cast fails before the stream sees it.
        ProxyInputStream.a((ProxyInputStream) target, (IOException) ioException);
    }

    // INetworkChecks
    @Override
    public final boolean isNetworkConnected() {
        return ((INetworkDetails) target).isNetworkConnected();
    }

    // IOConsumer default methods — andThen
    @Override
    public final IOConsumer andThen(IOConsumer iOConsumer) {
        // Chaining goes through IOConsumers.andThen, with this consumer passed first.
        return IOConsumers.andThen(this, iOConsumer);
    }
}
