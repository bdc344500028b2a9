package com.lanmerix.wc3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.games.PlayersClient;
import com.lanmerix.Billing.BillingClientLifecycle;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Launches WC3Activity as the program does and reads what reached the engine stand-in. The
 * activity is never destroyed: onDestroy ends the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WC3TestBase {

    ActivityController<WC3Activity> controller;
    WC3Activity activity;

    @Before
    public void resetProcessState() {
        // A real process starts once per game; here the statics of the last test are still set.
        ShadowWC3Activity.calls.clear();
        ReflectionHelpers.setStaticField(WC3Activity.class, "mGameViewWidth", 0);
        ReflectionHelpers.setStaticField(WC3Activity.class, "mGameViewHeight", 0);
        ReflectionHelpers.setStaticField(WC3Activity.class, "mIsGooglePlaySignIn", false);
        ReflectionHelpers.setStaticField(BillingClientLifecycle.class, "INSTANCE", null);
        WC3Activity.mGLView = null;
        PlayersClient.failure = null;
    }

    WC3Activity launch(boolean withGooglePlay) {
        if (withGooglePlay) {
            for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
        }
        controller = Robolectric.buildActivity(WC3Activity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launch with Google Play, then set up the game view as Show_Game_View does behind its check. */
    WC3Activity launchGame() {
        launch(true);
        ecRender.isAppRunning = true;
        WC3Activity.mGLView = new ecGLSurfaceView(activity);
        ((RelativeLayout) activity.findViewById(R.id.mainLayout)).addView(WC3Activity.mGLView);
        ShadowWC3Activity.calls.clear();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until everything queued on the GL thread so far has run. */
    static void drainGl() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        WC3Activity.mGLView.queueEvent(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
    }

    /** The engine calls so far, as "name(args)". */
    static List<String> engineCalls() {
        synchronized (ShadowWC3Activity.calls) {
            List<String> list = new ArrayList<>();
            for (ShadowWC3Activity.Call call : ShadowWC3Activity.calls)
                list.add(call.toString());
            return list;
        }
    }

    /** Waits until a call whose text starts with prefix reached the engine, then for the GL thread. */
    static List<String> awaitEngineCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 300 && engineCalls().stream().noneMatch(c -> c.startsWith(prefix)); i++) {
            Thread.sleep(50);
            drainGl();
        }
        drainGl();
        return engineCalls();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String titleOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static String messageOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
