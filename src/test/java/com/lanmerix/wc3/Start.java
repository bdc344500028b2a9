package com.lanmerix.wc3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs WC3Activity as a phone with Google Play would, then prints what the player and
 * the engine saw. Run with: mvn -B test -Dtest=Start
 */
public class Start extends WC3TestBase {

    @Test
    public void run() {
        launch(true);
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            System.out.println("dialog: " + titleOf((AlertDialog) dialog) + ": " + messageOf((AlertDialog) dialog));
        for (String call : engineCalls())
            System.out.println("engine: " + call);
    }
}
