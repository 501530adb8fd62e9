// Stand-in for the in-app billing library's products view model: lists the products with their purchases (none unless a test adds one).
package com.litekite.inappbilling.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.litekite.inappbilling.repo.BillingRepo;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;

import java.util.List;

public class ProductsAndPurchasesVM extends AndroidViewModel implements LifecycleObserver {

    private final MutableLiveData<List<BillingSkuRelatedPurchases>> skuProductsAndPurchasesList;

    public ProductsAndPurchasesVM(Application application) {
        super(application);
        skuProductsAndPurchasesList = new MutableLiveData<>(BillingRepo.getSkuProductsAndPurchases());
    }

    public LiveData<List<BillingSkuRelatedPurchases>> getSkuProductsAndPurchasesList() {
        return skuProductsAndPurchasesList;
    }
}
