/*
 * Shows the user agreement screen in one of three layouts, chosen by the passport policy read from
 * the platform account store, and makes its return button close the screen. onCreate has to call
 * initData before it picks the layout. initViews has to come after setContentView, because the
 * button lookup searches the layout that was just inflated.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norlavex.platform.components.Region;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.utils.ResourceIds;

/**
 * 用户协议
 *
 */
public class AGPAgreementActivity extends Activity implements View.OnClickListener {

    private Button btnAgreementReturn;
    private int btnAgreementReturnId;

    private int passportPolicy = -1;

    private void initData() {
        // The policy is read once per creation. A value that matches neither the kr ordinal nor
        // the tw ordinal falls through to the default layout.
        passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
    }

    private void initViews() {
        // Each of the three layouts needs a view with this name. If it is absent, findViewById
        // gives null and setting the listener below throws.
        this.btnAgreementReturnId = ResourceIds.getIdId(this, "btn_agreement_return");
        this.btnAgreementReturn = (Button) findViewById(this.btnAgreementReturnId);
        this.btnAgreementReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the return button registers this listener, so clicks with any other id are ignored.
        if (v.getId() == btnAgreementReturnId) {
            // Back
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

        // The policy is compared with Region ordinals, so reordering that enum would change
        // which layout each stored policy value picks.
        if (passportPolicy == Region.kr.ordinal()) {
            setContentView(ResourceIds.getLayoutId(this, "egls_agp_agreement_ko_layout"));
        } else if (passportPolicy == Region.tw.ordinal()) {
            setContentView(ResourceIds.getLayoutId(this, "egls_agp_agreement_tw_layout"));
        } else {
            setContentView(ResourceIds.getLayoutId(this, "egls_agp_agreement_layout"));
        }

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition animation as this screen leaves.
        this.overridePendingTransition(0, 0);
    }
}
