// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the app's side of a purchase offered by an ad.
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {
    boolean isValidPurchase(String signedData);

    void onInAppPurchaseFinished(InAppPurchaseResult result);
}
