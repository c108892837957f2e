// Stand-in for the MyCard payment SDK and its payment page: it answers unpaid. The page returns
// (request 9999) a result whose payResult is "0", not "3" (paid).
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean isSandbox, String authCode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("authCode", authCode), 9999);
    }

    /** The payment page: the payer leaves it without paying. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                JSONObject result = new JSONObject().put("returnCode", "1").put("payResult", "0")
                        .put("returnMsg", "not paid").put("facTradeSeq", getIntent().getStringExtra("authCode"));
                setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, result.toString()));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
