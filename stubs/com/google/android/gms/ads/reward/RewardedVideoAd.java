// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a rewarded video ad. show()
// plays it to the end, gives the ad unit's reward (10 coins) and closes it.
package com.google.android.gms.ads.reward;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final RewardItem REWARD = new RewardItem() {
        public String getType() {
            return "coins";
        }

        public int getAmount() {
            return 10;
        }
    };

    private String userId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Log.d("Ads", "rewarded video for user " + userId);
        request.send(adUnitId, () -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }, code -> listener.onRewardedVideoAdFailedToLoad(code));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(REWARD);
        listener.onRewardedVideoAdClosed();
    }
}
