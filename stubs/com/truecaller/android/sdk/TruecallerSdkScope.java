// Stand-in for the Truecaller SDK's configuration (not served here): the builder takes the options
// the app sets; they shape the Truecaller consent screen, which this stand-in never shows, so only
// the callback is kept.
package com.truecaller.android.sdk;

import android.content.Context;

public final class TruecallerSdkScope {
    final ITrueCallback callback;

    private TruecallerSdkScope(ITrueCallback callback) {
        this.callback = callback;
    }

    public static final class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        public Builder consentMode(int mode) { return this; }

        public Builder buttonShapeOptions(int options) { return this; }

        public Builder loginTextPrefix(int prefix) { return this; }

        public Builder loginTextSuffix(int suffix) { return this; }

        public Builder ctaTextPrefix(int prefix) { return this; }

        public Builder footerType(int footerType) { return this; }

        public Builder consentTitleOption(int option) { return this; }

        public Builder sdkOptions(int options) { return this; }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(callback);
        }
    }
}
