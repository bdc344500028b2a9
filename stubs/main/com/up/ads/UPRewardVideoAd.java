/*
 * Stand-in for the UPAds SDK (not served by any registry here). Loading makes one ad ready at
 * once; showing plays it: displayed, reward and closed are posted to the main thread after show
 * returns, and the ad is used up.
 */
package com.up.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

public class UPRewardVideoAd {

    private static UPRewardVideoAd instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private UPRewardVideoAdListener listener;

    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (instance == null)
            instance = new UPRewardVideoAd();
        return instance;
    }

    public void load(UPRewardVideoLoadCallback callback) {
        ready = true;
        callback.onLoadSuccessed();
    }

    public boolean isReady() {
        return ready;
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void show(String placement) {
        if (!ready)
            return;
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                listener.onVideoAdDisplayed();
                listener.onVideoAdReward();
                listener.onVideoAdClosed();
            }
        });
    }
}
