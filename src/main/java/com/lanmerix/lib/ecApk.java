package com.lanmerix.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * Reads the app's own package: its version and the number of its signing certificate.
 */
public class ecApk {

    private Activity mActivity;

    public ecApk(Activity activity) {
        mActivity = activity;
    }

    private PackageInfo getPackageInfo(int flags) {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? "" : info.versionName;
    }

    /**
     * The hash of the first signing certificate as a decimal number, or "" for an unsigned package.
     */
    @SuppressWarnings("deprecation")
    public String getSignNumber() {
        PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0)
            return "";
        Signature signature = info.signatures[0];
        return String.valueOf(signature.hashCode());
    }
}
