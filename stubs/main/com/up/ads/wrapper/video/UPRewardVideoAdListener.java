/*
 * Stand-in for the UPAds SDK (not served by any registry here): the rewarded video play listener.
 */
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdReward();

    void onVideoAdDontReward(String errorMsg);

    void onVideoAdDisplayed();
}
