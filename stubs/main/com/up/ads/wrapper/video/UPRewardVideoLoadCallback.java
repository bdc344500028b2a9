/*
 * Stand-in for the UPAds SDK (not served by any registry here): the rewarded video load callback.
 */
package com.up.ads.wrapper.video;

public interface UPRewardVideoLoadCallback {
    void onLoadSuccessed();

    void onLoadFailed();
}
