/*
 * Stand-in for the UPAds SDK (not served by any registry here). The privacy status is unknown
 * until the consent prompt is answered; the prompt is not shown and counts as accepted. The EU
 * check answers from the device's region.
 */
package com.up.ads;

import android.content.Context;

import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps all SDK state in statics, so it lasts across tests in one JVM. The EU check answers at
 * once from the first configured locale's country, upper-cased, against a fixed list of 27 codes.
 */
public class UPAdsSdk {

    public enum UPAdsGlobalZone {
        UPAdsGlobalZoneForeign
    }

    public interface UPEuropeanUnionUserCheckCallBack {
        void isEuropeanUnionUser(boolean isEuropeanUnionAddress);
    }

    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    private static UPAccessPrivacyInfoStatusEnum privacyStatus =
            UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown;
    private static String customerId;
    private static UPAdsGlobalZone initializedZone;
    private static boolean applicationPaused;

    public static void setCustomerId(String id) {
        customerId = id;
    }

    public static UPAccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context) {
        return privacyStatus;
    }

    public static void isEuropeanUnionUser(Context context, UPEuropeanUnionUserCheckCallBack callBack) {
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        callBack.isEuropeanUnionUser(EU_COUNTRIES.contains(country.toUpperCase()));
    }

    public static void notifyAccessPrivacyInfoStatus(Context context, UPAccessPrivacyInfoStatusCallBack callBack) {
        privacyStatus = UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted;
        callBack.onAccessPrivacyInfoAccepted();
    }

    public static void init(Context context, UPAdsGlobalZone zone) {
        initializedZone = zone;
    }

    public static void onApplicationResume() {
        applicationPaused = false;
    }

    public static void onApplicationPause() {
        applicationPaused = true;
    }
}
