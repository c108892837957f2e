/*
 * Confirm action of the bind prompt that openUserCenter shows to quick-login accounts: opens
 * AGPNewAccountActivity with the Bind ordinal as "operationCode", then dismisses the dialog.
 */
package com.norlavex.platform.components;

import android.content.DialogInterface;
import android.content.Intent;

import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.utils.DialogCallback;

final class BindAccountDialogCallback implements DialogCallback {

    @Override
    public final void dialogCallBack(DialogInterface dialog, int which) {
        Intent intent = new Intent(AGPManager.getGameActivity(), AGPNewAccountActivity.class);
        intent.putExtra("operationCode", AccountEvent.Bind.ordinal());

        AGPManager.getGameActivity().startActivity(intent);
        dialog.dismiss();
    }
}
