// Stand-in for the in-app billing library's store: lists the products and says that purchases are unavailable.
package com.litekite.inappbilling.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litekite.inappbilling.repo.BillingRepo;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;

public class StoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = column(this);
        for (BillingSkuRelatedPurchases product : BillingRepo.getSkuProductsAndPurchases()) {
            TextView item = new TextView(this);
            // Only titles are shown, with no price or buy button; the library's store offers
            // purchases through Google Play.
            item.setText(product.billingSkuDetails.title);
            item.setTextSize(18);
            layout.addView(item);
        }
        TextView note = new TextView(this);
        note.setText("Purchases are unavailable: this build has no connection to Google Play billing.");
        layout.addView(note);
        setContentView(layout);
    }

    static LinearLayout column(Context context) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }
}
