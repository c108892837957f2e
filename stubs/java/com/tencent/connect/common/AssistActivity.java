// Stand-in for QQ's share screen (reached through the QQ SDK's AssistActivity): shows the message;
// Send returns {"ret":0}, Cancel or back cancels.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows its own Send/Cancel screen and posts nothing, unlike the QQ SDK's AssistActivity, which
 * passes the share on to QQ.
 */
public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getExtras();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("QQ: " + params.getString("title", "") + " " + params.getString("summary", "")
                + " " + params.getString("targetUrl", params.getString("imageLocalUrl", "")));
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
            finish();
        });
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(message);
        layout.addView(send);
        layout.addView(cancel);
        setContentView(layout);
    }
}
