/* Stand-in for Google Mobile Ads (not served by any registry here): a native ad; the test ad's headline is "Test Ad". */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
