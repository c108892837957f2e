/*
 * Runs in-app purchases through the Play billing helper and reports each consumed purchase to a
 * notify URL. init stores the activity, pay key and URL, builds the IabHelper and registers a
 * receiver for purchase-update broadcasts. Inventory queries end in mGotInventoryListener, which
 * consumes one owned purchase; mConsumeFinishedListener saves it in the local "GooglePlay" table
 * and calls sendPurchaseNotify. That method posts the fields and removes the stored row once the
 * server answers. On a non-200 status or an exception it restarts checkClientUnFinishedPurchase,
 * which replays the stored rows one per minute. All state lives in one lazily created instance,
 * and init must run before the other calls.
 */
package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class BillingService implements IabBroadcastReceiver.IabBroadcastListener {
  /**
   * Package name of the app, set in init; it is sent as appId with every notify and stored with
   * each consumed purchase.
   */
  private static String googleAppId = null;

  /**
   * Created on first use; getInstance is synchronized, so concurrent first calls still build only
   * one instance.
   */
  private static BillingService instance = null;
  private IabHelper mHelper = null;
  /**
   * Static, so it is not tied to one instance; it is registered in init and unregistered and
   * cleared in onDestroy.
   */
  private static IabBroadcastReceiver mBroadcastReceiver;
  /**
   * Each flag is both a worker thread's loop condition and its stop signal: setting it false asks
   * the running thread to leave its loop.
   */
  private boolean isCheckingClient = false;
  private boolean isCheckingIab = false;
  private Thread checkClientThread = null;
  private Thread checkIabThread = null;
  private Activity mActivity = null;
  private String mPayKey = null;
  private String currentSku = null;
  private String mNotifyUrl = null;
  private IabInventoryListener mIabInventoryListener = null;
  /**
   * Request code of the last egGooglePlay launch; -1 until the first launch. onActivityResult
   * treats a result as a purchase only when its code matches this one.
   */
  private int currentRequestCode = -1;

  /**
   * Called by the receiver when a purchase-update broadcast arrives. It re-queries inventory only
   * after init has run and helper setup has finished, so a broadcast before setup is dropped. If
   * an async query is already running, the call throws and is reported as an error code, not
   * retried.
   */
  @Override
  public void receivedBroadcast() {
    if (mActivity != null && mHelper != null && mGotInventoryListener != null) {
      if (mHelper.getSetupDone()) {
        AGSDebugUtil.logPrint("[BillingService][receivedBroadcast():start queryInventoryAsync]");
        try {
          mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
          e.printStackTrace();
          AGSDebugUtil.showErrorCode(mActivity, "BS033");
        }
      }
    }
  }

  /**
   * Private, so the only instance comes from getInstance.
   */
  private BillingService() {
  }

  public synchronized static BillingService getInstance() {
    if (instance == null) {
      instance = new BillingService();
    }
    return instance;
  }

  /**
   * Disposes the helper once its pending async work ends and unregisters the receiver through
   * mActivity, so mActivity must still be set while a receiver exists. Clearing both flags tells
   * any running check thread to leave its loop.
   */
  public void onDestroy() {
    if (mHelper != null) {
      mHelper.disposeWhenFinished();
      mHelper = null;
    }

    if (mBroadcastReceiver != null) {
      mActivity.unregisterReceiver(mBroadcastReceiver);
      mBroadcastReceiver = null;
    }

    isCheckingIab = false;
    isCheckingClient = false;
  }

  /**
   * A result is handled as a purchase only when the request code matches, the result code is
   * RESULT_CANCELED, and the intent carries status "success". Its extras are packed into the same
   * five fields the table and the notify use. Any other combination reports SubmitFailed to the
   * host callback.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == currentRequestCode && resultCode == Activity.RESULT_CANCELED && data != null
        && data.getStringExtra("status").equals("success")) {
      String orderId = data.getStringExtra("orderId");
      String signature = data.getStringExtra("signature");
      String json = data.getStringExtra("data");
      String purchaseTime = data.getStringExtra("purchaseTime");

      ContentValues values = new ContentValues();
      values.put("appId", googleAppId);
      values.put("orderId", orderId);
      values.put("signature", signature);
      values.put("data", json);
      values.put("purchaseTime", purchaseTime);

      // orderId is passed as the delete key, so a stored row with this order id is removed once
      // the server answers.
      BillingService.getInstance().sendPurchaseNotify(values, "orderId", orderId);
    } else {
      if (AGSHelper.onAGSDataSubmitCallback != null) {
        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
      }
    }
  }

  /**
   * Must run before any purchase or check, since those read the activity, pay key and notify URL
   * stored here. The helper is built with debug logging off and is not set up here; the IAB check
   * thread starts setup.
   */
  public void init(Activity activity, final String payKey, String notifyUrl) {
    AGSDebugUtil.logPrint("[BillingService][init():START]");
    this.mActivity = activity;
    this.mPayKey = payKey;
    this.mNotifyUrl = notifyUrl;
    googleAppId = activity.getPackageName();

    // initHelper reads mPayKey, so it must follow the assignment above.
    initHelper(mActivity, false);
    mBroadcastReceiver = new IabBroadcastReceiver(this);
    // Android action the Play Store broadcasts when the user's purchases change.
    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
    mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
    AGSDebugUtil.logPrint("[BillingService][init():register a new IabBroadcastReceiver]");
    AGSDebugUtil.logPrint("[BillingService][init():END]");
  }

  /**
   * Starts BillingActivity on a new thread with the sku, order id, app id, pay key and request
   * code as extras. The result comes back through the calling activity's onActivityResult under
   * the same requestCode.
   */
  public void egGooglePlay(final Activity activity, final String sku,
                           final String orderId, final int requestCode) {
    new Thread() {
      @Override
      public void run() {
        // Stored before the launch so that onActivityResult can recognize the matching result.
        currentRequestCode = requestCode;

        Intent intent = new Intent();
        intent.setClass(activity, BillingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("sku", sku);
        bundle.putString("orderId", orderId);
        bundle.putString("appId", googleAppId);
        bundle.putString("payKey", mPayKey);
        bundle.putInt("requestCode", requestCode);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
      }
    }.start();
  }

  /**
   * If a check is flagged as running, clears the flag and polls once a second until that thread
   * dies, blocking the caller meanwhile. It then starts a fresh thread.
   */
  public void checkIabUnFinishedPurchase() {
    AGSDebugUtil.logPrint("[BillingService][checkIabUnFinishedPurchase():START]");
    if (isCheckingIab) {
      while (checkIabThread != null && checkIabThread.isAlive()) {
        try {
          AGSDebugUtil.logPrint("[BillingService][checkIabUnFinishedPurchase():checkIabThread is running]");
          // Clearing the flag inside the wait is the stop signal the old thread's loop checks.
          isCheckingIab = false;
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          AGSDebugUtil.logPrint("e = " + e.getMessage());
          AGSDebugUtil.showErrorCode(mActivity, "BS011");
        }
      }

      AGSDebugUtil.logPrint("[BillingService][checkIabUnFinishedPurchase():checkIabThread is stop]");
      checkIabThread = null;
    }

    checkIabThread = new Thread(new Runnable() {
      public void run() {
        // Looper.prepare gives this thread a message queue; Looper.loop at the end runs that queue
        // and blocks until the looper quits.
        Looper.prepare();
        AGSDebugUtil.logPrint("[BillingService][checkIabThread - run():START]");
        isCheckingIab = true;
        
        // The flag is cleared at the end of the body, so the body runs at most once per thread.
        while (isCheckingIab) {
          // If the helper exists but is not set up, setup starts here and the query runs from the
          // setup callback only if setup succeeds. If the helper is null (before init or after
          // onDestroy), nothing is queried.
          if (getIabHelper() == null || !getIabHelper().getSetupDone()) {
            if (getIabHelper() != null) {
              getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                  if (!result.isSuccess()) {
                    AGSDebugUtil.showErrorCode(mActivity, "BS013");
                  } else {
                    try {
                      getIabHelper().queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                      e.printStackTrace();
                      AGSDebugUtil.showErrorCode(mActivity, "BS014");
                    }
                  }
                }
              });
            }
          } else {
            try {
              getIabHelper().queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
              e.printStackTrace();
              AGSDebugUtil.showErrorCode(mActivity, "BS012");
            }
          }
          isCheckingIab = false;
        }

        AGSDebugUtil.logPrint("[BillingService][checkIabThread - run():END]");
        Looper.loop();
      }
    });
    checkIabThread.start();
    AGSDebugUtil.logPrint("[BillingService][checkIabUnFinishedPurchase():END]");
  }

  /**
   * Uses the same stop-and-wait step as the IAB check, then starts a thread that replays every
   * stored purchase to the notify URL.
   */
  public void checkClientUnFinishedPurchase() {
    AGSDebugUtil.logPrint("[BillingService][checkClientUnFinishedPurchase():START]");
    if (isCheckingClient) {
      while (checkClientThread != null && checkClientThread.isAlive()) {
        try {
          AGSDebugUtil.logPrint("[BillingService][checkClientUnFinishedPurchase():CHECK THREAD IS RUNNING]");
          isCheckingClient = false;
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          AGSDebugUtil.logPrint("e = " + e.getMessage());
          AGSDebugUtil.showErrorCode(mActivity, "BS021");
        }
      }

      AGSDebugUtil.logPrint("[BillingService][checkClientUnFinishedPurchase():CHECK THREAD IS STOP]");
      checkClientThread = null;
    }

    checkClientThread = new Thread(new Runnable() {
      public void run() {
        AGSDebugUtil.logPrint("[CheckClientThread][run():START]");
        isCheckingClient = true;
        
        // Rows are inserted in onConsumeFinished and deleted by sendPurchaseNotify once the server
        // answers. The rows read here are purchases still awaiting that answer.
        IabDBManager dbManager = new IabDBManager(mActivity);
        Cursor cursor = dbManager.tableSelectAll("GooglePlay");
        if (cursor != null && cursor.moveToFirst()) {
          int total = cursor.getCount();
          AGSDebugUtil.logPrint("[CheckClientThread][run():total = " + total + "]");
          int i = 0;
          // Ends when the rows run out or the flag is cleared by a new check call or onDestroy.
          // For example, with 3 rows it sends three notifies 60 s apart and exits after the third
          // sleep, about 180 s in.
          while (isCheckingClient && !cursor.isAfterLast()) {
            String data = cursor.getString(cursor.getColumnIndex("data"));
            String appId = cursor.getString(cursor.getColumnIndex("appId"));
            String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
            String signature = cursor.getString(cursor.getColumnIndex("signature"));
            String purchaseTime = cursor.getString(cursor.getColumnIndex("purchaseTime"));

            AGSDebugUtil.logPrint("[CheckClientThread][run():PREPARE NOTIFY START][" + i + "]");
            ContentValues values = new ContentValues();
            values.put("appId", appId);
            values.put("orderId", orderId);
            values.put("signature", signature);
            values.put("data", data);
            values.put("purchaseTime", purchaseTime);

            // The notify runs on its own thread, so this loop does not wait for it. A failed
            // notify calls checkClientUnFinishedPurchase, which stops this thread and replays
            // again from the first row.
            sendPurchaseNotify(values, "orderId", orderId);
            AGSDebugUtil.logPrint("[CheckClientThread][run():PREPARE NOTIFY END][" + i + "]");
            try {
              // One-minute pause between rows; an interrupt ends the loop after the current row.
              Thread.sleep(60000);
            } catch (InterruptedException e) {
              isCheckingClient = false;
              e.printStackTrace();
              AGSDebugUtil.logPrint("[CheckClientThread][run():ERROR]");
              AGSDebugUtil.showErrorCode(mActivity, "BS022");
            }
            cursor.moveToNext();
            i++;
          }
        }

        if (cursor != null) {
          cursor.close();
        }

        // Cleared so the next checkClientUnFinishedPurchase call starts at once without waiting.
        isCheckingClient = false;
        AGSDebugUtil.logPrint("[CheckClientThread][run():END]");
      }
    });
    checkClientThread.start();
    AGSDebugUtil.logPrint("[BillingService][checkClientUnFinishedPurchase():END]");
  }

  /**
   * Posts the five fields as a form-encoded body to mNotifyUrl on a background thread. dbCondition
   * and dbDeleteValue name the column and value of the table row to delete after a reply. A null
   * or empty URL returns at once, so the row stays stored.
   */
  public void sendPurchaseNotify(final ContentValues values, final String dbCondition, final String dbDeleteValue) {
    new Thread() {
      @Override
      public void run() {
        if (mNotifyUrl == null || mNotifyUrl.length() <= 0) {
          return;
        }
        
        PrintWriter out = null;
        HttpURLConnection connect = null;
        BufferedReader in = null;
        StringBuffer responseResult = new StringBuffer();
        String paramString = getUrlParamString(values);
        AGSDebugUtil.logPrint("[sendPurchaseNotify():paramString = " + paramString + "]");
        Log.e("libsnsgame", "url = " + mNotifyUrl +"?" + paramString);
        
        try {
          URL url = new URL(mNotifyUrl);
          connect = (HttpURLConnection) url.openConnection();
          // POST method
          connect.setDoOutput(true);
          connect.setDoInput(true);
          connect.setRequestMethod("POST");

          out = new PrintWriter(connect.getOutputStream());
          out.print(paramString);
          out.flush();
          int code = connect.getResponseCode();
          AGSDebugUtil.logPrint("[sendPurchaseNotify():responseCode = " + code + "]");
          // A non-200 status reports SubmitAgain, keeps the row and restarts the replay of all
          // stored rows.
          if (code != HttpURLConnection.HTTP_OK) {
            if (AGSHelper.onAGSDataSubmitCallback != null) {
              AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
            }
            checkClientUnFinishedPurchase();
            return;
          }

          // get the response result
          in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
          String line;
          while ((line = in.readLine()) != null) {
            responseResult.append(line);
          }
          
          AGSDebugUtil.logPrint("[sendPurchaseNotify():responseResult = " + responseResult + "]");
          // A body of exactly "success" deletes the row and passes the sent values back with
          // SubmitSuccess.
          if (responseResult.toString().equals("success")) {
            if (mActivity != null && dbCondition != null && dbDeleteValue != null) {
              IabDBManager dbManager = new IabDBManager(mActivity);
              dbManager.tableDelete("GooglePlay", dbCondition + "=?", new String[]{dbDeleteValue});
            }

            if (AGSHelper.onAGSDataSubmitCallback != null) {
              AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
            }
          } else {
            // For any other body, if the text occurs inside the purchase JSON it counts as a
            // confirmation: the row is deleted and SubmitSuccess reported. This needs mActivity
            // and both delete keys; without them SubmitFailed is reported and nothing is deleted.
            if (values.getAsString("data").contains(responseResult.toString())) {
              if (mActivity != null && dbCondition != null && dbDeleteValue != null) {
                IabDBManager dbManager = new IabDBManager(mActivity);
                dbManager.tableDelete("GooglePlay", dbCondition + "=?", new String[]{dbDeleteValue});

                if (AGSHelper.onAGSDataSubmitCallback != null) {
                  AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
                }
              } else {
                if (AGSHelper.onAGSDataSubmitCallback != null) {
                  AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                }
              }
            } else {
              // A body not found in the JSON still deletes the row, so the purchase will not be
              // replayed, but SubmitFailed is reported.
              if (mActivity != null && dbCondition != null && dbDeleteValue != null) {
                IabDBManager dbManager = new IabDBManager(mActivity);
                dbManager.tableDelete("GooglePlay", dbCondition + "=?", new String[]{dbDeleteValue});
              }

              if (AGSHelper.onAGSDataSubmitCallback != null) {
                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
              }
            }
          }
        } catch (Exception e) {
          // Any exception (bad URL, network failure, missing field) is handled like a non-200
          // reply: SubmitAgain is reported and the replay restarts, with the row kept.
          AGSDebugUtil.logErrorPrint("[sendPurchaseNotify():e = " + e.getMessage() + "]");
          if (AGSHelper.onAGSDataSubmitCallback != null) {
            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
          }
          checkClientUnFinishedPurchase();
        } finally {
          // disconnect HttpUrlConnection
          if (connect != null) {
            // The finally block runs on every path, including the early return for a non-200
            // status, so the connection and both streams are always released.
            connect.disconnect();
          }
          try {
            if (out != null) {
              out.close();
            }
            if (in != null) {
              in.close();
            }
          } catch (IOException ex) {
            AGSDebugUtil.logErrorPrint("[sendPurchaseNotify():ex = " + ex.getMessage() + "]");
          }
        }
      }
    }.start();

  }

  public IabHelper getIabHelper() {
    return mHelper;
  }

  /**
   * Only the first listener is kept; later calls are ignored while one is set.
   */
  public void setOnIabInventoryListener(IabInventoryListener listener) {
    if (mIabInventoryListener == null) {
      mIabInventoryListener = listener;
    }
  }

  /**
   * Handles inventory results from both the broadcast and the IAB check thread. On failure it
   * passes the result to the listener and shows an error. On success it walks the owned SKUs,
   * consumes the first one that has a purchase, notifies the listener and returns. So one query
   * consumes at most one purchase: with owned [a, b], only a is consumed and b stays owned until a
   * later query.
   */
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():START]");
      if (result.isFailure()) {
        if (mIabInventoryListener != null) {
          mIabInventoryListener.onFinished(inventory, result);
        }
        AGSDebugUtil.showErrorCode(mActivity, "BS001");
        AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():END]");
        return;
      } else {
        List<String> skus = inventory.getAllOwnedSkus();
        if (skus != null && skus.size() > 0) {
          try {
            for (int i = 0; i < skus.size(); i++) {
              // currentSku keeps the last SKU examined, even after the loop ends.
              currentSku = skus.get(i);
              Purchase purchase = inventory.getPurchase(currentSku);
              if (purchase != null && verifyDeveloperPayload(purchase)) {
                AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():currentSku = " + currentSku + "]");
                getIabHelper().consumeAsync(inventory.getPurchase(currentSku), mConsumeFinishedListener);
                if (mIabInventoryListener != null) {
                  mIabInventoryListener.onFinished(inventory, result);
                }
                AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():END]");
                return;
              }
            }
          } catch (Exception e) {
            // After an exception the error is shown, and the listener still receives the inventory
            // below.
            AGSDebugUtil.showErrorCode(mActivity, "BS002");
            AGSDebugUtil.logErrorPrint("[BillingService][onQueryInventoryFinished():e = " + e.getMessage() + "]");
          }
        }

        if (mIabInventoryListener != null) {
          mIabInventoryListener.onFinished(inventory, result);
        }
        AGSDebugUtil.logPrint("[BillingService][onQueryInventoryFinished():END]");
      }
    }
  };

  private boolean verifyDeveloperPayload(Purchase p) {
    AGSDebugUtil.logPrint("[BillingService][verifyDeveloperPayload():START]");
    boolean isOK = true;
    AGSDebugUtil.logPrint("[BillingService][verifyDeveloperPayload():isOK = " + isOK + "]");
    AGSDebugUtil.logPrint("[BillingService][verifyDeveloperPayload():END]");
    return isOK;
  }

  /**
   * A null purchase, a state other than 0, or a failed result each shows its own error code and
   * stops. On success the purchase, with its developer payload as extra_1, is written to the table
   * before the notify. If the notify never gets an answer, the row is left for
   * checkClientUnFinishedPurchase.
   */
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():START]");
      // Consumption time on this device in milliseconds, not the store's purchase time; it is what
      // the server receives as purchaseTime.
      String purchaseTime = System.currentTimeMillis() + "";
      AGSDebugUtil.logPrint("purchaseTime = " + purchaseTime);
      if (purchase == null) {
        AGSDebugUtil.showErrorCode(mActivity, "BS003");
        return;
      } else if (purchase.getPurchaseState() != 0) {
        AGSDebugUtil.showErrorCode(mActivity, "BS004");
        return;
      } else if (result.isSuccess()) {
        try {
          String signature = purchase.getSignature();
          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():signature = " + signature + "]");
          String data = purchase.getOriginalJson();
          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():data = " + data + "]");

          String orderId = purchase.getOrderId();
          String extra = purchase.getDeveloperPayload();

          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():orderId = " + orderId + "]");

          ContentValues values = new ContentValues();
          values.put("appId", googleAppId);
          values.put("orderId", orderId);
          values.put("signature", signature);
          values.put("data", data);
          values.put("purchaseTime", purchaseTime);
          values.put("extra_1", extra);

          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():REPLACE DATA START]");
          IabDBManager dbManager = new IabDBManager(mActivity);
          // Stored before the network call so the purchase is kept even if the notify fails.
          dbManager.tableReplace("GooglePlay", null, values);
          dbManager.closeDB();
          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():REPLACE DATA END]");

          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():PREPARE NOTIFY START]");
          sendPurchaseNotify(values, "orderId", orderId);
          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():PREPARE NOTIFY END]");

          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():END]");
        } catch (Exception e) {
          AGSDebugUtil.logPrint("[BillingService][onConsumeFinished():REPLACE DATA ERROR]");
          AGSDebugUtil.showErrorCode(mActivity, "BS005");
          AGSDebugUtil.logErrorPrint("e = " + e.getMessage());
        }
      } else {
        AGSDebugUtil.showErrorCode(mActivity, "BS006");
        return;
      }
    }
  };

  /**
   * Builds "appId=…&orderId=…&signature=…&data=…&purchaseTime=…" with each value URL-encoded as
   * UTF-8; extra_1 is not sent. For example, appId "a b" becomes "appId=a+b&". A missing key
   * throws, which is caught, so the string returned is cut off at that field.
   */
  private String getUrlParamString(ContentValues values) {
    StringBuffer paramString = new StringBuffer();
    if (values != null && values.size() > 0) {
      try {
        String appId = values.get("appId").toString();
        paramString.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");
        String orderId = values.get("orderId").toString();
        paramString.append("orderId=" + URLEncoder.encode(orderId, "utf-8") + "&");
        String signature = values.get("signature").toString();
        paramString.append("signature=" + URLEncoder.encode(signature, "utf-8") + "&");
        String data = values.get("data").toString();
        System.out.println("BillingService data = " + data);
        paramString.append("data=" + URLEncoder.encode(data, "utf-8") + "&");
        String purchaseTime = values.get("purchaseTime").toString();
        paramString.append("purchaseTime=" + URLEncoder.encode(purchaseTime, "utf-8"));
      } catch (Exception e) {
        e.printStackTrace();
        AGSDebugUtil.showErrorCode(mActivity, "BS032");
      }
    }

    return paramString.toString();
  }

  /**
   * The log flag sets the helper's debug logging; init passes false.
   */
  private void initHelper(Activity activity, boolean log) {
    AGSDebugUtil.logPrint("[BillService][initHelper():START]");
    mHelper = new IabHelper(activity, mPayKey);
    mHelper.enableDebugLogging(log);
    AGSDebugUtil.logPrint("[BillService][initHelper():END]");
  }
}
