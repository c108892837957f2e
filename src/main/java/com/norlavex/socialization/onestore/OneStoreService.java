/*
 * Runs in-app purchases through IapPlugin and reports each successful purchase to a notify URL,
 * keeping a local database row until that URL answers with HTTP 200. pay() sends the payment
 * request, and on a "0000" result it builds a record of txid, receipt, time, orderId, appId and
 * the sandbox flag. It passes that record to sendOrderNotify(), which writes it to the "OneStore"
 * table and then POSTs it on a new thread. checkHistoryPurchase() asks the plugin for the purchase
 * history of historyOrderId and sends any receipt it finds down the same path, while
 * checkUnFinishedPurchase() resends stored rows one per minute. Outcomes reach
 * AGSHelper.onAGSDataSubmitCallback as AGSOperationCode ordinals, and init() must run first so the
 * app id and notify URL are set.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSFileUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.ProcessType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OneStoreService
{
    /**
     * Created lazily by getInstance(); the private constructor means this is the only instance, so
     * iapPlugin, the threads and isChecking are shared by every caller.
     */
    private static OneStoreService instance;

    /**
     * Passed to every plugin request and copied into each record's appId; null until init() runs.
     */
    private String oneStoreAppId;
    /**
     * Base of the notify request; when null or empty, sendOrderNotify() only stores the row and
     * sends nothing.
     */
    private String oneStoreNotifyUrl;

    /**
     * True while a resend pass walks the stored rows. The pass loop stops as soon as this is
     * false, which is how checkUnFinishedPurchase() halts a running pass.
     */
    private boolean isChecking = false;
    /**
     * Replaced on every pay() and history check with the plugin for the chosen mode, so it holds
     * whichever mode was requested last.
     */
    private IapPlugin iapPlugin = null;
    /**
     * Thread of the current resend pass; checkUnFinishedPurchase() waits for it to end before it
     * starts a new one.
     */
    private Thread checkThread = null;
    private Thread checkHistoryPurchaseThread = null;
    /**
     * Order id queried by checkHistoryPurchase() and written into the records it builds; when
     * empty, that method returns without doing anything.
     */
    private String historyOrderId = "F6EC85B11E782AA77A8980666A5489";

    private OneStoreService()
    {

    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create their own
     * instance.
     */
    public synchronized static OneStoreService getInstance()
    {
        if (instance == null)
        {
            instance = new OneStoreService();
        }
        return instance;
    }

    /**
     * Only stores the two values and does not check them; call it before pay() or either check
     * method.
     */
    public void init(String oneStoreAppId, String oneStoreNotifyUrl)
    {
        this.oneStoreAppId = oneStoreAppId;
        this.oneStoreNotifyUrl = oneStoreNotifyUrl;
    }

    /**
     * The sandbox flag picks the "development" or "release" plugin and is also stored in the
     * record as the sandbox field. Results arrive later through the plugin callback, not through a
     * return value.
     */
    public void pay(final Context context, final String orderId, String productId, final boolean isUseSandBoxMode)
    {
        if (isUseSandBoxMode)
        {
            iapPlugin = IapPlugin.getPlugin(context,
                    "development");
        }
        else
        {
            iapPlugin = IapPlugin.getPlugin(context, "release");
        }

        // Written to shared preferences before the request is sent, so it is stored whatever the
        // callback later reports.
        AGSFileUtil.saveSPData(context, "onestore_order_id", orderId);
        // The callback reports SubmitFailed on a plugin error, empty content or unparsable JSON,
        // and SubmitCancel on any code other than "0000". On success it reports SubmitStart and
        // hands the record to sendOrderNotify().
        Bundle b = iapPlugin.sendPaymentRequest(oneStoreAppId, productId, "", orderId, "", new IapPlugin.RequestCallback()
        {
            @Override
            public void onError(String reqid, String errcode, String errmsg)
            {
                AGSDebugUtil.logPrint("pay():reqid = " + reqid);
                AGSDebugUtil.logPrint("pay():errcode = " + errcode);
                AGSDebugUtil.logPrint("pay():errmsg = " + errmsg);

                if (AGSHelper.onAGSDataSubmitCallback != null)
                {
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                            AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                }
            }

            @Override
            public void onResponse(IapResponse data)
            {
                if (data != null && data.getContentLength() > 0)
                {
                    // A null result from the converter means the content could not be parsed; this
                    // is reported as SubmitFailed and nothing is stored.
                    Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

                    if (response == null)
                    {
                        if (AGSHelper.onAGSDataSubmitCallback != null)
                        {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                    AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                        }

                        AGSDebugUtil.logPrint("onResponse():response = null");
                        return;
                    }

                    // Only "0000" counts as success; any other code reports SubmitCancel and
                    // builds no record.
                    if (!response.result.code.equals("0000"))
                    {
                        if (AGSHelper.onAGSDataSubmitCallback != null)
                        {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                    AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
                        }

                        AGSDebugUtil.logPrint("onResponse():response code != 0000");
                    }
                    else
                    {
                        if (AGSHelper.onAGSDataSubmitCallback != null)
                        {
                            // SubmitStart marks only a successful purchase; the final
                            // SubmitSuccess, SubmitFailed or SubmitAgain comes later from the
                            // thread in sendOrderNotify().
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                    AGSGlobal.AGSOperationCode.SubmitStart.ordinal(), null);
                        }

                        String receipt = response.result.receipt;

                        AGSDebugUtil.logPrint("onResponse():receipt = " + receipt);

                        String txid = response.result.txid;

                        AGSDebugUtil.logPrint("onResponse():txid = " + txid);

                        // Local time in epoch milliseconds at the moment the response arrived,
                        // kept as a string like the other columns.
                        String time = Long.toString(System.currentTimeMillis());

                        ContentValues contentValues = new ContentValues();

                        contentValues.put("txid", txid);
                        contentValues.put("receipt", receipt);
                        contentValues.put("time", time);
                        contentValues.put("orderId", orderId);
                        contentValues.put("appId", oneStoreAppId);
                        // Stored as the string "true" or "false" because both the table column and
                        // the query parameter are text.
                        contentValues.put("sandbox", ""+isUseSandBoxMode);

                        // Using txid as the key lets the notify thread delete exactly this row
                        // once the server answers.
                        sendOrderNotify(context, contentValues, "txid", txid);
                    }
                }
                else
                {
                    if (AGSHelper.onAGSDataSubmitCallback != null)
                    {
                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
                    }

                    AGSDebugUtil.logPrint("onResponse():data = null");
                }
            }
        });

        String reqid = b.getString("req.id");
        if (reqid != null)
        {
            reqid.length();
        }
    }

    /**
     * The record is stored first and sent afterwards, so a failed send leaves the row for
     * checkUnFinishedPurchase() to resend. whereKey and whereArgs pick the row to delete after an
     * HTTP 200 reply.
     */
    private void sendOrderNotify(final Context context, final ContentValues contentValues, final String whereKey, final String whereArgs)
    {
        AGSDebugUtil.logPrint("sendOrderNotify():start");

        // Database errors are printed and swallowed, and the HTTP notify still runs.
        try
        {
            OneStoreIapManager oneStoreIapManager = new OneStoreIapManager(context);

            oneStoreIapManager.tableReplace("OneStore",
                    null,
                    contentValues);

            oneStoreIapManager.closeDB();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // With no URL the method ends after storing the row and fires no callback, so SubmitStart
        // stays the last reported outcome.
        if (oneStoreNotifyUrl != null && oneStoreNotifyUrl.length() > 0)
        {
            new Thread()
            {
                public void run()
                {
                    HttpURLConnection conn = null;
                    PrintWriter out = null;
                    BufferedReader in = null;
                    StringBuffer result_sb = new StringBuffer();

                    // One query string is used both in the URL and as the POST body.
                    String paramString = getUrlParamString(contentValues);

                    try
                    {
                        AGSDebugUtil.logPrint("sendOrderNotify():oneStoreNotifyUrl = " + oneStoreNotifyUrl + "?" + paramString);

                        URL url = new URL(oneStoreNotifyUrl + "?" + paramString);

                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("POST");
                        // Both timeouts are 10 seconds; a timeout throws, and the catch block
                        // handles it as SubmitAgain.
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(10000);

                        out = new PrintWriter(conn.getOutputStream());
                        out.print(paramString);
                        out.flush();

                        // Any status other than 200 keeps the row and leads to SubmitAgain plus a
                        // resend pass.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {
                            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                            String line = null;

                            while ((line = in.readLine()) != null)
                            {
                                result_sb.append(line);
                            }

                            AGSDebugUtil.logPrint("sendOrderNotify():responseResult = " + result_sb.toString());

                            // Lines are joined with no separator, so a body of "success" followed
                            // by a newline still matches. The row is then deleted and
                            // SubmitSuccess carries the record.
                            if (result_sb.toString().equals("success"))
                            {
                                if (context != null && whereKey != null && whereArgs != null)
                                {
                                    OneStoreIapManager iapManager = new OneStoreIapManager(context);
                                    iapManager.tableDelete("OneStore",
                                            whereKey + "=?",
                                            new String[]{whereArgs});
                                }

                                if (AGSHelper.onAGSDataSubmitCallback != null)
                                {
                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                            AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), contentValues);
                                }
                            }
                            else
                            {
                                // A body equal to the record's txid also counts as success; for
                                // example, txid "T1" and body "T1" give SubmitSuccess.
                                if (result_sb.length() > 0 && contentValues.getAsString("txid").equals(result_sb.toString()))
                                {
                                    if (context != null && whereKey != null && whereArgs != null)
                                    {
                                        OneStoreIapManager iapManager = new OneStoreIapManager(context);
                                        iapManager.tableDelete("OneStore",
                                                whereKey + "=?",
                                                new String[]{whereArgs});
                                    }

                                    if (AGSHelper.onAGSDataSubmitCallback != null)
                                    {
                                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                                AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), contentValues);
                                    }
                                }
                                else
                                {
                                    // Any other 200 body still deletes the row, so the record is
                                    // not resent, and SubmitFailed carries the record.
                                    if (context != null && whereKey != null && whereArgs != null)
                                    {
                                        OneStoreIapManager iapManager = new OneStoreIapManager(context);
                                        iapManager.tableDelete("OneStore",
                                                whereKey + "=?",
                                                new String[]{whereArgs});
                                    }

                                    if (AGSHelper.onAGSDataSubmitCallback != null)
                                    {
                                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                                AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), contentValues);
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (AGSHelper.onAGSDataSubmitCallback != null)
                            {
                                AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                        AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
                            }

                            // Starts a resend pass, which first stops any pass already running and
                            // waits for it to end.
                            checkUnFinishedPurchase(context);
                        }
                    }
                    catch (Exception e)
                    {
                        if (AGSHelper.onAGSDataSubmitCallback != null)
                        {
                            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
                                    AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
                        }

                        // A bad URL, a timeout or an I/O error keeps the row and resends it in the
                        // same way as a non-200 status.
                        checkUnFinishedPurchase(context);
                    }
                    finally
                    {
                        // Runs on every path, so the connection and both streams are released even
                        // after an exception.
                        if (conn != null)
                        {
                            conn.disconnect();
                        }

                        try
                        {
                            if (out != null)
                            {
                                out.close();
                            }

                            if (in != null)
                            {
                                in.close();
                            }
                        }
                        catch (IOException ex)
                        {
                            AGSDebugUtil.logErrorPrint("[sendPurchaseNotify():ex = " + ex.getMessage() + "]");
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Runs the plugin query on a new thread. A record is built only when the code is "0000" and
     * both receipt and txid are non-empty; errors and other cases are only logged, and this method
     * reports no callback itself.
     */
    public void checkHistoryPurchase(final Activity activity, final boolean isUseSandBoxMode)
    {
        AGSDebugUtil.logPrint("[OneStoreService][checkHistoryPurchase():START]");
        AGSDebugUtil.logPrint("historyOrderId = " + historyOrderId);

        if (TextUtils.isEmpty(historyOrderId)) return;

        checkHistoryPurchaseThread = new Thread(new Runnable()
        {
            public void run()
            {
                if (isUseSandBoxMode)
                {
                    iapPlugin = IapPlugin.getPlugin(activity, "development");
                }
                else
                {
                    iapPlugin = IapPlugin.getPlugin(activity, "release");
                }

                // The string returned by the plugin is only logged; the result comes through the
                // callback.
                String msg = iapPlugin.sendCommandPurchaseHistory(new IapPlugin.RequestCallback()
                {
                    @Override
                    public void onResponse(IapResponse data)
                    {
                        if (data != null && data.getContentLength() > 0)
                        {
                            Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

                            if (response == null)
                            {
                                AGSDebugUtil.logPrint("onResponse():response = null");
                                return;
                            }

                            if (!response.result.code.equals("0000"))
                            {
                                AGSDebugUtil.logPrint("onResponse():response code != 0000");
                            }
                            else
                            {
                                String receipt = response.result.receipt;

                                AGSDebugUtil.logPrint("onResponse():receipt = " + receipt);

                                String txid = response.result.txid;

                                AGSDebugUtil.logPrint("onResponse():txid = " + txid);

                                // A history answer without a receipt or txid gives nothing to
                                // notify, so no row is stored.
                                if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(txid))
                                {
                                    return;
                                }

                                String time = Long.toString(System.currentTimeMillis());

                                ContentValues contentValues = new ContentValues();

                                contentValues.put("txid", txid);
                                contentValues.put("receipt", receipt);
                                contentValues.put("time", time);
                                // The order id is always historyOrderId and never a value taken
                                // from the response.
                                contentValues.put("orderId", historyOrderId);
                                contentValues.put("appId", oneStoreAppId);
                                contentValues.put("sandbox", ""+isUseSandBoxMode);

                                sendOrderNotify(activity, contentValues, "txid", txid);
                            }
                        }
                        else
                        {
                            AGSDebugUtil.logPrint("onResponse():data = null");
                        }
                    }

                    @Override
                    public void onError(String reqid, String errcode, String errmsg)
                    {
                        AGSDebugUtil.logPrint("checkHistoryPurchaseThread -> onError():reqid = " + reqid);
                        AGSDebugUtil.logPrint("checkHistoryPurchaseThread -> onError():errcode = " + errcode);
                        AGSDebugUtil.logPrint("checkHistoryPurchaseThread -> onError():errmsg = " + errmsg);
                    }
                }, ProcessType.FOREGROUND_IF_NEEDED, oneStoreAppId, historyOrderId);

                AGSDebugUtil.logPrint("msg = " + msg);
            }
        });

        checkHistoryPurchaseThread.start();
    }

    /**
     * If a pass is marked as running, this clears the flag and polls once a second until that
     * thread ends, blocking the caller meanwhile. It then starts a new pass over every stored row.
     */
    public void checkUnFinishedPurchase(final Context context)
    {
        if (isChecking == true)
        {
            // Clearing isChecking makes the running pass leave its loop at the next row check,
            // after its current one-minute sleep.
            while (checkThread != null && checkThread.isAlive())
            {
                try
                {
                    isChecking = false;

                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    AGSDebugUtil.logPrint("e = " + e.getMessage());
                }
            }

            checkThread = null;
        }

        checkThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Set inside the new thread, so the flag only becomes true once the thread
                // actually runs.
                isChecking = true;

                OneStoreIapManager iapManager = new OneStoreIapManager(context);

                Cursor cursor = iapManager.tableSelect("OneStore");

                // A null cursor or an empty table sends nothing; the cursor is still closed and
                // the flag reset below.
                if (cursor != null && cursor.moveToFirst())
                {
                    int total = cursor.getCount();

                    AGSDebugUtil.logPrint("[CheckThread][run():total = " + total + "]");

                    int index = 0;

                    // Each row is rebuilt into a record, sent, and followed by a 60-second wait.
                    // For example, three stored rows take about three minutes.
                    while (isChecking == true && !cursor.isAfterLast())
                    {
                        String txid = cursor.getString(cursor.getColumnIndex("txid"));
                        String receipt = cursor.getString(cursor.getColumnIndex("receipt"));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                        String appId = cursor.getString(cursor.getColumnIndex("appId"));
                        String sandbox = cursor.getString(cursor.getColumnIndex("sandbox"));

                        AGSDebugUtil.logPrint("[CheckThread][run():PREPARE NOTIFY START][" + index + "]");

                        ContentValues contentValues = new ContentValues();

                        contentValues.put("txid", txid);
                        contentValues.put("receipt", receipt);
                        contentValues.put("time", time);
                        contentValues.put("orderId", orderId);
                        contentValues.put("appId", appId);
                        contentValues.put("sandbox", sandbox);

                        // Each send runs on its own thread, so the pass does not wait for the
                        // server's answer. A failed send calls checkUnFinishedPurchase() again,
                        // which stops this pass and starts a new one.
                        sendOrderNotify(context, contentValues, "txid", txid);

                        AGSDebugUtil.logPrint("[CheckThread][run():PREPARE NOTIFY END][" + index + "]");

                        try
                        {
                            // An interrupt during the wait clears isChecking, ending the pass
                            // after the current row.
                            Thread.sleep(60 * 1000);
                        }
                        catch (InterruptedException e)
                        {
                            isChecking = false;
                            e.printStackTrace();
                        }

                        cursor.moveToNext();
                        index++;
                    }
                }

                if (cursor != null)
                {
                    cursor.close();
                }

                // Reset on every exit so that a later call does not wait on a finished pass.
                isChecking = false;
            }
        });

        checkThread.start();
    }

    /**
     * Builds "txid=..&receipt=..&appId=..&sandbox=..&orderId=.." with each value URL-encoded as
     * UTF-8; for example, txid "a b" becomes "txid=a+b&". Null or empty input gives "". A missing
     * key throws, and the fields appended before it are returned.
     */
    private String getUrlParamString(ContentValues paramContentValues)
    {
        StringBuffer sbBuffer = new StringBuffer();

        if (paramContentValues != null && paramContentValues.size() > 0)
        {
            try
            {
                String txid = paramContentValues.get("txid").toString();
                sbBuffer.append("txid=" + URLEncoder.encode(txid, "utf-8") + "&");

                String receipt = paramContentValues.get("receipt").toString();
                sbBuffer.append("receipt=" + URLEncoder.encode(receipt, "utf-8") + "&");

                String appId = paramContentValues.get("appId").toString();
                sbBuffer.append("appId=" + URLEncoder.encode(appId, "utf-8") + "&");

                String sandbox = paramContentValues.get("sandbox").toString();
                sbBuffer.append("sandbox=" + URLEncoder.encode(sandbox, "utf-8") + "&");

                String orderId = paramContentValues.get("orderId").toString();
                sbBuffer.append("orderId=" + URLEncoder.encode(orderId, "utf-8"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sbBuffer.toString();
    }
}
