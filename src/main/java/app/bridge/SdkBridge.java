/*
 * Groups small callbacks for several libraries: a one-pair JSON builder, a zero-copy byte stream
 * factory, a device form-factor classifier for Firebase library-version reporting, a component
 * factory that returns the Firebase UI executor, and an Rx source that always fails. The methods
 * share no state and can be called in any order.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkBridge implements ComponentFactory<Object>, SingleOnSubscribe<Object>, LibraryVersionComponent.VersionExtractor<Context>
{
    /**
     * Builds a new object that holds just this one key/value pair.
     */
    public static JSONObject newJsonPair(String key, String value) throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put(key, value);
        return obj;
    }

    /**
     * Streams bytes offset to offset+length of buf without copying, so later writes to buf show
     * through. (commons-io's InputStreamConstructor, which this fills, is protected in its package.)
     */
    public InputStream construct(byte[] buf, int offset, int length) { return new ByteArrayInputStream(buf, offset, length); }

    /**
     * Classifies the device form factor by system features, checked in this order so the first
     * match wins; a device reporting both TV and watch yields "tv".
     */
    @Override
    public String extract(Context context) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        final PackageManager pm = context.getPackageManager();

        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION))
            return "tv";
        if (pm.hasSystemFeature(PackageManager.FEATURE_WATCH))
            return "watch";
        // The automotive feature is only queried from API 23 (M) and the embedded feature from API
        // 26 (O); on older releases the && short-circuits and the feature is never asked for.
        if (sdkVersion >= Build.VERSION_CODES.M && pm.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE))
            return "auto";
        if (sdkVersion >= Build.VERSION_CODES.O && pm.hasSystemFeature(PackageManager.FEATURE_EMBEDDED))
            return "embedded";
        // When no feature matches, as on a phone or tablet, the result is an empty string rather
        // than null.
        return "";
    }

    /**
     * Ignores the container and hands back the shared UiExecutor singleton, so every request gets
     * the same instance.
     */
    @Override
    public Object create(ComponentContainer container) {
        return UiExecutor.INSTANCE;
    }

    /**
     * Errors each subscriber at once; no success value is ever emitted.
     */
    @Override
    public void subscribe(SingleEmitter<Object> listener) { listener.onError(new RuntimeException("method called on wrong controller")); }
}
