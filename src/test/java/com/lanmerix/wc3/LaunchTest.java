package com.lanmerix.wc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * Checks what launching does with and without Google Play and how the asset language follows the
 * locale. It also checks the support mail intent and the activity's message and query dialogs.
 */
public class LaunchTest extends WC3TestBase {

    @Test
    public void withoutGooglePlayTheExitDialogShowsAndTheEngineGetsNoPaths() {
        launch(false);
        AlertDialog dialog = latestDialog();
        assertEquals("Error", titleOf(dialog));
        assertEquals("Google Play Not install!", messageOf(dialog));
        assertTrue(engineCalls().isEmpty());
        // Three toasts are shown along with the exit dialog.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void withGooglePlayTheEngineGetsItsPathsInEnglishAndTheSignatureCheckHolds() {
        launch(true);
        assertEquals(Collections.singletonList("nativeSetPaths(WC3Activity, AssetManager, en.lproj)"), engineCalls());
        assertEquals("APK had been modified!", messageOf(latestDialog()));
        // The signature check does not match here, so the modified-package dialog shows and the
        // game view stays null.
        assertEquals(null, WC3Activity.mGLView);
        assertEquals(35, WC3Activity.AppVersionCode);
        assertEquals("1.8.4", WC3Activity.AppVersionName);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void theLanguageFollowsTheLocalesCountry() {
        launch(true);
        // With a Japanese locale the engine gets the ja.lproj path instead of en.lproj.
        assertEquals(Collections.singletonList("nativeSetPaths(WC3Activity, AssetManager, ja.lproj)"), engineCalls());
    }

    @Test
    public void openMailPutsTheDeviceAndAppIntoTheBodyOrToastsWithoutAMailApp() {
        launch(true);
        activity.OpenMail("user-42");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body reports the game view size, the OS release, the device language, the trimmed
        // model, and the app name, package and extra text passed to OpenMail.
        assertTrue(body, body.contains("Display Info: " + WC3Activity.GetGameViewWidth() + " x " + WC3Activity.GetGameViewHeight()));
        assertTrue(body, body.contains("Android Version: " + Build.VERSION.RELEASE));
        assertTrue(body, body.contains("Device Language: English (en)"));
        assertTrue(body, body.contains("Device Model: " + Build.MODEL.trim()));
        assertTrue(body, body.contains("App Name: WC3\nApp ID: com.lanmerix.wc3\nExtra: user-42"));

        // With activity checking on, startActivity throws when no app handles the intent, and
        // OpenMail answers with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.OpenMail("user-42");
        idle();
        assertEquals("Mail App not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showDialogAndQueryDialogShowAndHide() {
        launch(true);
        activity.ShowDialog("Notice", "Saved", false);
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals("Notice", titleOf(dialog));
        assertEquals("Saved", messageOf(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicking the positive button dismisses the dialog.
        idle();
        assertFalse(dialog.isShowing());

        activity.QueryDialog(true);
        AlertDialog query = latestDialog();
        assertEquals("Waiting", titleOf(query));
        assertEquals("\nQuerying items...\n", messageOf(query));
        activity.QueryDialog(false);
        // Hiding the query dialog is delayed: it is still showing after idle and gone after two
        // seconds of looper time.
        idle();
        assertTrue(query.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(query.isShowing());
    }
}
