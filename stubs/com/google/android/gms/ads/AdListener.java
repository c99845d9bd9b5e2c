/* Stand-in for Google Mobile Ads (not served by any registry here): events of banner and native ads (test ads never fail). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdLoaded() {}
}
