/*
 * Shows a static information screen whose only action is a return button that closes it.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norlavex.platform.utils.ResourceIds;

public class AGPIntelligenceActivity extends Activity implements
		android.view.View.OnClickListener {
	private Button btnIntelligenceReturn;
	private int btnIntelligenceReturnId;

	private void initViews() {
		this.btnIntelligenceReturnId = ResourceIds.getIdId(this,
				"btn_intelligence_return");
		this.btnIntelligenceReturn = ((Button) findViewById(this.btnIntelligenceReturnId));
		this.btnIntelligenceReturn.setOnClickListener(this);
	}

	public void onClick(View view) {
		if (view.getId() == this.btnIntelligenceReturnId) {
			// Closes this screen and returns to the one that opened it.
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.getLayoutId(this,
				"egls_agp_intelligence_ko_layout"));
		initViews();
	}

	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the exit transition.
		overridePendingTransition(0, 0);
	}
}
