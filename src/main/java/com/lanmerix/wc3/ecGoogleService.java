package com.lanmerix.wc3;

import com.lanmerix.Billing.BillingClientLifecycle;

/**
 * The activity's entry to Google Play billing: buying, restoring and prices, through
 * BillingClientLifecycle.
 */
public class ecGoogleService {

    private WC3Activity mActivity;
    private BillingClientLifecycle mBillingClientLifecycle;

    ecGoogleService(WC3Activity activity) {
        mActivity = activity;
    }

    /**
     * Creates the billing client and starts its connection. The activity is no LifecycleOwner, so
     * the lifecycle calls are made directly.
     */
    public void GoogleService() {
        mBillingClientLifecycle = BillingClientLifecycle.getInstance(mActivity.getApplication());
        mBillingClientLifecycle.create();
    }

    public void GetProductPrice() {
        mBillingClientLifecycle.querySkuDetails();
    }

    public void queryInventory() {
        mBillingClientLifecycle.queryPurchases();
    }

    /**
     * The item type is not needed: every product is bought as an in-app product.
     */
    public void GooglePurchaseTask(int itemType, String sku) {
        mBillingClientLifecycle.pay(mBillingClientLifecycle.GetId(sku));
    }

    public void onDestroy() {
        mBillingClientLifecycle.destroy();
    }

    /**
     * Null until GoogleService has run.
     */
    public BillingClientLifecycle getIabHelper() {
        return mBillingClientLifecycle;
    }
}
