// Stand-in for the in-app billing library's store: products are listed, nothing can be bought; only a test may add a purchase.
package com.litekite.inappbilling.repo;

import android.content.Context;
import android.content.SharedPreferences;

import com.litekite.inappbilling.room.entity.BillingPurchaseDetails;
import com.litekite.inappbilling.room.entity.BillingSkuDetails;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingRepo {

    private static final String PREFS = "local_billing_purchases";

    private BillingRepo() {
    }

    /** The products the app names ("one_apple" is the one-day pass), then any a test bought. */
    public static List<BillingSkuRelatedPurchases> getSkuProductsAndPurchases(Context context) {
        Map<String, String> titles = new LinkedHashMap<>();
        titles.put("one_apple", "One-day pass (no ads)");
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String skuID : prefs.getAll().keySet()) {
            if (!titles.containsKey(skuID)) {
                titles.put(skuID, skuID);
            }
        }
        List<BillingSkuRelatedPurchases> list = new ArrayList<>();
        for (Map.Entry<String, String> sku : titles.entrySet()) {
            List<BillingPurchaseDetails> purchases = new ArrayList<>();
            for (String time : prefs.getString(sku.getKey(), "").split(",")) {
                if (!time.isEmpty()) {
                    purchases.add(new BillingPurchaseDetails(Long.parseLong(time)));
                }
            }
            list.add(new BillingSkuRelatedPurchases(new BillingSkuDetails(sku.getKey(), sku.getValue()), purchases));
        }
        return list;
    }

    /** For tests only: records a purchase of skuID made at purchaseTime. The app never calls this. */
    public static void addPurchaseForTest(Context context, String skuID, long purchaseTime) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String times = prefs.getString(skuID, "");
        prefs.edit().putString(skuID, times.isEmpty() ? "" + purchaseTime : times + "," + purchaseTime).apply();
    }
}
