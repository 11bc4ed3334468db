// Stand-in for the Truecaller SDK's shared profile (SDK not served here): the signed payload the app
// forwards, and the phone number.
package com.truecaller.android.sdk;

public final class TrueProfile {
    public String payload;
    public String signature;
    public String signatureAlgorithm;
    public String phoneNumber;
}
