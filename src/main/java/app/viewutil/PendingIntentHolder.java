/*
 * Mutable holder for one PendingIntent, which stays null until assigned.
 */
package app.viewutil;

import android.app.PendingIntent;

public final class PendingIntentHolder {
    public PendingIntent pendingIntent;
}
