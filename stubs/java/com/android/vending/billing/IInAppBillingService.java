// Stand-in for Google Play's in-app billing interface (AIDL IInAppBillingService, API 3): the calls
// IabHelper makes. The service behind it is PlayStore.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /** The bound service, or null when no Play Store answered the binding. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder that does not implement the interface gives null here, where AIDL's
            // asInterface wraps it in a remote proxy.
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
