// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a full-screen ad. show()
// opens it and closes it as if the user dismissed it; no purchase flow runs, as billing answers unpaid.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private PlayStorePurchaseListener purchaseListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setPlayStorePurchaseParams(PlayStorePurchaseListener purchaseListener, String publicKey) {
        this.purchaseListener = purchaseListener;
    }

    public void loadAd(AdRequest request) {
        request.send(adUnitId, () -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        }, code -> {
            if (listener != null) listener.onAdFailedToLoad(code);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdListener shown = listener;
        if (shown != null) {
            shown.onAdOpened();
            shown.onAdClosed();
        }
    }
}
