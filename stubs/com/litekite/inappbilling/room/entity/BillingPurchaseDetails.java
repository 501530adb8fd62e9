// Stand-in for the in-app billing library: one purchase of a product (none exist unless a test adds one).
package com.litekite.inappbilling.room.entity;

public class BillingPurchaseDetails {

    public long purchaseTime;

    public BillingPurchaseDetails(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
