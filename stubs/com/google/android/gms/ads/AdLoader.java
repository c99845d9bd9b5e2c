/* Stand-in for Google Mobile Ads (not served by any registry here): loads native test ads, delivering them one by one on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private int remaining;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /** True while ads of the last request remain to be delivered; false while the last one is. */
    public boolean isLoading() {
        return remaining > 0;
    }

    /**
     * The request is ignored and every ad is a fixed test ad posted to the main looper; the real
     * loader fetches ads.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        Handler handler = new Handler(Looper.getMainLooper());
        remaining += maxNumberOfAds;
        for (int i = 0; i < maxNumberOfAds; i++) {
            handler.post(() -> {
                remaining--;
                if (nativeAdListener != null)
                    nativeAdListener.onNativeAdLoaded(new TestNativeAd());
            });
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {}

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /** Test ads never fail, so the listener is never called. */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener);
        }
    }

    private static final class TestNativeAd extends NativeAd {
        @Override
        public String getHeadline() {
            return "Test Ad";
        }

        @Override
        public void destroy() {}
    }
}
