/*
 * UI-thread runnable that ShareTask posts to show AGPManager's shared loading dialog.
 */
package com.norlavex.platform.components;

final class ProgressShowTask implements Runnable {

    final ShareTask owner;

    ProgressShowTask(ShareTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AGPManager.agpProgress.show();
    }
}
