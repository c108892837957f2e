/*
 * Opens the bridge activity, calls onInvokeSDK with a token and an id, and checks that the
 * SdkActivity it opens carries them as TOKEN and COID extras. It then checks that the page's
 * result comes back as a getSdkMessage call whose single argument is a JSON object holding RRN and
 * RCODE.
 */
package com.nordaro.gpclientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talnenia.fox.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UnityBridgeActivityTest extends AppTest {

    @Test
    public void gashPageResultReachesUnityWhenItCloses() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), UnityBridgeActivity.class));
        host.unity("onInvokeSDK", "TK1", "CO9");
        SdkActivity page = (SdkActivity) host.top();
        assertEquals("TK1", page.getIntent().getStringExtra("TOKEN"));
        assertEquals("CO9", page.getIntent().getStringExtra("COID"));
        // Back alone leaves the page on top. Only the codeResult call below ends it and sends its
        // result.
        host.command("back");
        assertTrue(host.top() instanceof SdkActivity);
        page.codeResult("TK1", "CO9", "RRN7", "0000");
        host.settle();
        String msg = lastUnityMessage();
        assertTrue(msg, msg.startsWith("Main Camera.getSdkMessage("));
        // The JSON argument is whatever sits between the call prefix and the final closing
        // parenthesis.
        JSONObject result = new JSONObject(msg.substring("Main Camera.getSdkMessage(".length(), msg.length() - 1));
        assertEquals("RRN7", result.getString("RRN"));
        assertEquals("0000", result.getString("RCODE"));
    }
}
