/*
 * Declares an open-helper type that implements k2.c_2 and m_2, with a nested Callback that
 * implements k2.f_2. The constructor and every method except getDelegate throw.
 */
package app.database.wrapper;

import androidx.annotation.NonNull;

public final class DelegatingOpenHelper implements k2.c_2, m_2 {
    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final String getDatabaseName() {
        throw null;
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        throw null;
    }

    @Override
    @NonNull
    public final k2.b_2 v0() {
        throw null;
    }

    public DelegatingOpenHelper() {
        throw null;
    }

    @Override
    @NonNull
    public final k2.c_2 getDelegate() {
        // Returns null rather than a wrapped helper.
        return null;
    }

    /**
     * Declares no members of its own.
     */
    public static final class Callback implements k2.f_2 {
    }
}
