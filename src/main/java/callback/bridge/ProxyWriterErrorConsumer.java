/*
 * Forwards callbacks from several interfaces to one wrapped object: IO errors go to a proxy
 * writer, network checks to network details, and list expansion to a seamless UPI dialog. Each
 * method casts target on its own, so only the methods that match the wrapped type can run without
 * a ClassCastException.
 */
package callback.bridge;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.network.INetworkChecks;
import com.cashfree.pg.ui.hidden.seamless.adapter.UPISeamlessAdapter;
import com.cashfree.pg.ui.hidden.seamless.dialog.UPISeamlessBottomSheetDialog;

import function.IOConsumers;

import java.io.IOException;

import media.Playback;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.output.ProxyWriter;

public final class ProxyWriterErrorConsumer implements INetworkChecks, UPISeamlessAdapter.ListExpansionListener, Playback.Callback, IOConsumer {

    public final Object target;

    public ProxyWriterErrorConsumer(Object object) {
        this.target = object;
    }

    // IOConsumer — ProxyWriter error handler
    @Override
    public final void accept(Object ioException) {
        // The argument must be an IOException, or the cast fails before the writer sees it.
        ProxyWriter.a((ProxyWriter) target, (IOException) ioException);
    }

    // INetworkChecks
    @Override
    public final boolean isNetworkConnected() {
        return ((INetworkDetails) target).isNetworkConnected();
    }

    // UPISeamlessAdapter.ListExpansionListener — onListExpanded
    @Override
    public final void onListExpanded() {
        UPISeamlessBottomSheetDialog.f((UPISeamlessBottomSheetDialog) target);
    }

    // IOConsumer default — andThen
    @Override
    public final IOConsumer andThen(IOConsumer iOConsumer) {
        return IOConsumers.andThen(this, iOConsumer);
    }
}
