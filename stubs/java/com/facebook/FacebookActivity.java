// Stand-in for the Facebook Android SDK's FacebookActivity: the sign-in screen. The account is the
// one typed, or one derived from the device; Log in returns it with a new token, Cancel or back
// returns RESULT_CANCELED. Started with a "share" extra it is the share screen: Post returns the
// new post's id.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("share")) {
            showShare(getIntent().getStringExtra("share"));
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook");
        final EditText account = new EditText(this);
        account.setId(android.R.id.edit);
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        account.setText(device != null ? device : Build.MODEL);
        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText("Log in");
        login.setOnClickListener(v -> logIn(account.getText().toString().trim()));
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(title);
        layout.addView(account);
        layout.addView(login);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void showShare(String post) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(post);
        Button share = new Button(this);
        share.setId(android.R.id.button1);
        share.setText("Post");
        share.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("post_id", UUID.randomUUID().toString().replace("-", "")));
            finish();
        });
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        layout.addView(text);
        layout.addView(share);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void logIn(String account) {
        if (account.isEmpty()) {
            return;
        }
        // the user id follows from the account, the token is new at each sign-in and ends in "." and the user id
        long id = UUID.nameUUIDFromBytes(account.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
        setResult(RESULT_OK, new Intent()
                .putExtra("token", UUID.randomUUID().toString().replace("-", "") + "." + id)
                .putExtra("user_id", String.valueOf(id))
                .putExtra("first_name", account.split("@")[0]));
        finish();
    }
}
