/*
 * While the 1.5-second countdown runs, each tick (1-second interval) keeps AGPManager.isCanOperate
 * false, and onFinish sets it back to true.
 */
package com.norlavex.platform.components;

import android.os.CountDownTimer;

final class CanOperateTimer extends CountDownTimer {

    /**
     * CountDownTimer
     * 继承系统计时器
     * 控制客户端对平台界面的操作频率,每次操作后阻挡1.5秒
     */
    public CanOperateTimer() {
        super(1500, 1000);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        AGPManager.isCanOperate = false;
    }

    @Override
    public final void onFinish() {
        AGPManager.isCanOperate = true;
    }
}
