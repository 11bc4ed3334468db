/*
 * Collects static helpers and a singleton (INSTANCE) that implements the interfaces fl.w_2, kp.b_2
 * and g2_2. blendArgb converts each color channel with srgbToLinear, mixes the channels, and
 * converts them back with linearToSrgb. The other static helpers each stand alone and keep no
 * shared state: a run-length penalty over a byte matrix, React Native error maps, a timestamp
 * reader over a packet buffer, and style merging.
 */
package app.database.wrapper;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import app.svgpath.g2_2;
import app.svgpath.i2_2;

import java.io.File;
import java.util.List;
import java.util.Map;

import xi.kb_2;
import xi.lb_2;

public final class AppUtils implements fl.w_2, kp.b_2, g2_2 {
    public static final AppUtils INSTANCE = new AppUtils();
    public static Context context;

    // sRGB component to linear light
    public static float srgbToLinear(float component) {
        // At or below 0.04045 the curve is linear; above it a 2.4 power applies, so 0.5 maps to
        // about 0.214.
        return component <= 0.04045F ? component / 12.92F
                : (float) Math.pow((component + 0.055F) / 1.055F, 2.4000000953674316);
    }

    // linear light component to sRGB
    public static float linearToSrgb(float component) {
        // This is the inverse of srgbToLinear, so 0.214 comes back to about 0.5.
        return component <= 0.0031308F ? component * 12.92F
                : (float) (Math.pow(component, 0.4166666567325592) * 1.0549999475479126 - 0.054999999701976776);
    }

    // Penalty for runs of five or more equal cells along rows or columns
    public static int runLengthPenalty(ep.b_2 matrix, boolean horizontal) {
        // In horizontal mode each line is a row, cells[line][index]; in vertical mode the same
        // loop reads cells[index][line].
        int lineCount = horizontal ? matrix.c : matrix.b;
        int lineLength = horizontal ? matrix.b : matrix.c;
        byte[][] cells = matrix.a;
        int penalty = 0;
        for (int line = 0; line < lineCount; line++) {
            byte previous = -1;
            int run = 0;
            for (int index = 0; index < lineLength; index++) {
                byte cell;
                if (horizontal) {
                    cell = cells[line][index];
                } else {
                    cell = cells[index][line];
                }
                if (cell == previous) {
                    run++;
                } else {
                    // A run of n cells (n at least 5) adds n - 2 when a different cell ends it, so
                    // a run of 7 adds 5.
                    if (run >= 5) {
                        run -= 5;
                        penalty += run + 3;
                    }
                    previous = cell;
                    run = 1;
                }
            }
            // A run that reaches the end of the line has no differing cell to close it, so it is
            // scored here.
            if (run >= 5) {
                run -= 5;
                penalty = run + 3 + penalty;
            }
        }
        return penalty;
    }

    // Blends two ARGB colors, interpolating the color channels in linear space
    public static int blendArgb(int startColor, float fraction, int endColor) {
        // Equal colors skip the conversion, which could otherwise change them through float
        // rounding.
        if (startColor == endColor) {
            return startColor;
        }
        float startAlpha = (startColor >> 24 & 0xff) / 255.0F;
        float startRed = srgbToLinear((startColor >> 16 & 0xff) / 255.0F);
        float startGreen = srgbToLinear((startColor >> 8 & 0xff) / 255.0F);
        float startBlue = srgbToLinear((startColor & 0xff) / 255.0F);
        float endRed = srgbToLinear((endColor >> 16 & 0xff) / 255.0F);
        float endGreen = srgbToLinear((endColor >> 8 & 0xff) / 255.0F);
        float endBlue = srgbToLinear((endColor & 0xff) / 255.0F);
        // Alpha is passed to d0.a_2.a as a plain fraction of 255, not through srgbToLinear.
        float alpha = d0.a_2.a((endColor >> 24 & 0xff) / 255.0F, startAlpha, fraction, startAlpha);
        float red = d0.a_2.a(endRed, startRed, fraction, startRed);
        float green = d0.a_2.a(endGreen, startGreen, fraction, startGreen);
        float blue = d0.a_2.a(endBlue, startBlue, fraction, startBlue);
        float redValue = linearToSrgb(red) * 255.0F;
        float greenValue = linearToSrgb(green) * 255.0F;
        float blueValue = linearToSrgb(blue) * 255.0F;
        // Each channel is rounded back to 0..255 and the channels are packed as alpha, red, green,
        // blue from the high byte down.
        int alphaBits = Math.round(alpha * 255.0F) << 24;
        int colorBits = Math.round(redValue) << 16 | alphaBits | Math.round(greenValue) << 8;
        return Math.round(blueValue) | colorBits;
    }

