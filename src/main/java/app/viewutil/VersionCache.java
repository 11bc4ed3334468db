/*
 * Looks up the app's own version code from the package manager once and caches it, with -1 meaning
 * it has not been read yet.
 */
package app.viewutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class VersionCache {

    public static final core.Logger2 logger = new core.Logger2("PackageStateCache");

    public int cachedVersionCode = -1;

    public final Context context;

    public VersionCache(final Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls do not race on the cache. If the lookup throws
     * NameNotFoundException, a warning is logged, -1 is returned, and the next call tries again.
     */
    public synchronized int getVersionCode() {
        if (cachedVersionCode == -1) {
            try {
                final String packageName = context.getPackageName();
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                cachedVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException error) {
                logger.logWarning("The current version of the app could not be retrieved");
            }
        }
        return cachedVersionCode;
    }
}
