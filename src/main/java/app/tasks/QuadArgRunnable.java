/*
 * Defers one of four calls. Each passes the stored first object and the second object to a static
 * handler picked by the kind code, and the class holds only these two arguments.
 */
package app.tasks;

import android.hardware.SensorEvent;

import com.appsflyer.internal.AFi1gSDK;
import com.cashfree.pg.core.hidden.payment.handler.CFCardPaymentHandler;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;
import com.bralanor.pgwebview.ui.FullscreenWebviewActivity;

import in.juspay.services.HyperServices;

import org.json.JSONObject;

public final class QuadArgRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public QuadArgRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kind 0 pairs the first object with a SensorEvent, kind 1 with a PaymentResponse, kind 2
        // with a String, and any other value with a JSONObject. The caller must pass argument
        // types that match its kind.
        switch (kind) {
            case 0 -> AFi1gSDK.a((AFi1gSDK) first, (SensorEvent) second);
            case 1 ->
                    CFCardPaymentHandler.a((CFCardPaymentHandler) first, (PaymentResponse) second);
            case 2 ->
                    FullscreenWebviewActivity.loadFileFromUi((FullscreenWebviewActivity) first, (String) second);
            default -> HyperServices.b((HyperServices) first, (JSONObject) second);
        }
    }
}
