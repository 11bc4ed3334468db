// Stand-in for the Truecaller SDK's error (SDK not served here): the type of a failed profile request.
package com.truecaller.android.sdk;

public final class TrueError {
    public static final int ERROR_TYPE_TC_NOT_INSTALLED = 11;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
