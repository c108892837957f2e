/*
 * Setup comes first: startSetup binds the billing service and asks whether version 3 in-app
 * billing works, and mSetupDone and mService record the outcome. After that, each purchase,
 * consume or inventory query claims the single async slot with flagStartAsync and frees it with
 * flagEndAsync, so only one runs at a time. A purchase ends only when the activity passes its
 * result to handleActivityResult. Consume and query run on a new thread and post the listener call
 * to the main looper.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.norlavex.socialization.utils.AGSDebugUtil;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3): binds the Play Store's billing service, buys, consumes and
 * lists in-app items; the purchase data and its signature go on to the pay server.
 * Listeners are called on the main thread.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 come from the billing service; the negative ones are the helper's own
	 * failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	private static final String ITEM_TYPE_INAPP = "inapp";

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	private final Context mContext;
	/**
	 * Bound to the main looper, so listener calls made from worker threads run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	/**
	 * Set and cleared only by the synchronized flag methods; true from a successful flagStartAsync
	 * until the matching flagEndAsync.
	 */
	private boolean mAsyncInProgress = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the purchase waiting for handleActivityResult; the listener is
	 * cleared once that result is handled.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Binding is done on the application context, not on the caller's activity.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean getSetupDone() {
		return mSetupDone;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Already set up: answers at once, on the calling thread, without binding again.
		if (mSetupDone) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after disposeWhenFinished is ignored.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					// Any failure of the check counts as -1001, so setup stays undone.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// With mService null, later flagStartAsync calls throw IllegalStateException.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Binding refused: the listener hears code 3 at once.
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void disposeWhenFinished() {
		mSetupDone = false;
		mDisposed = true;
		if (mServiceConn != null) {
			// Unbinding only while a connection is held keeps a second dispose from unbinding
			// twice.
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
	}

	/**
	 * Asks the Play Store for the purchase screen; its result comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		// Throws before the try, so a busy or unbound helper never reaches the listener.
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// The slot is freed before the listener runs, so the listener can start another
				// operation.
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once the buy intent is ready; the async slot stays taken until
			// handleActivityResult.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			flagEndAsync();
			logDebug("launchPurchaseFlow():" + e);
			// Any exception, including a missing bundle or intent, is reported as -1004.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the caller handle results meant for other requests.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		flagEndAsync();
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A missing RESPONSE_CODE counts as success; no data at all counts as -1002.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// For example, when the user backs out, resultCode RESULT_CANCELED with RESPONSE_CODE
			// 0 is reported as code 1, because 0 would read as success.
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? 1 : response, "Purchase not completed."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
		} catch (Exception e) {
			// A Purchase that cannot be built from the data is reported as -1002.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				// Freed before posting, so the listener may start the next operation right away.
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Data and signature lists are paired by index; a non-OK response adds
					// nothing.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < dataList.size(); i++) {
						inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
					}
				} catch (Exception e) {
					// Any exception, such as a missing list, turns the result into -1001;
					// purchases added before it stay in the inventory the listener gets.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Inventory refresh");
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// Checked before the service, so a busy helper throws IabAsyncInProgressException even
		// when unbound.
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation is in progress.");
		}
		if (mService == null) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
		mAsyncInProgress = true;
	}

	private synchronized void flagEndAsync() {
		mAsyncInProgress = false;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			AGSDebugUtil.logPrint("[IabHelper]" + msg);
		}
	}
}
