// Stand-in for the in-app billing library's billing connection: there is no Play billing service, so it connects to nothing.
package com.litekite.inappbilling.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;

public class BillingVM extends AndroidViewModel implements LifecycleObserver {

    public BillingVM(Application application) {
        super(application);
    }
}
