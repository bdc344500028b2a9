package com.lanmerix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device queries: installed packages and the CPU ABI.
 */
public class ecDevice {

    public ecDevice(Activity activity) {
    }

    /**
     * True when the package is installed on the device.
     */
    public boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The device's primary ABI, such as "arm64-v8a" or "x86_64".
     */
    public static String GetCpuAbi() {
        return Build.SUPPORTED_ABIS[0];
    }
}
