package com.litekite.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.litekite.inappbilling.repo.BillingRepo;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.litekite.inappbilling.util.DateTimeUtil;
import com.litekite.inappbilling.viewmodel.ProductsAndPurchasesVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingStandInTest {

    @Test
    public void productsAreListedUnpaidUntilATestAddsAPurchase() {
        Application app = RuntimeEnvironment.getApplication();
        List<BillingSkuRelatedPurchases> list = new ProductsAndPurchasesVM(app).getSkuProductsAndPurchasesList().getValue();
        assertEquals("one_apple", list.get(0).billingSkuDetails.skuID);
        assertTrue(list.get(0).billingPurchaseDetails.isEmpty());

        BillingRepo.addPurchaseForTest(app, "one_apple", 1234L);
        list = new ProductsAndPurchasesVM(app).getSkuProductsAndPurchasesList().getValue();
        assertEquals(1234L, list.get(0).billingPurchaseDetails.get(0).purchaseTime);
    }

    @Test
    public void aOneDayPassExpiresOneDayAfterItsPurchase() {
        long hour = 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        assertFalse(DateTimeUtil.isDateTimePast(now - 23 * hour + DateTimeUtil.ONE_DAY_IN_MILLIS));
        assertTrue(DateTimeUtil.isDateTimePast(now - 25 * hour + DateTimeUtil.ONE_DAY_IN_MILLIS));
        assertTrue(DateTimeUtil.isDateTimePast(now - 31 * 24 * hour + DateTimeUtil.THIRTY_DAYS_IN_MILLIS));
    }
}
