// Stand-in for the MyCard payment SDK and its payment page: it answers unpaid. The page returns
// (request 9999) a result whose payResult is "0", not "3" (paid), unless a test has called
// payNext(): then the payer pays, and the result carries a new MyCard trade number.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
    private static boolean payNext;
    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    /** A test's call: the payer pays on the next payment page. */
    public static synchronized void payNext() {
        payNext = true;
    }

    public void StartPayActivityForResult(boolean isSandbox, String authCode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("authCode", authCode), 9999);
    }

    /** The payment page: the payer leaves it without paying, or pays when a test said so. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            boolean paid;
            synchronized (MyCardSDK.class) {
                paid = payNext;
                payNext = false;
            }
            try {
                JSONObject result = new JSONObject().put("returnCode", "1").put("payResult", paid ? "3" : "0")
                        .put("returnMsg", paid ? "paid" : "not paid").put("facTradeSeq", getIntent().getStringExtra("authCode"));
                if (paid) {
                    result.put("myCardTradeNO", "MC" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase())
                            .put("paymentType", "INGAME").put("currency", "TWD");
                }
                setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
