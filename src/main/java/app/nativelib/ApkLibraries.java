/*
 * Locates native libraries packaged inside the app's base and split APKs. getApkPaths supplies the
 * APK list that both lookups walk. listLibraryAbis scans every entry to report which ABI folders
 * carry a given library. findLibraryEntry returns the first matching entry together with its
 * still-open ZipFile. APKs that cannot be opened are skipped, and closeQuietly releases archives
 * that yield no result.
 */
package app.nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import util.LogMessageBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkLibraries implements LibraryLookup
{
    /**
     * Returns the base APK at index 0, followed by any split APKs in their declared order; with no
     * splits the array has length one.
     */
    public static String[] getApkPaths(Context context) {
        final ApplicationInfo info = context.getApplicationInfo();
        final String primaryApk = info.sourceDir;
        final String[] secondaryApks = info.splitSourceDirs;
        if (secondaryApks == null || secondaryApks.length == 0) {
            return new String[] { primaryApk };
        }
        // For example, two splits give a three-slot array: base, split 0, split 1.
        final int size = 1 + secondaryApks.length;
        String[] result = new String[size];
        result[0] = primaryApk;
        System.arraycopy(secondaryApks, 0, result, 1, secondaryApks.length);
        return result;
    }

    /**
     * Pairs an entry with the open archive it came from; the entry's bytes can only be read while
     * zipFile remains open.
     */
    public static final class ApkLibraryEntry
    {
        public ZipFile zipFile;
        public ZipEntry zipEntry;

        public ApkLibraryEntry(ZipFile zipFile, ZipEntry zipEntry) {
            this.zipFile = zipFile;
            this.zipEntry = zipEntry;
        }
    }

    /**
     * Group 1 captures exactly one directory level between "lib" and the library name. For
     * mappedLibraryName "libfoo.so", the entry "lib/arm64-v8a/libfoo.so" contributes "arm64-v8a",
     * while deeper or shallower paths do not match.
     */
    public static String[] listLibraryAbis(Context context, String mappedLibraryName) {
        final Pattern pattern = Pattern.compile(
            LogMessageBuilder.of("lib").append(File.separatorChar).append("([^\\").append(File.separatorChar).append("]*)")
                .append(File.separatorChar).append(mappedLibraryName)
                .toString());
        // A set, so an ABI present in several APKs is reported once; the order of the returned
        // array is unspecified.
        HashSet<String> abis = new HashSet<>();
        for (String apk : getApkPaths(context)) {
            final ZipFile zipFile;
            // An APK that fails to open is skipped rather than aborting the scan.
            try { zipFile = new ZipFile(new File(apk), ZipFile.OPEN_READ); }
            catch (IOException e) { continue; }

            for (Enumeration<? extends ZipEntry> en = zipFile.entries(); en.hasMoreElements(); ) {
                Matcher m = pattern.matcher(en.nextElement().getName());
                if (m.matches()) {
                    abis.add(m.group(1));
                }
            }
            closeQuietly(zipFile);
        }
        return abis.toArray(new String[abis.size()]);
    }

    /**
     * Search order is APK order from getApkPaths, then the caller's supportedAbis order, so the
     * first listed ABI that exists wins. On success the ZipFile is left open inside the returned
     * entry and the caller must close it; null means no APK held the library.
     */
    public static ApkLibraryEntry findLibraryEntry(Context context, String[] supportedAbis, String mappedLibraryName, AssetPackStatesBase logger) {
        final String[] apks = getApkPaths(context);
        for (String apkPath : apks) {
            ZipFile zipFile = null;
            // Opening the APK is attempted up to five times.
            for (int retry = 0; retry < 5; ++retry) {
                try {
                    zipFile = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                    break;
                }
                catch (IOException e) { }
            }

            // If all five opens failed, zipFile stays null and this APK is skipped.
            if (zipFile != null) {
                for (int retry = 0; retry < 5; ++retry) {
                    for (String abi : supportedAbis) {
                        final String libraryEntryPath =
                            LogMessageBuilder.of("lib").append(File.separatorChar).append(abi)
                                .append(File.separatorChar).append(mappedLibraryName)
                                .toString();
                        AssetPackStatesBase.v("Looking for %s in APK %s...", libraryEntryPath, apkPath);
                        final ZipEntry zipEntry = zipFile.getEntry(libraryEntryPath);
                        if (zipEntry != null) {
                            return new ApkLibraryEntry(zipFile, zipEntry);
                        }
                    }
                }
                // Reached only when no ABI matched, so the archive is closed before moving on to
                // the next APK.
                closeQuietly(zipFile);
            }
        }
        return null;
    }

    /**
     * Accepts null and swallows IOException from close, so cleanup paths do not throw IOException.
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        }
        catch (IOException e) { }
    }
}
