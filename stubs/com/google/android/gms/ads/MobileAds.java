/* Stand-in for Google Mobile Ads (not served by any registry here): nothing to initialise for test ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    /**
     * Does nothing here; the real call starts SDK initialisation.
     */
    public static void initialize(Context context) {}
}
