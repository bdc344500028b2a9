package com.lanmerix.wc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lanmerix.Billing.BillingClientLifecycle;
import com.lanmerix.wc3.tradplus.Tradplus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drives the billing code of a launched game from JVM tests. Purchase results go straight into
 * BillingClientLifecycle.onPurchasesUpdated, queued main-thread and GL work is run, and the
 * recorded native engine calls are compared with expected strings. Further tests cover the sku and
 * id table, which products count as nonexpendable, and the Tradplus fallbacks.
 */
public class BillingTest extends WC3TestBase {

    private static final String SIGNATURE = "c2lnbmF0dXJl";

    /**
     * Raw purchase JSON as Purchase parses it; a purchaseState of 0 reads as purchased and 4 as
     * pending.
     */
    private static String purchaseJson(String sku, int state) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.lanmerix.wc3\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    /**
     * The XML wrapper the engine receives as the last argument of its purchase and query calls.
     */
    private static String envelope(String data, String signature) {
        return "<root><PurchaseData>" + data + "</PurchaseData><SignatureData>" + signature + "</SignatureData></root>";
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private BillingClientLifecycle billing() {
        return activity.mGoogleService.getIabHelper();
    }

    /**
     * Delivers one billing result, then runs the main looper and the GL queue so that the engine
     * calls they post are recorded before being returned.
     */
    private List<String> update(int code, Purchase... purchases) throws Exception {
        billing().onPurchasesUpdated(result(code), Arrays.asList(purchases));
        idle();
        drainGl();
        return engineCalls();
    }

    @Test
    public void aPurchaseOfAKnownSkuAsksTheStoreWhichReportsNothingWhenAbsent() throws Exception {
        launchGame();
        activity.StartPurchase("wc3_item_13", 0);
        idle();
        drainGl();
        assertTrue(engineCalls().isEmpty());
    }

    @Test
    public void aSuccessfulPurchaseHandsTheEngineItsIdAndEnvelope() throws Exception {
        launchGame();
        String json = purchaseJson("wc3_item_13", 0);
        // The engine gets result 0, the id 13 that the sku maps to, and the envelope of the exact
        // JSON and signature.
        assertEquals(Collections.singletonList("nativePurchaseFinish(0, 13, " + envelope(json, SIGNATURE) + ")"),
                update(BillingResponseCode.OK, new Purchase(json, SIGNATURE)));
    }

    @Test
    public void aCancelledPurchaseNamesTheItemBeingBought() throws Exception {
        launchGame();
        activity.StartPurchase("wc3_medals_385", 0);
        idle();
        // A cancel carries no purchase, so the id 5 comes from the sku given to StartPurchase, and
        // the envelope is empty.
        assertEquals(Collections.singletonList("nativePurchaseFinish(-1, 5, " + envelope("", "") + ")"),
                update(BillingResponseCode.USER_CANCELED));
    }

    @Test
    public void anAlreadyOwnedItemReportsFailureAndQueriesAgain() throws Exception {
        launchGame();
        activity.StartPurchase("wc3_general_2", 0);
        idle();
        assertEquals(Collections.singletonList("nativePurchaseFinish(1, 2, " + envelope("", "") + ")"),
                update(BillingResponseCode.ITEM_ALREADY_OWNED));
        // The store answers the new query with no purchases, which are posted on the main thread.
        for (int i = 0; i < 40 && billing().purchases.getValue() == null; i++) {
            // Waits at most 40 rounds of 50 ms, about two seconds, idling the looper each round.
            Thread.sleep(50);
            idle();
        }
        assertNotNull(billing().purchases.getValue());
    }

    @Test
    public void pendingPurchasesAreNotReported() throws Exception {
        launchGame();
        assertTrue(update(BillingResponseCode.OK, new Purchase(purchaseJson("wc3_item_20", 4), SIGNATURE)).isEmpty());
    }

    @Test
    public void restoredGeneralsAndMedalsGoToTheirOwnEngineCalls() throws Exception {
        launchGame();
        // Id 3 is a general and 4 a medal, so each goes to its own native query call with the same
        // payload and envelope.
        activity.GoogleQueryInventoryFinished(3, "data", SIGNATURE, "payload");
        activity.GoogleQueryInventoryFinished(4, "data", SIGNATURE, "payload");
        drainGl();
        assertEquals(Arrays.asList(
                "nativeQueryGeneral(3, payload, " + envelope("data", SIGNATURE) + ")",
                "nativeQueryMedal(4, payload, " + envelope("data", SIGNATURE) + ")"), engineCalls());
    }

    @Test
    public void skusAndIdsMapBothWays() {
        launch(true);
        // Every id from 1 to 49 survives the round trip to its sku and back, including 12, whose
        // sku is the literal string "null".
        for (int id = 1; id <= 49; id++)
            assertEquals(id, billing().GetId(billing().GetSku(id)));
        assertEquals("wc3_general_1", billing().GetSku(1));
        assertEquals("wc3_medals_10000", billing().GetSku(8));
        assertEquals("wc3_pass_check", billing().GetSku(9));
        assertEquals("null", billing().GetSku(12));
        assertEquals("wc3_item_13", billing().GetSku(13));
        assertEquals("wc3_item_49", billing().GetSku(49));
        // Id 0 gives an empty sku, and an unknown sku gives -1.
        assertEquals("", billing().GetSku(0));
        assertEquals(-1, billing().GetId("wc3_item_50"));
    }

    @Test
    public void onlyTheGeneralsAndThePassCheckAreNonexpendable() throws Exception {
        launch(true);
        List<Integer> kept = Arrays.asList(1, 2, 3, 9);
        for (int id = 1; id <= 49; id++) {
            Purchase purchase = new Purchase(purchaseJson(billing().GetSku(id), 0), SIGNATURE);
            // The sku is the assertion message, so a failure names the product.
            assertEquals(billing().GetSku(id), kept.contains(id), billing().IsNonexpendable(purchase));
        }
    }

    @Test
    public void tradplusFallsBackToItsDefaultsWithoutItsServer() throws Exception {
        launchGame();
        Tradplus.CheckRewardedVideoSupport();
        List<String> calls = awaitEngineCall("nativeSetRewardedTimes");
        assertTrue(calls.toString(), calls.contains("nativeSetRewardedVideoSupport(true)"));
        // With its server unreachable, Tradplus reports video support and times 5, 5 and 0;
        // awaitEngineCall waits until the times call appears.
        assertTrue(calls.toString(), calls.contains("nativeSetRewardedTimes(5, 5, 0)"));
    }

    @Test
    public void tradplusLoadingDialogShowsAndHides() {
        launch(true);
        Tradplus.LoadingDialog();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        Tradplus.HideLoadingDialog();
        // idle runs pending main-thread work before the dialog is checked as hidden.
        idle();
        assertFalse(waiting.isShowing());
    }
}
