// Stand-in for the Google Mobile Ads SDK (not served by any registry here): the outcome of a purchase offered by an ad.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface InAppPurchaseResult {
    int getResultCode();

    String getProductId();

    Intent getPurchaseData();

    void finishPurchase();
}
