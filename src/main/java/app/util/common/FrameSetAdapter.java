/*
 * Provides three callback implementations plus static string helpers. One reports an app's target
 * SDK version as text, one supplies a fixed set of media extractors, and one reads a JSON object
 * into a ThreadReport through its builder. The helpers concatenate values or map between small
 * integer codes and names. No state is kept between calls, so each method works only on its
 * arguments and the methods can be called in any order.
 */
package app.util.common;

import extractor.MediaExtractor;
import extractor.ExtractorFactory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.JsonReader;

import app.bridge.SdkBridge;

import encoders.DataEncoder;

import formats.FormatExtractor;

import text.LogMessageBuilder;

import platform.Platform;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import model.ThreadReport;

import json.JsonAdapter;

public final class FrameSetAdapter implements ExtractorFactory, Platform.ValueReader, JsonAdapter.ObjectReader {
    @Override
    public String extract(Context context) {
        // The result falls back to the empty string when the context has no ApplicationInfo, so
        // callers never get null; a targetSdkVersion of 33 yields "33".
        String str;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            int i = applicationInfo.targetSdkVersion;
            str = String.valueOf(i);
        }
        else {
            str = "";
        }
        return str;
    }

    @Override
    public MediaExtractor[] createExtractors(Uri uri, Map map) {
        // The uri and map are ignored, and every call gets a newly built array from
        // createDefaultHandlers.
        return createDefaultHandlers();
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        DataEncoder dataEncoder = JsonAdapter.ENCODER;
        // Keys may arrive in any order; the builder collects whichever fields appear before build
        // is called.
        ThreadReport.Builder builder = new ThreadReport.Builder();
        jsonReader.beginObject();
        // Unrecognised keys are consumed with skipValue, so extra fields in the input leave the
        // reader positioned on the next name.
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            nextName.getClass();
            switch (nextName) {
                case "importance":
                    builder.importance = jsonReader.nextInt();
                    break;
                case "name":
                    String nextString = jsonReader.nextString();
                    // A null name is rejected with "Null name" rather than stored in the builder.
                    if (nextString == null) {
                        throw new NullPointerException("Null name");
                    }
                    builder.name = nextString;
                    break;
                case "frames":
                    // The frames array is handed to JsonAdapter.readList, with a fresh SdkBridge
                    // instance for each object read.
                    builder.frames = JsonAdapter.readList(jsonReader, new SdkBridge());
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        // endObject requires that every name and value inside the object has been consumed, which
        // the loop above guarantees.
        jsonReader.endObject();
        return builder.build();
    }

    public MediaExtractor[] createDefaultHandlers() {
        // The array always has exactly one element, a new FormatExtractor per call.
        MediaExtractor[] extractors = new MediaExtractor[1];
        extractors[0] = new FormatExtractor();
        return extractors;
    }

    public static String concatStringInt(String str, int num) {
        return str + num;
    }
    public static void appendThree(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
    }
    public static String concatWithFile(String str, File file) {
        return str + file;
    }

    /**
     * Maps 1, 2 and 3 to CREATE, UPDATE and DELETE; any other value returns the four-letter string
     * "null", not a null reference.
     */
    public static String operationName(int i) {
        if (i == 1) {
            return "CREATE";
        }
        else if (i == 2) {
            return "UPDATE";
        }
        else if (i != 3) {
            return "null";
        }
        else {
            return "DELETE";
        }
    }

    /**
     * The comparison is case-sensitive, so "Start" throws IllegalArgumentException with the given
     * value appended to the message.
     */
    public static int parseTextAnchor(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        else if (str.equals("start")) {
            return 1;
        }
        else if (str.equals("middle")) {
            return 2;
        }
        else if (str.equals("end")) {
            return 3;
        }
        else {
            throw new IllegalArgumentException("No enum constant com.horcrux.svg.TextProperties.TextAnchor.".concat(str));
        }
    }
    public static String layoutAnimationName(int i) {
        // 0 is not a valid animation type
        if (i == 0) {
            throw null;
        }
        // Shifting by one makes 1 map to "create", 2 to "update" and 3 to "delete".
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 1) {
                return "update";
            }
            else if (i2 == 2) {
                return "delete";
            }
            else {
                // Any other value ends here; for example, i = 4 gives i2 = 3, and operationName(4)
                // returns "null", so the message reads "Unsupported LayoutAnimationType: null".
                StringBuilder a = LogMessageBuilder.start("Unsupported LayoutAnimationType: ");
                a.append(operationName(i));
                throw new IllegalArgumentException(a.toString());
            }
        }
        else {
            return "create";
        }
    }
}
