// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an ad request and its
// answer from a network that always fills.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.IntConsumer;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private final Set<String> testDevices = new LinkedHashSet<String>();
    private Boolean childDirected;
    private int gender = -1;
    private Date birthday;

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return null;
    }

    @Override
    public String toString() {
        return "testDevices=" + testDevices + " childDirected=" + childDirected + " gender=" + gender + " birthday=" + birthday;
    }

    /** Logs the request for an ad unit, then answers it on the main thread: loaded, or failed without a unit. */
    public void send(String adUnitId, Runnable loaded, IntConsumer failed) {
        Log.d("Ads", "loadAd " + adUnitId + ": " + this);
        boolean valid = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(valid ? loaded : () -> failed.accept(ERROR_CODE_INVALID_REQUEST));
    }

    public static final class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            request.testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            request.childDirected = childDirected;
            return this;
        }

        public Builder setGender(int gender) {
            request.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            request.birthday = birthday;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
