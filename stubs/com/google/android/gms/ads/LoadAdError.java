/* Stand-in for Google Mobile Ads (not served by any registry here): error information about a failed ad load (test ads never fail). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
