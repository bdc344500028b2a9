/*
 * Connects the app to Google Play Billing and relays purchase outcomes to the game activity. A
 * lifecycle owner drives create and destroy, which build the BillingClient and open or close its
 * connection. After a disconnect, a bounded number of delayed reconnects are scheduled. The game
 * names products by integer ids that map to SKU strings by position in LIST_OF_SKUS.
 * querySkuDetails pushes prices to native code, pay launches a purchase flow whose outcome returns
 * through onPurchasesUpdated to WC3Activity.GooglePurchaseFinished, and handlePurchase
 * acknowledges or consumes an owned purchase depending on whether its SKU is in the nonexpendable
 * list.
 */
package com.lanmerix.Billing;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanmerix.wc3.WC3Activity;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own purchase listener, set in create, and as its own connection-state listener,
 * passed to startConnection, so the library calls back into this instance for both.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Context handed to BillingClient.newBuilder in create; only the Application from the first
     * getInstance call is kept.
     */
    private Application app;

    // Static data members
    private static volatile BillingClientLifecycle INSTANCE;
    private static final String TAG = "BillingLifecycle";
    private static final String SKU_Pass_Check = "wc3_pass_check";
    private static final String SKU_General_1 = "wc3_general_1";
    private static final String SKU_General_2 = "wc3_general_2";
    private static final String SKU_General_3 = "wc3_general_3";
    private static final String SKU_Item_10 = "wc3_item_10";
    private static final String SKU_Item_11 = "wc3_item_11";
    private static final String SKU_Item_13 = "wc3_item_13";
    private static final String SKU_Item_14 = "wc3_item_14";
    private static final String SKU_Item_15 = "wc3_item_15";
    private static final String SKU_Item_16 = "wc3_item_16";
    private static final String SKU_Item_17 = "wc3_item_17";
    private static final String SKU_Item_18 = "wc3_item_18";
    private static final String SKU_Item_19 = "wc3_item_19";
    private static final String SKU_Item_20 = "wc3_item_20";
    private static final String SKU_Item_21 = "wc3_item_21";
    private static final String SKU_Item_22 = "wc3_item_22";
    private static final String SKU_Item_23 = "wc3_item_23";
    private static final String SKU_Item_24 = "wc3_item_24";
    private static final String SKU_Item_25 = "wc3_item_25";
    private static final String SKU_Item_26 = "wc3_item_26";
    private static final String SKU_Item_27 = "wc3_item_27";
    private static final String SKU_Item_28 = "wc3_item_28";
    private static final String SKU_Item_29 = "wc3_item_29";
    private static final String SKU_Item_30 = "wc3_item_30";
    private static final String SKU_Item_31 = "wc3_item_31";
    private static final String SKU_Item_32 = "wc3_item_32";
    private static final String SKU_Item_33 = "wc3_item_33";
    private static final String SKU_Item_34 = "wc3_item_34";
    private static final String SKU_Item_35 = "wc3_item_35";
    private static final String SKU_Item_36 = "wc3_item_36";
    private static final String SKU_Item_37 = "wc3_item_37";
    private static final String SKU_Item_38 = "wc3_item_38";
    private static final String SKU_Item_39 = "wc3_item_39";
    private static final String SKU_Item_40 = "wc3_item_40";
    private static final String SKU_Item_41 = "wc3_item_41";
    private static final String SKU_Item_42 = "wc3_item_42";
    private static final String SKU_Item_43 = "wc3_item_43";
    private static final String SKU_Item_44 = "wc3_item_44";
    private static final String SKU_Item_45 = "wc3_item_45";
    private static final String SKU_Item_46 = "wc3_item_46";
    private static final String SKU_Item_47 = "wc3_item_47";
    private static final String SKU_Item_48 = "wc3_item_48";
    private static final String SKU_Item_49 = "wc3_item_49";

    //充值货币
    private static final String SKU_128medals  = "wc3_medals_128";
    private static final String SKU_385medals  = "wc3_medals_385";
    private static final String SKU_1200medals = "wc3_medals_1200";
    private static final String SKU_3600medals = "wc3_medals_3600";
    private static final String SKU_10000medals= "wc3_medals_10000";

    /**
     * Positional table: an item id is its index plus one, so ids run from 1 to 49. The three
     * General SKUs take 1 to 3, the five medal packs 4 to 8 and the pass 9, and each SKU_Item_N
     * sits at id N because the literal "null" fills slot 12. GetSku, GetId and querySkuDetails all
     * rely on this order, so inserting or removing an entry renumbers every later id the game
     * uses.
     */
    private static final List<String> LIST_OF_SKUS = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    //恢复
                    add(SKU_General_1);
                    add(SKU_General_2);
                    add(SKU_General_3);

                    add(SKU_128medals);
                    add(SKU_385medals);
                    add(SKU_1200medals);
                    add(SKU_3600medals);
                    add(SKU_10000medals);

                    add(SKU_Pass_Check);

                    add(SKU_Item_10);
                    add(SKU_Item_11);
                    add("null");
                    add(SKU_Item_13);
                    add(SKU_Item_14);
                    add(SKU_Item_15);
                    add(SKU_Item_16);
                    add(SKU_Item_17);
                    add(SKU_Item_18);
                    add(SKU_Item_19);
                    add(SKU_Item_20);
                    add(SKU_Item_21);
                    add(SKU_Item_22);
                    add(SKU_Item_23);
                    add(SKU_Item_24);
                    add(SKU_Item_25);
                    add(SKU_Item_26);
                    add(SKU_Item_27);
                    add(SKU_Item_28);
                    add(SKU_Item_29);
                    add(SKU_Item_30);
                    add(SKU_Item_31);
                    add(SKU_Item_32);
                    add(SKU_Item_33);
                    add(SKU_Item_34);
                    add(SKU_Item_35);
                    add(SKU_Item_36);
                    add(SKU_Item_37);
                    add(SKU_Item_38);
                    add(SKU_Item_39);
                    add(SKU_Item_40);
                    add(SKU_Item_41);
                    add(SKU_Item_42);
                    add(SKU_Item_43);
                    add(SKU_Item_44);
                    add(SKU_Item_45);
                    add(SKU_Item_46);
                    add(SKU_Item_47);
                    add(SKU_Item_48);
                    add(SKU_Item_49);
                }
            }
    );

    /**
     * SKUs that handlePurchase acknowledges instead of consuming; every SKU not listed here is
     * consumed.
     */
    private static final List<String> LIST_OF_NONEXPENDABLE_SKUS = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    //恢复
                    add(SKU_General_1);
                    add(SKU_General_2);
                    add(SKU_General_3);

                    //通票
                    add(SKU_Pass_Check);
                }
            }
    );

    /**
     * Item id of the latest pay call. Being static and overwritten by each pay, it makes cancel
     * and failure reports from onPurchasesUpdated name whichever item was requested last.
     */
    private static int m_productid = 0;
    private static final int RECONNECT_MAX_TIMES = 3;
    /**
     * Count of scheduled reconnects for the whole process, checked in
     * onBillingServiceDisconnected.
     */
    private static int reconnectTimes = 0;
    private static final long SKU_DETAILS_REQUERY_TIME = 4 * 60 * 60 * 1000L;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    /**
     * Upper bound for the doubling delay in retryBillingServiceConnectionWithExponentialBackoff.
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;

    /**
     * Result codes passed as the first argument of GooglePurchaseFinished.
     */
    private static final int PURCHASE_RESULT_SUCCESS = 0;
    private static final int PURCHASE_RESULT_FAILED  = 1;
    private static final int PURCHASE_RESULT_CANCEL  = -1;
    private static final int PURCHASE_RESULT_UNKNOWN = -2;

    /**
     * Captured once when the instance is constructed; every report to the game and the
     * launchBillingFlow call use this reference.
     */
    WC3Activity GameActivity = WC3Activity.GetGameActivity();

    /**
     * This event and purchases both receive the same list in processPurchases.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();

    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();

    private BillingClient billingClient;

    /**
     * Bound to the main looper, so delayed reconnect attempts run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Current reconnect delay. It doubles after each scheduled retry and returns to one second
     * when setup succeeds.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Only stores the Application; billingClient stays null until create runs.
     */
    public BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * Maps a 1-based id to its SKU, so 9 gives SKU_Pass_Check and 12 the literal "null". Zero or
     * negative ids return the empty string, and ids above 49 reach List.get and throw
     * IndexOutOfBoundsException.
     */
    public String GetSku(int itemid) {
        if (itemid > 0)
            return LIST_OF_SKUS.get(itemid - 1);
        return "";
    }

    /**
     * Inverse of GetSku by a linear scan over ids 1 to 49, returning the first match or -1 when
     * the SKU is absent. For example "wc3_medals_385" returns 5.
     */
    public int GetId(String sku) {
        int itemid = -1;
        for (int i=1; i<=LIST_OF_SKUS.size(); i++) {
            if (sku.equals(GetSku(i))) {
                itemid = i;
                break;
            }
        }
        return itemid;
    }

    /**
     * Singleton get instance
     */
    public static BillingClientLifecycle getInstance(Application app) {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock. Later calls ignore their app argument.
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null)
                    INSTANCE = new BillingClientLifecycle(app);
            }
        }
        return INSTANCE;
    }

    /**
     * These annotations take effect only once this object is added as an observer to a Lifecycle.
     * create must run before any method that uses billingClient.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Registers this object as the purchase listener and enables pending one-time purchases,
        // which processPurchases skips until they reach PURCHASED.
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // startConnection is asynchronous, and its result arrives in onBillingSetupFinished. Until
        // then the client is not ready, and queryPurchases only logs that state.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Ends the connection only when it is ready; a client that never connected is left as is.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient 只能使用一次.
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only a successful setup resets the delay. reconnectTimes is left untouched, so the retry
        // budget still shrinks.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // 尝试通过适当的退避策略重新连接.
        Log.d(TAG, "onBillingServiceDisconnected");
        // reconnectTimes is static and only ever incremented, never reset. With the check at <=
        // 3, retries run at counts 0, 1, 2 and 3, so a process gets four retries in all, even
        // across later successful connections.
        if (!billingClient.isReady() && reconnectTimes <= RECONNECT_MAX_TIMES) {
            Log.d(TAG, "BillingClient: Start connection...");
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    /**
     * Each call schedules one startConnection after the current delay and then doubles the delay.
     * With at most four retries the delays run 1 s, 2 s, 4 s and 8 s, far below the 15-minute cap.
     * A successful setup between disconnects drops the next delay back to 1 s.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        reconnectTimes++;
        // The lambda reads billingClient when it runs, not when it is posted.
        handler.postDelayed(() -> billingClient.startConnection(BillingClientLifecycle.this),
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
                RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * Receives the result of a billing flow and reports it to the game.
     *
     * @param billingResult response code result of launching the billing flow.
     * @param purchaseList  List of purchases made.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        Log.d(TAG, "onPurchasesUpdated: responseCode:" + billingResult.getResponseCode() + ",debugMessage:" + billingResult.getDebugMessage());

        // An OK result with a null list falls through to the failure branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
            // Each purchase already in PURCHASED state is reported to the game as a success.
            processPurchases(purchaseList);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //cancel
            GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_CANCEL, m_productid, "", "");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //恢复already owned
            GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_FAILED, m_productid, "", "");

            // After the failure report, owned purchases are re-queried, so each one in PURCHASED
            // state is then also reported as a success through processPurchases.
            queryPurchases();
        } else {
            //failed
            GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_FAILED, m_productid, "", "");
        }
    }

    /**
     * The counts only feed the debug log; nothing else reads them.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no);
    }

    // Fetch new SKU details
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");

        // Sends one product-details query per id, 49 in all, including one for the "null" slot.
        // Each response is handled on its own in the callback below.
        for(int i=1;i<=LIST_OF_SKUS.size();i++)
        {
            String sku = GetSku(i);

            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    // The response code is not examined; only a non-null details list matters.
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    if (productDetailsList != null) {
                        for (ProductDetails productDetails : productDetailsList) {
                            // The try wraps each product, so an exception for one product, such as
                            // a null one-time offer, is printed and the loop goes on.
                            try {
                                // Maps the returned product id back to the game's integer id. An
                                // unrecognized id gives -1.
                                int itemid = GetId(productDetails.getProductId());
                                //获取价格
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                String PriceStr = oneTimePurchaseOfferDetails.getFormattedPrice();
                                Log.d(TAG, "Item[" + itemid + "]:" + PriceStr);

                                // Hands the formatted price string to native code under the
                                // matching item id.
                                WC3Activity.nativeSetProductPrice(itemid, PriceStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Records the id for later reports, looks up product details for its SKU, and launches the
     * purchase flow from the details callback. The purchase outcome itself arrives afterwards
     * through onPurchasesUpdated.
     */
    public void pay(int itemid) {
        m_productid = itemid;
        String sku = GetSku(itemid);
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // If the details list is null or empty, nothing is launched and this method reports
        // nothing to the game.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                if (productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {
                        try {
                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                    );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // Launch the billing flow
                            BillingResult result = billingClient.launchBillingFlow(GameActivity, billingFlowParams);
                            int code = result.getResponseCode();
                            // OK only means the purchase screen was launched; success, cancel or
                            // failure comes later in onPurchasesUpdated.
                            if (code == BillingClient.BillingResponseCode.OK) {
                                Log.i(TAG, "成功启动google支付");
                            } else {
                                Log.i(TAG, "LaunchBillingFlow Fail,code=" + code);
                                // A launch failure is reported with the itemid captured by this
                                // call rather than with m_productid.
                                GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_FAILED, itemid, "", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * This billing library reports purchases through onPurchasesUpdated, never through activity
     * results, so none is handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Query Google Play Billing for existing in-app purchases and pass them to processPurchases.
     */
    public void queryPurchases() {
        // The not-ready state is only logged; the query is still issued.
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        Log.d(TAG, "queryPurchases: INAPP");

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Every response goes to processPurchases whatever its code, including a null
                // list.
                processPurchases(list);
            }
        });
    }

    /**
     * Report each purchase to the game and post the updated list.
     *
     * @param purchases List of purchases returned from the library.
     */
    private void processPurchases(List<Purchase> purchases) {
        // A null list skips reporting but still reaches the LiveData posts below.
        if (null != purchases) {
            Log.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
            for(Purchase purchase : purchases)
            {
                // Purchases not yet in PURCHASED state, such as pending ones, are not reported to
                // the game here.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "processPurchases: purchase not completed, state=" + purchase.getPurchaseState());
                    continue;
                }
                // Only the first product of each purchase is used. A SKU missing from LIST_OF_SKUS
                // yields id -1.
                int id = GetId(purchase.getProducts().get(0));
                String original = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                // The original JSON and signature go to the game along with the id.
                GameActivity.GooglePurchaseFinished(PURCHASE_RESULT_SUCCESS, id, original, signature);
            }
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        // isUnchangedPurchaseList always returns false, so this return is never taken and both
        // posts happen on every call.
        if (isUnchangedPurchaseList(purchases)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }
        purchaseUpdateEvent.postValue(purchases);
        // postValue may be called from any thread and delivers on the main thread. Posts made in
        // quick succession can collapse, so observers may see only the last list.
        this.purchases.postValue(purchases);
        if (null != purchases) {
            logAcknowledgementStatus(purchases);
        }
    }

    /**
     * Finishes owned purchases of the given id. It re-queries owned in-app purchases and keeps
     * those whose first product maps to itemid. Each one in PURCHASED state is acknowledged if
     * nonexpendable and consumed otherwise. Results are only logged, and the game is not told the
     * outcome.
     */
    public void handlePurchase(int itemid) {
        //首先判断itemid是否正确
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (null != list) {
                            Log.d(TAG, "processPurchases: " + list.size() + " purchase(s)");
                            for (Purchase purchase : list) {
                                List<String> products = purchase.getProducts();
                                // Matching uses the first product only, the same rule as
                                // processPurchases and IsNonexpendable.
                                if (GetId(products.get(0)) != itemid) continue;

                                if (null == purchase) return;

                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (IsNonexpendable(purchase)) {
                                        // Already acknowledged purchases are skipped, so repeated
                                        // calls for a pass or General SKU send no further
                                        // requests.
                                        if (!purchase.isAcknowledged()) {
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(purchase.getPurchaseToken())
                                                            .build();

                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                    int responseCode = billingResult.getResponseCode();
                                                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                                                        Log.d(TAG, "onAcknowledgePurchaseResponse");
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // Consuming removes ownership, so the same consumable SKU,
                                        // such as a medal pack, can be bought again.
                                        ConsumeParams consumeParams =
                                                ConsumeParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();

                                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                int responseCode = billingResult.getResponseCode();
                                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                                    Log.d(TAG, "onConsumeResponse");
                                                }
                                            }
                                        };

                                        // Consumption is requested whatever isAcknowledged reports
                                        // for the purchase.
                                        billingClient.consumeAsync(consumeParams, listener);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * True when the purchase's first product is one of the four SKUs in
     * LIST_OF_NONEXPENDABLE_SKUS, so "wc3_pass_check" gives true and "wc3_medals_128" gives false.
     */
    public boolean IsNonexpendable(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        for (int i = 1; i <= LIST_OF_NONEXPENDABLE_SKUS.size(); i++)
            if (productId.equals(LIST_OF_NONEXPENDABLE_SKUS.get(i - 1)))
                return true;
        return false;
    }

    /**
     * Always reports the purchase list as changed.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        return false;
    }
}
