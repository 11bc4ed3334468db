package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.JsonReader;

import com.bralanor.pgpayment.sdk.juspay.JuspayPaymentController;
import com.google.firebase.concurrent.ExecutorsRegistrar;

import api.ApiListener;

import platform.Platform;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.ScheduledExecutorService;

import components.ComponentContainer;
import components.Logger2;
import components.Provider;

import executors.NoOpComponent;

import org.apache.commons.io.output.AbstractByteArrayOutputStream;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentEvents;

import json.JsonAdapter;

/**
 * Adapter that fills several callback interfaces at once, each method handing off to one library
 * or platform call.
 */
public final class SdkBridge implements Logger2, ApiListener, Platform.PlatformCallback, JsonAdapter.Handler, AbstractByteArrayOutputStream.InputStreamConstructor
{
    /**
     * Builds a one-key object; per org.json, a null value leaves the key out, giving an empty
     * object.
     */
    public static JSONObject newJsonPair(String key, String value) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put(key, value);
        return obj;
    }

    /**
     * Streams bytes offset to offset+length of buf without copying, so later writes to buf show
     * through.
     */
    @Override
    public InputStream construct(byte[] buf, int offset, int length) { return new ByteArrayInputStream(buf, offset, length); }

    @Override
    public String detectDeviceType(Context context) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        final PackageManager pm = context.getPackageManager();

        // Checks run in a fixed order and the first match wins, so a device that reports both TV
        // and watch counts as "tv".
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION))
            return "tv";
        if (pm.hasSystemFeature(PackageManager.FEATURE_WATCH))
            return "watch";
        // The automotive and embedded feature flags are only checked on API levels new enough to
        // define them (M and O). A device matching none returns an empty string.
        if (sdkVersion >= Build.VERSION_CODES.M && pm.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE))
            return "auto";
        if (sdkVersion >= Build.VERSION_CODES.O && pm.hasSystemFeature(PackageManager.FEATURE_EMBEDDED))
            return "embedded";
        return "";
    }

    @Override
    public Object getExecutorComponent(ComponentContainer container) {
        // The field read loads ExecutorsRegistrar; its value is not used.
        Provider<ScheduledExecutorService> executorProvider = ExecutorsRegistrar.a;
        return NoOpComponent.INSTANCE;
    }

    @Override
    public Object readJson(JsonReader reader) { return JsonAdapter.parse(reader); }

    @Override
    public void initPaymentController(PaymentEvents.PaymentListener listener) { JuspayPaymentController.rejectCancelPayment(listener); }
}
