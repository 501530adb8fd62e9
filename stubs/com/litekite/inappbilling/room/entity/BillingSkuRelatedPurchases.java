// Stand-in for the in-app billing library: a product with the purchases made of it.
package com.litekite.inappbilling.room.entity;

import java.util.List;

public class BillingSkuRelatedPurchases {

    public BillingSkuDetails billingSkuDetails;
    public List<BillingPurchaseDetails> billingPurchaseDetails;

    public BillingSkuRelatedPurchases(BillingSkuDetails billingSkuDetails,
                                      List<BillingPurchaseDetails> billingPurchaseDetails) {
        this.billingSkuDetails = billingSkuDetails;
        this.billingPurchaseDetails = billingPurchaseDetails;
    }
}
