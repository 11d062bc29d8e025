// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it never loads an ad,
// so isLoaded() stays false and show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        // Always false, unlike the SDK, where it turns true once an ad loads.
        return false;
    }

    public void show() {
    }
}
