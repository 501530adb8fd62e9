// Stand-in for the in-app billing library: a product on sale.
package com.litekite.inappbilling.room.entity;

public class BillingSkuDetails {

    public String skuID;
    public String title;

    public BillingSkuDetails(String skuID, String title) {
        this.skuID = skuID;
        this.title = title;
    }
}
