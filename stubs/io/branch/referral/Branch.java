// Stand-in for the Branch SDK (not served here): it tracks nothing. The app never creates a Branch
// session (getAutoInstance is not called), so getInstance() answers null, as Branch does before it
// is initialised.
package io.branch.referral;

public final class Branch {
    private Branch() {
    }

    public static Branch getInstance() {
        return null;
    }

    public void disableTracking(boolean disableTracking) {
        // Nothing is tracked here, so there is nothing to turn off.
    }
}
