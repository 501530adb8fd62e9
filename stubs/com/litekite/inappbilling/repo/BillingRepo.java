// Stand-in for the in-app billing library's store: products are listed, nothing can be bought; only a test may add a purchase (kept in memory, nothing is stored).
package com.litekite.inappbilling.repo;


import com.litekite.inappbilling.room.entity.BillingPurchaseDetails;
import com.litekite.inappbilling.room.entity.BillingSkuDetails;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingRepo {

    /** Purchase times by product, filled only by addPurchaseForTest. */
    private static final Map<String, List<Long>> purchases = new LinkedHashMap<>();

    private BillingRepo() {
    }

    /** The products the app names ("one_apple" is the one-day pass), then any a test bought. */
    public static List<BillingSkuRelatedPurchases> getSkuProductsAndPurchases() {
        Map<String, String> titles = new LinkedHashMap<>();
        titles.put("one_apple", "One-day pass (no ads)");
        for (String skuID : purchases.keySet()) {
            if (!titles.containsKey(skuID)) {
                titles.put(skuID, skuID);
            }
        }
        List<BillingSkuRelatedPurchases> list = new ArrayList<>();
        for (Map.Entry<String, String> sku : titles.entrySet()) {
            List<BillingPurchaseDetails> details = new ArrayList<>();
            for (long time : purchases.getOrDefault(sku.getKey(), new ArrayList<>())) {
                details.add(new BillingPurchaseDetails(time));
            }
            list.add(new BillingSkuRelatedPurchases(new BillingSkuDetails(sku.getKey(), sku.getValue()), details));
        }
        return list;
    }

    /** For tests only: records a purchase of skuID made at purchaseTime. The app never calls this. */
    public static void addPurchaseForTest(String skuID, long purchaseTime) {
        purchases.computeIfAbsent(skuID, k -> new ArrayList<>()).add(purchaseTime);
    }
}
