// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a banner view. A tap opens
// the ad, leaves the application and comes back; nothing is called after destroy().
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /** the plug-in sizes the view by its layout params */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.send(adUnitId, () -> {
            if (!destroyed && listener != null) listener.onAdLoaded();
        }, code -> {
            if (!destroyed && listener != null) listener.onAdFailedToLoad(code);
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!destroyed && listener != null) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
            listener.onAdClosed();
        }
        return handled;
    }

    public void pause() {
        Log.d("Ads", "AdView " + adUnitId + " paused");
    }

    public void resume() {
        Log.d("Ads", "AdView " + adUnitId + " resumed");
    }

    public void destroy() {
        destroyed = true;
        Log.d("Ads", "AdView " + adUnitId + " destroyed");
    }
}
