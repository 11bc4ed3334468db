// Stand-in for the maker's native attribution library (NAE; not in this tree): how it reports the
// outcome of initialisation.
package com.bralanor.nae.NativeAttributionModule.Attribution;

public interface NativeAppAttributionCallback {
    void onAttributionCompleted();

    void onAttributionFailed();
}
