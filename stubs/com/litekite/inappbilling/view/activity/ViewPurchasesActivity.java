// Stand-in for the in-app billing library's purchases screen: lists the purchases made (none unless a test added one).
package com.litekite.inappbilling.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litekite.inappbilling.repo.BillingRepo;
import com.litekite.inappbilling.room.entity.BillingPurchaseDetails;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.litekite.inappbilling.util.DateTimeUtil;

public class ViewPurchasesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = StoreActivity.column(this);
        StringBuilder text = new StringBuilder();
        for (BillingSkuRelatedPurchases product : BillingRepo.getSkuProductsAndPurchases()) {
            for (BillingPurchaseDetails purchase : product.billingPurchaseDetails) {
                text.append(product.billingSkuDetails.title).append(": ")
                        .append(DateTimeUtil.getDateTime(purchase.purchaseTime)).append('\n');
            }
        }
        TextView purchases = new TextView(this);
        purchases.setText(text.length() > 0 ? text : "No purchases");
        layout.addView(purchases);
        setContentView(layout);
    }
}
