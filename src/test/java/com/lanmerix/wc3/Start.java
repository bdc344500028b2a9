package com.lanmerix.wc3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs WC3Activity as a phone with Google Play would, then prints what the player and
 * the engine saw. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Robolectric.buildActivity(WC3Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                    + shadowOf((AlertDialog) dialog).getMessage());
        synchronized (ShadowWC3Activity.calls) {
            for (ShadowWC3Activity.Call call : ShadowWC3Activity.calls)
                System.out.println("engine: " + call);
        }
    }
}
