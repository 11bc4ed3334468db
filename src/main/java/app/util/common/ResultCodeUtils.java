/*
 * Converts between string names and 1-based integer codes, and forwards timeline changes to a
 * listener. The parse methods throw NullPointerException on a null name and
 * IllegalArgumentException on an unknown one. The name methods either return the literal string
 * "null" or throw for codes outside their range. None of the methods hold state.
 */
package app.util.common;

import android.net.Uri;

import media.ExtractionException;
import media.MediaTimeline;

public final class ResultCodeUtils {
    /**
     * This is the inverse of resultConstantName; for example,
     * parseResultCode(resultConstantName(2)) gives 2. Matching is case-sensitive, so "success" is
     * rejected.
     */
    public static int parseResultCode(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        else if (str.equals("SUCCESS")) {
            return 1;
        }
        else if (str.equals("CANCEL")) {
            return 2;
        }
        else if (str.equals("ERROR")) {
            return 3;
        }
        else {
            throw new IllegalArgumentException("No enum constant com.facebook.login.LoginClient.Result.Code.".concat(str));
        }
    }
    /**
     * Only two names are accepted: "normal" maps to 1 and "none" maps to 2.
     */
    public static int parseLigatures(String str) {
        if (str == null) {
            throw new NullPointerException("Name is null");
        }
        else if (str.equals("normal")) {
            return 1;
        }
        else if (str.equals("none")) {
            return 2;
        }
        else {
            throw new IllegalArgumentException("No enum constant com.horcrux.svg.TextProperties.FontVariantLigatures.".concat(str));
        }
    }

    public static void onSingleWindowTimeline(ExtractionException.Listener listener, MediaTimeline timeline, int i) {
        // The window lookup runs only when the timeline has exactly one window, but onChanged is
        // called for every timeline whatever its window count.
        if (timeline.windowCount() == 1) {
            Object obj = timeline.window(0, new MediaTimeline.WindowInfo()).manifest;
        }
        listener.onChanged();
    }
    /**
     * Maps 1 through 6 to stage names in order, so 4 gives "SOURCE"; any other value returns the
     * string "null".
     */
    public static String cacheStageName(int i) {
        if (i == 1) {
            return "INITIALIZE";
        }
        else if (i == 2) {
            return "RESOURCE_CACHE";
        }
        else if (i == 3) {
            return "DATA_CACHE";
        }
        else if (i == 4) {
            return "SOURCE";
        }
        else if (i == 5) {
            return "ENCODE";
        }
        else if (i != 6) {
            return "null";
        }
        else {
            return "FINISHED";
        }
    }
    /**
     * Unlike cacheStageName, an unknown code does not produce a string; throw null raises a
     * NullPointerException.
     */
    public static String resultConstantName(int i) {
        if (i == 1) {
            return "SUCCESS";
        }
        else if (i == 2) {
            return "CANCEL";
        }
        else if (i == 3) {
            return "ERROR";
        }
        else {
            throw null;
        }
    }
    /**
     * These are the lowercase counterparts of resultConstantName for the same three codes, with
     * the same NullPointerException for other values.
     */
    public static String resultName(int i) {
        if (i == 1) {
            return "success";
        }
        else if (i == 2) {
            return "cancel";
        }
        else if (i == 3) {
            return "error";
        }
        else {
            throw null;
        }
    }
    /**
     * String concatenation goes through String.valueOf, so a null uri appears as "null".
     */
    public static String concatWithUri(String str, Uri uri) {
        return str + uri;
    }
    public static StringBuilder buildStringPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }
}
