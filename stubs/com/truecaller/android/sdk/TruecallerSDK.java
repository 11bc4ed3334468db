// Stand-in for the Truecaller SDK 2.x (not served here): there is no Truecaller app for it to hand a
// sign-in to, so it is never usable, and a profile request is answered through the callback's
// failure with the SDK's "Truecaller not installed" error. As in the SDK, getInstance() before
// init() throws.
package com.truecaller.android.sdk;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public final class TruecallerSDK {
    private static TruecallerSDK instance;

    private final ITrueCallback callback;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.callback = scope.callback;
    }

    public static synchronized void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static synchronized TruecallerSDK getInstance() {
        if (instance == null) throw new IllegalStateException("Please call init() on TruecallerSDK first");
        return instance;
    }

    public static synchronized void clear() {
        instance = null;
    }

    public boolean isUsable() {
        return false;
    }

    public void getUserProfile(FragmentActivity activity) {
        callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TC_NOT_INSTALLED));
    }

    /** No profile request was ever handed to a Truecaller app, so no result is this SDK's. */
    public boolean onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
