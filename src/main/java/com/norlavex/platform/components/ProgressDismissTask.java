/*
 * UI-thread runnable that ShareTask posts to hide AGPManager's shared loading dialog.
 */
package com.norlavex.platform.components;

final class ProgressDismissTask implements Runnable {

    final ShareTask owner;

    ProgressDismissTask(ShareTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AGPManager.agpProgress.dismiss();
    }
}
