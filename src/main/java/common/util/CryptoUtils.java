/*
 * Static helpers plus two interface callbacks. encodeBase64 turns bytes into padded Base64 text
 * using the BASE64_ALPHABET table. logDebug writes to the debug log only in DEV_MODE. The two
 * byte/Boolean methods form a three-state round trip. lookupMapped searches parallel arrays, and
 * getGoogleAppId reads a string resource by name.
 */
package common.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

import easypay.appinvoke.manager.Constants;
import easypay.appinvoke.utils.LogNotPrintedException;

import fl.z_2;

import app.svgpath.g2_2;
import app.svgpath.i2_2;
import app.svgpath.v3_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import xi.ya_2;

import xk.e_2;

public final class CryptoUtils implements z_2, g2_2 {
    public static CryptoUtils sharedInstance;
    public static final CryptoUtils INSTANCE = new CryptoUtils();
    /**
     * Lookup table for encodeBase64, indexed by each 6-bit group value from 0 to 63.
     */
    public static final byte[] BASE64_ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Rounds the 6-bit group count up to a multiple of 4. For 1 byte, (8+5)/6 = 2 groups and
        // (2+3)/4*4 = 4, so two '=' pads follow.
        int paddedLength = (((((bytes.length * 8) + 5) / 6) + 3) / 4) * 4;
        StringBuilder sb = new StringBuilder(paddedLength);
        // Walks the input six bits at a time.
        for (int bit = 0; ; bit += 6) {
            int byteIndex = bit / 8;
            // Stops at the first group that starts past the last byte, so empty input yields an
            // empty string.
            if (byteIndex >= bytes.length) {
                break;
            }
            // Past the last byte the following byte reads as 0, so the low bits of the final group
            // are zero-filled.
            byte next = bytes.length - 1 == byteIndex ? 0 : bytes[byteIndex + 1];
            // Gives the group's place in its 3-byte block: 0 takes a byte's top 6 bits, 1 and 2
            // join a byte's low bits with the next byte's high bits, and 3 takes the low 6 bits.
            int position = (bit % 24) / 6;
            int index;
            if (position == 0) {
                index = (bytes[byteIndex] >> 2) & 63;
            } else if (position == 1) {
                index = ((bytes[byteIndex] << 4) & 48) | ((next >> 4) & 15);
            } else if (position == 2) {
                index = ((bytes[byteIndex] << 2) & 60) | ((next >> 6) & 3);
            } else if (position == 3) {
                index = bytes[byteIndex] & 63;
            } else {
                index = 0;
            }
            sb.append((char) BASE64_ALPHABET[index]);
        }
        for (int length = sb.length(); length < paddedLength; length++) {
            sb.append('=');
        }
        return sb.toString();
    }

    /**
     * In DEV_MODE only, writes obj and msg joined by a colon to the debug log under the AssistLogs
     * tag.
     */
    public static void logDebug(Object obj, String msg) {
        if (Constants.DEV_MODE) {
            StringBuilder sb = new StringBuilder(String.valueOf(obj));
            sb.append(":");
            sb.append(msg);
            String line = sb.toString();
            if (Constants.DEV_MODE) {
                Log.d("AssistLogs", line);
            }
            try {
                if (TextUtils.isEmpty(msg)) {
                    throw new LogNotPrintedException();
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
            }
        }
    }

    /**
     * Three-state encoding: true gives 1, false 0 and null -1. byteToBoolean reverses it and maps
     * every other byte to null.
     */
    public static byte booleanToByte(Boolean bool) {
        if (bool != null) {
            return bool.booleanValue() ? (byte) 1 : 0;
        }
        return -1;
    }

    public static Boolean byteToBoolean(byte b) {
        if (b == 0) {
            return Boolean.FALSE;
        }
        if (b != 1) {
            return null;
        }
        return Boolean.TRUE;
    }

    /**
     * Returns the value at the same index as the first key equal to key, and a null key matches a
     * null entry. Entries beyond the shorter array are never checked, and no match returns null.
     */
    public static String lookupMapped(String key, String[] keys, String[] values) {
        Preconditions.checkNotNull(keys);
        Preconditions.checkNotNull(values);
        int min = Math.min(keys.length, values.length);
        for (int i = 0; i < min; i++) {
            String candidate = keys[i];
            if ((key == null && candidate == null) || (key != null && key.equals(candidate))) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Looks up the string resource google_app_id in packageName, using v3_2.a(context) when
     * packageName is null or empty. A missing identifier (0) or lookup failure gives null.
     */
    public static String getGoogleAppId(Context context, String packageName) {
        Preconditions.checkNotNull(context);
        Resources resources = context.getResources();
        if (TextUtils.isEmpty(packageName)) {
            packageName = v3_2.a(context);
        }
        int identifier = resources.getIdentifier("google_app_id", "string", packageName);
        if (identifier == 0) {
            return null;
        }
        try {
            return resources.getString(identifier);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    public Object[] a(Object target, ArrayList files, ArrayList suppressed) {
        return (Object[]) e_2.m(target, "makePathElements", Object[].class, List.class, files);
    }

    @Override
    public Object b() {
        List list = i2_2.a;
        return Integer.valueOf((int) ya_2.b.b().m());
    }
}
