// Stand-in for the AdWords conversion tracking SDK (not served by any registry here): it logs each report
// in place of sending it.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.d("Ads", "conversion " + conversionId + " label " + label + " value " + value + " repeatable " + isRepeatable);
    }
}
