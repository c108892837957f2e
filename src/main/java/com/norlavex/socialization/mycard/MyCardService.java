/*
 * Runs a MyCard purchase and reports it to a server. pay stores the auth code and launches the
 * SDK. onActivityResult parses the result and, on a completed payment, saves a record in the local
 * table, then sends a GET to the URL set by init. A 200 reply deletes the row. Any other HTTP
 * result or an error keeps the row and starts checkUnNotifyOrder, which resends the stored rows.
 * Each outcome goes to AGSHelper.onAGSDataSubmitCallback as an operation-code ordinal.
 */
package com.norlavex.socialization.mycard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardService {

	private static MyCardService instance = null;
	/**
	 * Static and shared between pay and onActivityResult, so a result is always paired with the
	 * auth code from the latest pay call.
	 */
	private static String mAuthCode;
	/**
	 * If init was never called or got an empty URL, records are saved but never sent.
	 */
	private String mNotifyUrl;

	private MyCardService() {
	}

	public static synchronized MyCardService getInstance() {
		if (instance == null) {
			instance = new MyCardService();
		}
		return instance;
	}

	public void init(String notifyUrl) {
		mNotifyUrl = notifyUrl;
	}

	/**
	 * Acts only on request 9999 with resultCode -1 (Activity.RESULT_OK), returnCode "1" and
	 * payResult "3". Only a successful save-and-notify returns early. Every other case ends in
	 * SubmitFailed: other request codes, a JSON error, other codes, or a failure while building
	 * the values.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == 9999 && -1 == resultCode) {
			try {
				JSONObject jObject = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
				if ("1".equals(jObject.optString(MyCardIAPConstants.FIELD_RETURN_CODE)) && "3".equals(jObject.optString(MyCardIAPConstants.FIELD_PAY_RESULT))) {
					String facTradeSeq = jObject.optString(MyCardIAPConstants.FIELD_FAC_TRADE_SEQ);
					String amount = jObject.optString(MyCardIAPConstants.FIELD_AMOUNT);
					// The trade number is read under the key "myCardTradeNO" but stored under the
					// column "myCardTradeNo".
					String myCardTradeNo = jObject.optString("myCardTradeNO");
					String currency = jObject.optString(MyCardIAPConstants.FIELD_CURRENCY);
					String myCardType = jObject.optString(MyCardIAPConstants.FIELD_MYCARD_TYPE);
					String promoCode = jObject.optString(MyCardIAPConstants.FIELD_PROMO_CODE);
					String payResult = jObject.optString(MyCardIAPConstants.FIELD_PAY_RESULT);
					String paymentType = jObject.optString(MyCardIAPConstants.FIELD_PAYMENT_TYPE);
					String returnCode = jObject.optString(MyCardIAPConstants.FIELD_RETURN_CODE);
					String returnMsg = jObject.optString(MyCardIAPConstants.FIELD_RETURN_MSG);

					if (facTradeSeq == null) {
						facTradeSeq = MyCardIAPConstants.FIELD_FAC_TRADE_SEQ;
					}
					if (amount == null) {
						amount = MyCardIAPConstants.FIELD_AMOUNT;
					}
					if (myCardTradeNo == null) {
						myCardTradeNo = MyCardIAPConstants.FIELD_MYCARD_TRADE_NO;
					}
					if (currency == null) {
						currency = MyCardIAPConstants.FIELD_CURRENCY;
					}
					if (myCardType == null) {
						myCardType = MyCardIAPConstants.FIELD_MYCARD_TYPE;
					}
					if (promoCode == null) {
						promoCode = MyCardIAPConstants.FIELD_PROMO_CODE;
					}
					if (payResult == null) {
						payResult = MyCardIAPConstants.FIELD_PAY_RESULT;
					}
					if (paymentType == null) {
						paymentType = MyCardIAPConstants.FIELD_PAYMENT_TYPE;
					}
					if (returnCode == null) {
						returnCode = MyCardIAPConstants.FIELD_RETURN_CODE;
					}
					if (returnMsg == null) {
						returnMsg = MyCardIAPConstants.FIELD_RETURN_MSG;
					}
					// Together with the trade number, this forms the row's primary key.
					String authCode = mAuthCode;
					try {
						ContentValues values = new ContentValues();
						values.put(MyCardIAPConstants.FIELD_AUTH_CODE, authCode);
						values.put(MyCardIAPConstants.FIELD_AMOUNT, amount);
						values.put(MyCardIAPConstants.FIELD_MYCARD_TRADE_NO, myCardTradeNo);
						values.put(MyCardIAPConstants.FIELD_FAC_TRADE_SEQ, facTradeSeq);
						values.put(MyCardIAPConstants.FIELD_CURRENCY, currency);
						values.put(MyCardIAPConstants.FIELD_MYCARD_TYPE, myCardType);
						values.put(MyCardIAPConstants.FIELD_PROMO_CODE, promoCode);
						values.put(MyCardIAPConstants.FIELD_PAY_RESULT, payResult);
						values.put(MyCardIAPConstants.FIELD_PAYMENT_TYPE, paymentType);
						values.put(MyCardIAPConstants.FIELD_RETURN_CODE, returnCode);
						values.put(MyCardIAPConstants.FIELD_RETURN_MSG, returnMsg);
						// Passing the authCode column and value means the row is later deleted by
						// auth code alone.
						sendOrderNotify(activity, values, MyCardIAPConstants.FIELD_AUTH_CODE, authCode);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (AGSHelper.onAGSDataSubmitCallback != null) {
			AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
		}
	}

	/**
	 * The auth code is stored before the SDK starts, so the result handler can key the record by
	 * it.
	 */
	public void pay(Activity activity, String authCode, boolean isUseSandbox) {
		mAuthCode = authCode;
		MyCardSDK sdk = new MyCardSDK(activity);
		sdk.StartPayActivityForResult(isUseSandbox, authCode);
	}

	/**
	 * The record is saved before any network call, so it survives a failed send. Using replace
	 * lets a resend of a stored row overwrite it instead of failing on the key.
	 */
	private void sendOrderNotify(final Activity activity, final ContentValues values, final String deleteWhere, final String deleteWhereValue) {
		try {
			MyCardIAPManager manager = new MyCardIAPManager(activity);
			manager.tableReplace(MyCardIAPConstants.TABLE_NAME_INFO, null, values);
			manager.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mNotifyUrl != null && mNotifyUrl.length() > 0) {
			new Thread() {
				@Override
				public void run() {
					BufferedReader reader = null;
					StringBuffer buffer = new StringBuffer();
					HttpURLConnection conn = null;

					// The query holds only authCode and facTradeSeq. For example, "a b" and "7"
					// give "authCode=a+b&facTradeSeq=7".
					String params = getUrlParamString(values);

					try {
						URL url = new URL(mNotifyUrl + "?" + params);
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						// Both timeouts are 10 000 ms (10 s). A timeout throws and takes the
						// resend path in the catch block.
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(10000);
						if (conn.getResponseCode() == 200) {
							reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							for (String line = null; (line = reader.readLine()) != null;) {
								buffer.append(line);
							}
							AGSDebugUtil.logPrint("responseResult = " + buffer.toString());
							// Lines are joined with no separator, and readLine strips line
							// endings. A body of "success\n" matches, but " success" does not.
							if (buffer.toString().equals("success")) {
								if (activity != null && deleteWhere != null && deleteWhereValue != null) {
									MyCardIAPManager manager = new MyCardIAPManager(activity);
									manager.tableDelete(MyCardIAPConstants.TABLE_NAME_INFO, deleteWhere + "=?", new String[] { deleteWhereValue });
									manager.closeDB();
								}
								if (AGSHelper.onAGSDataSubmitCallback != null) {
									AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitSuccess.ordinal(), values);
								}
							} else {
								// Any other 200 body also deletes the row, so that record is not
								// sent again, and the result is reported as SubmitFailed.
								if (activity != null && deleteWhere != null && deleteWhereValue != null) {
									MyCardIAPManager manager = new MyCardIAPManager(activity);
									manager.tableDelete(MyCardIAPConstants.TABLE_NAME_INFO, deleteWhere + "=?", new String[] { deleteWhereValue });
								}
								if (AGSHelper.onAGSDataSubmitCallback != null) {
									AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitFailed.ordinal(), null);
								}
							}
						} else {
							// A non-200 status keeps the row and reports SubmitAgain before the
							// stored rows are rescanned.
							if (AGSHelper.onAGSDataSubmitCallback != null) {
								AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
							}
							checkUnNotifyOrder(activity); // 通知失败，重新检测离线订单，再次发送通知
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (AGSHelper.onAGSDataSubmitCallback != null) {
							AGSHelper.onAGSDataSubmitCallback.onDataSubmit(AGSGlobal.AGSOperationCode.SubmitAgain.ordinal(), null);
						}
						checkUnNotifyOrder(activity);
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();

		}
	}
	
	/**
	 * Scans every stored row on a new thread. Each sendOrderNotify call starts its own thread, so
	 * the sends overlap the scan and the sleep only spaces out their starts. With three rows, the
	 * last send starts 10 minutes after the first. Any exception, such as an interrupted sleep,
	 * ends the scan.
	 */
	public void checkUnNotifyOrder(final Activity context) {
		new Thread() {
			@Override
			public void run() {
				MyCardIAPManager manager = null;
				try {
					manager = new MyCardIAPManager(context);
					Cursor cur = manager.tableSelect(MyCardIAPConstants.TABLE_NAME_INFO);
					if (cur != null) {
						if (cur.moveToFirst()) {
							while (!cur.isAfterLast()) {
								ContentValues values = new ContentValues();
								
								String authCode = cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_AUTH_CODE));
								values.put(MyCardIAPConstants.FIELD_AUTH_CODE, authCode);
								values.put(MyCardIAPConstants.FIELD_AMOUNT, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_AMOUNT)));
								values.put(MyCardIAPConstants.FIELD_MYCARD_TRADE_NO, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_MYCARD_TRADE_NO)));
								values.put(MyCardIAPConstants.FIELD_FAC_TRADE_SEQ, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_FAC_TRADE_SEQ)));
								values.put(MyCardIAPConstants.FIELD_CURRENCY, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_CURRENCY)));
								values.put(MyCardIAPConstants.FIELD_MYCARD_TYPE, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_MYCARD_TYPE)));
								values.put(MyCardIAPConstants.FIELD_PROMO_CODE, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_PROMO_CODE)));
								values.put(MyCardIAPConstants.FIELD_PAY_RESULT, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_PAY_RESULT)));
								values.put(MyCardIAPConstants.FIELD_PAYMENT_TYPE, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_PAYMENT_TYPE)));
								values.put(MyCardIAPConstants.FIELD_RETURN_CODE, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_RETURN_CODE)));
								values.put(MyCardIAPConstants.FIELD_RETURN_MSG, cur.getString(cur.getColumnIndex(MyCardIAPConstants.FIELD_RETURN_MSG)));

								sendOrderNotify(context, values, MyCardIAPConstants.FIELD_AUTH_CODE, authCode);

								Thread.sleep(5 * 60 * 1000); // 每个订单间隔5分钟
								cur.moveToNext();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * If either key is missing, get returns null and toString throws. The exception is caught, so
	 * the query keeps only what was already added, such as "authCode=x&". Null or empty values
	 * give "".
	 */
	private String getUrlParamString(ContentValues values) {
		StringBuffer buffer = new StringBuffer();
		if (values != null && values.size() > 0) {
			try {
				String authCode = values.get(MyCardIAPConstants.FIELD_AUTH_CODE).toString();
				buffer.append(MyCardIAPConstants.FIELD_AUTH_CODE + "=" + URLEncoder.encode(authCode, "utf-8") + "&");

				String facTradeSeq = values.get(MyCardIAPConstants.FIELD_FAC_TRADE_SEQ).toString();
				buffer.append(MyCardIAPConstants.FIELD_FAC_TRADE_SEQ + "=" + URLEncoder.encode(facTradeSeq, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}
	
}
