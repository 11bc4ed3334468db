/*
 * Gathers small callbacks behind one field-less class that implements six interfaces, plus static
 * string helpers. Most interface methods delegate to a library call or return a fixed answer, so
 * one instance can be registered wherever any of these callbacks is expected.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.JsonReader;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;

import components.ComponentContainer;
import components.Logger2;

import formats.FormatExtractor;

import java.io.InputStream;
import java.util.Map;

import json.JsonAdapter;

import media.Extractor;
import media.ExtractorFactory;

import org.apache.commons.io.input.UnsynchronizedByteArrayInputStream;
import org.apache.commons.io.output.AbstractByteArrayOutputStream;

import platform.Platform;

import values.ContextValue;

public final class AppServiceRegistry implements Logger2, ContextValue.Provider, AbstractByteArrayOutputStream.InputStreamConstructor, ExtractorFactory, Platform.PlatformCallback, JsonAdapter.Parser {
    public static int sumLength(String text, int length) {
        // String.valueOf turns null into "null", so sumLength(null, 2) returns 6 instead of
        // throwing.
        return String.valueOf(text).length() + length;
    }

    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    @Override
    public String provide(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Returns an empty string when the package manager reports no installer; otherwise the
        // name is passed through FirebaseCommonRegistrar.b.
        return installer != null ? FirebaseCommonRegistrar.b(installer) : "";
    }

    @Override
    public Extractor[] extractorsFor(Uri uri, Map map) {
        // Ignores the uri and the map; each call builds a new one-element array.
        return createExtractors();
    }

    public Extractor[] createExtractors() {
        return new Extractor[]{new FormatExtractor()};
    }

    @Override
    public Object parse(JsonReader reader) {
        return JsonAdapter.read(reader);
    }

    @Override
    public boolean matches(int i, int i2, int i3, int i4, int i5) {
        // Always false, whatever the five arguments are.
        return false;
    }

    public static String tristateToString(int t) {
        if (t == 1) {
            return "YES";
        }
        if (t == 2) {
            return "NO";
        }
        if (t == 3) {
            return "UNSET";
        }
        // Codes other than 1, 2 and 3 give the four-letter text "null", not a null reference.
        return "null";
    }

    @Override
    public InputStream construct(byte[] bytes, int off, int len) {
        return new UnsynchronizedByteArrayInputStream(bytes, off, len);
    }

    @Override
    public Object create(ComponentContainer container) {
        return TransportRegistrar.a(container);
    }
}
