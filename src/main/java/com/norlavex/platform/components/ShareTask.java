/*
 * Background worker for AGPManager.share: shows the loading dialog, turns the image argument into
 * a file path, hands the share to AGSManager when channel sharing is on, and hides the dialog.
 * Dialog calls go through runOnUiThread because run executes off the main thread.
 */
package com.norlavex.platform.components;

import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.socialization.components.AGSManager;

import java.io.File;

final class ShareTask extends Thread{

    private final String filePath;
    private final String title;
    private final String message;
    private final String link;

    ShareTask(String filePath, String title, String message, String link) {
        this.filePath = filePath;
        this.title = title;
        this.message = message;
        this.link = link;
    }

    @Override
    public final void run() {

        AGPDebugUtil.printInfo("AGPManager -> openShare():executed");
        AGPManager.getGameActivity().runOnUiThread(new ProgressShowTask(this));

        String fileFullPath;
        File file = new File(filePath);
        // A path that is not an existing regular file goes to LocalStorageUtil.saveResourceAsPng,
        // and the path it returns is shared instead.
        if( (!file.exists()) || (!file.isFile())){
            fileFullPath = LocalStorageUtil.saveResourceAsPng(AGPManager.getGameActivity(), filePath);
        }else{
            fileFullPath = filePath;
        }

        // The dialog is dismissed on this early return as well.
        if(!AGPManager.isCanOperate){
            AGPManager.getGameActivity().runOnUiThread(new ProgressDismissTask(this));
            return;
        }
        AGPManager.operationIntervalTimer.start();

        if(PlatformConfig.getInstance().isChannelShareEnabled()){
            AGSManager.getInstance().openShare(AGPManager.getGameActivity(), title, message, fileFullPath, link);
        }
        AGPManager.getGameActivity().runOnUiThread(new ProgressDismissTask(this));
    }
}
