/*
 * Stand-in for the UPAds SDK (not served by any registry here): the privacy status values that
 * ecUPAds reads.
 */
package com.up.ads.tool;

public class AccessPrivacyInfoManager {

    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,
        UPAccessPrivacyInfoStatusAccepted,
        UPAccessPrivacyInfoStatusDefined
    }
}
