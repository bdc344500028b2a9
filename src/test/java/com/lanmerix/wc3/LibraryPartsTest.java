/*
 * Checks four library helpers under Robolectric: the screen-info callback after a display cutout
 * is applied, screen metrics from a fixed device configuration, the region notice's call count and
 * locale-dependent text, and that the promotion check adds no dialog when its server cannot be
 * reached. All results are read through Robolectric shadows.
 */
package com.lanmerix.wc3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import com.altefen.RegionToastChecker;
import com.lanmerix.lib.ecScreenInfo;
import com.lanmerix.lib.ecScreenPropty;
import com.lanmerix.promotion.ecPromotion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class LibraryPartsTest extends WC3TestBase {

    @Test
    public void aSingleCutoutNotOptedIntoComesOffTheUsableWidth() {
        launch(true);
        RelativeLayout layout = activity.findViewById(R.id.mainLayout);
        // Holds width, height, cutout type, cutout width and cutout height in the callback's
        // order, so one array comparison checks the whole report.
        final int[] reported = new int[5];
        new ecScreenInfo(activity).GetScreenInfo(layout, (width, height, type, cutoutWidth, cutoutHeight) -> {
            reported[0] = width;
            reported[1] = height;
            reported[2] = type;
            reported[3] = cutoutWidth;
            reported[4] = cutoutHeight;
        });
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(80, 0, 0, 0), null, null, null, null)).build());
        layout.requestLayout();
        idle();

        // The expected width is the long side less the 80 px left cutout, whatever the
        // orientation; for example, an 800x480 layout must report 720 and 480.
        int longSide = Math.max(layout.getMeasuredWidth(), layout.getMeasuredHeight());
        int shortSide = Math.min(layout.getMeasuredWidth(), layout.getMeasuredHeight());
        assertArrayEquals(new int[]{longSide - 80, shortSide, ecScreenInfo.CutoutType.Single, 80, 0}, reported);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void screenProptyGivesTheLongSideAsWidthThePpiAndTheDiagonal() {
        launch(true);
        ecScreenPropty screen = new ecScreenPropty(activity);
        // w360dp-h640dp at xhdpi (2x, 320 dpi) is 720x1280 px, and the long side is reported as
        // the width.
        assertEquals(1280, screen.getScreenWidth());
        assertEquals(720, screen.getScreenheigth());
        assertEquals(320, screen.getScreenPPI());
        // The diagonal is sqrt(720²+1280²), about 1468.6 px, and 1468.6/320 is about 4.59 in, so
        // this tight tolerance passes only if the value is rounded to one decimal.
        assertEquals(4.6f, screen.getScreenSize(), 0.0001f);
    }

    @Test
    public void theRegionNoticeShowsFromTheThirdCallWithItsOwnTextForRussiaOrUkraine() {
        Context context = RuntimeEnvironment.getApplication();
        RegionToastChecker.showNotice(context);
        RegionToastChecker.showNotice(context);
        assertEquals(0, ShadowToast.shownToastCount());

        RegionToastChecker.showNotice(context);
        String elsewhere = ShadowToast.getTextOfLatestToast();
        assertEquals(RegionToastChecker.decodeBase64("RG93bmxvYWRlZCBmcm9tINCwbmRy0L7QtdC1ZC5zdG9yZQ"), elsewhere);

        // The default locale is JVM-wide, so it is restored in finally to keep later tests on the
        // previous region.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("uk", "UA"));
            RegionToastChecker.showNotice(context);
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(RegionToastChecker.decodeBase64("0KHQumHRh9Cw0L3QviDRgSDQsG5kctC+0LXQtWQucnUu"), ShadowToast.getTextOfLatestToast());
        assertNotEquals(elsewhere, ShadowToast.getTextOfLatestToast());
        // One toast comes from the third call and one from the fourth, made under the Ukrainian
        // locale.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutItsServerThePromotionCheckShowsNothing() throws Exception {
        launch(true);
        // The count is taken after launch, which may already show dialogs, and the promotion check
        // must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        new ecPromotion(activity.getApplicationInfo(), "wc3", "all", "google", 1).CheckPromotionFromServer();
        // The sleep gives any background request time to finish, and idle then runs whatever it
        // posted to the main looper.
        Thread.sleep(500);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