    public static WritableMap createDatabaseErrorMap() {
        return createErrorMap("Database Error");
    }

    public static WritableMap createErrorMap(String message) {
        WritableMap createMap = Arguments.createMap();
        createMap.putString("message", message);
        return createMap;
    }

    // Reads the 33-bit timestamp from a transport packet's adaptation field, if present
    public static long readTimestamp(th.r_2 packet, int startPosition, int expectedPid) {
        packet.z(startPosition);
        // Fewer than 5 bytes between b and c returns the sentinel, as does every rejected case
        // below.
        if (packet.c - packet.b < 5) {
            return -9223372036854775807L;
        }
        int header = packet.c();
        // The header is rejected if bit 0x800000 is set, if its 13 bits under mask 0x1fff00 differ
        // from expectedPid, or if bit 0x20 is clear.
        if ((0x800000 & header) != 0) {
            return -9223372036854775807L;
        }
        if ((0x1fff00 & header) >> 8 != expectedPid) {
            return -9223372036854775807L;
        }
        if ((header & 0x20) == 0) {
            return -9223372036854775807L;
        }
        // p() is called twice: the first value must be at least 7, and the second must have bit
        // 0x10 set.
        if (packet.p() >= 7 && packet.c - packet.b >= 7 && (packet.p() & 0x10) == 16) {
            byte[] bytes = new byte[6];
            packet.b(bytes, 0, 6);
            // Four whole bytes plus the top bit of the fifth give a 33-bit value; the sixth byte
            // read is unused.
            return (bytes[0] & 0xffL) << 25 | (bytes[1] & 0xffL) << 17 | (bytes[2] & 0xffL) << 9
                    | (bytes[3] & 0xffL) << 1 | (bytes[4] & 0xffL) >> 7;
        }
        return -9223372036854775807L;
    }

    // Merges the styles referenced by the given ids into the given style
    public static mh.f_2 mergeStyles(mh.f_2 style, String[] styleIds, Map styles) {
        // With no style, a single id returns the map's own entry without copying, and several ids
        // are merged into a new object.
        if (style == null) {
            if (styleIds == null) {
                return null;
            }
            if (styleIds.length == 1) {
                return (mh.f_2) styles.get(styleIds[0]);
            }
            if (styleIds.length > 1) {
                mh.f_2 merged = new mh.f_2();
                for (int index = 0; index < styleIds.length; index++) {
                    merged.a((mh.f_2) styles.get(styleIds[index]));
                }
                return merged;
            }
        } else {
            // A non-null style is changed in place by each referenced entry, in id order.
            if (styleIds != null && styleIds.length == 1) {
                style.a((mh.f_2) styles.get(styleIds[0]));
                return style;
            }
            if (styleIds != null && styleIds.length > 1) {
                for (int index = 0; index < styleIds.length; index++) {
                    style.a((mh.f_2) styles.get(styleIds[index]));
                }
            }
        }
        // Reached for null or empty ids, which return the style unchanged, or null when no style
        // was given.
        return style;
    }

    @Override
    public boolean a(Object loader, File dexFile, File outputDir) {
        try {
            // The result of the reflective call on dexFile's path is inverted; a missing DexFile
            // class is logged and yields false.
            return !((Boolean) xk.e_2.o(Class.forName("dalvik.system.DexFile"), dexFile.getPath())).booleanValue();
        } catch (ClassNotFoundException unused) {
            Log.e("SplitCompat", "Unexpected missing dalvik.system.DexFile.");
            return false;
        }
    }

    @Override
    public Object b() {
        List list = i2_2.a;
        return ((lb_2) kb_2.b.a.b()).zzb();
    }

    @Override
    public void d(lp.g_2 holder) {
        // The horizontal item padding on holder.d is set from holder.b().
        holder.d.setItemPaddingHorizontal(holder.b());
    }

    public static boolean equalsSafe(String str, Object obj) {
        // The identity check also covers both arguments being null; a null str with a non-null obj
        // returns false.
        if (str == obj) {
            return true;
        }
        return str != null && str.equals(obj);
    }
}
