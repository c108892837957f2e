/*
 * Shows the user's recharge history. onCreate registers a RechargeRecordReceiver, shows a loading
 * dialog that cannot be cancelled, asks NativeManager for the records and starts a timer thread.
 * The receiver later fills lvRechargeRecordDate from the reply or finishes the screen. The static
 * me and agpProgress let the receiver reach this instance and its dialog.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.ResourceIds;

import java.util.List;

/**
 * <h1>充值记录界面类</h1>
 * <p>让用户核查自己的充值记录</p>
 *
 *
 */
public class AGPRechargeRecordActivity extends Activity implements View.OnClickListener {

    private Button btnRechargeRecordReturn;
    private int btnRechargeRecordReturnId;

    /**
     * Package-visible so RechargeRecordReceiver can set its adapter.
     */
    ListView lvRechargeRecordDate;
    private int lvRechargeRecordDateId;
    //是否仍在等待查询结果
    boolean isRunning = false;

    /**
     * Set to the current instance in initData. RechargeRecordReceiver uses it as the context for
     * strings and toasts.
     */
    static Activity me = null;
    /**
     * Static so the receiver can dismiss it. Each initData replaces it with a new dialog.
     */
    static LoadingDialog agpProgress = null;
    /**
     * Replaced by RechargeRecordReceiver with one map per line of the query result.
     */
    List data;

    private RechargeRecordReceiver rechargeRecordReceiver;

    // 关闭自身
    private void closeSelf() {
        finish();
    }

    // 初始化数据
    private void initData() {
        me = this;
        rechargeRecordReceiver = new RechargeRecordReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(rechargeRecordReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(rechargeRecordReceiver, intentFilter);
        }

        // Starts out not cancelable. onCreate later lets a touch outside cancel it once the wait
        // has ended.
        agpProgress = new LoadingDialog(this);
        agpProgress.setCancelable(false);
        agpProgress.setProgressMode();
        agpProgress.hideProgressText();
    }

    // 初始化布局设置数据
    private void initViews() {

        btnRechargeRecordReturnId = ResourceIds.getViewId(this,
            "btn_rechargerecord_return");
        btnRechargeRecordReturn = (Button) findViewById(btnRechargeRecordReturnId);
        btnRechargeRecordReturn.setOnClickListener(this);

        lvRechargeRecordDateId = ResourceIds.getViewId(this, "lv_rechargerecord_date");
        lvRechargeRecordDate = (ListView) findViewById(lvRechargeRecordDateId);
    }

    // 处理控件击事件
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // 点击充值记录查询界面中的返回按钮
        if (viewId == btnRechargeRecordReturnId) {
            finish();
        }
    }

    // 重写onCreate()事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AGPLogger.debug("[AGPRechargeRecordActivity][onCreate():START]");
        initData();
        setContentView(ResourceIds.getLayoutId(getApplicationContext(),
            "egls_agp_rechargerecord_layout"));
        initViews();

        agpProgress.setCanceledOnTouchOutside(false);
        // Cancelling the dialog closes the whole screen, not just the dialog.
        agpProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        agpProgress.show();

        // 发送请求
        NativeManager.queryPay();
        // Sleeps one second at a time for up to 10 seconds and stops early once the receiver
        // clears isRunning. Either way, it then lets a touch outside the dialog cancel it. With no
        // reply, for example, the dialog becomes cancelable after about 10 seconds.
        new Thread() {
            @Override
            public void run() {
                int secs = 10;
                isRunning = true;
                //在secs秒内未收到反馈，允许点击外部取消dialog
                while (isRunning && secs > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    secs--;
                }
                agpProgress.setCanceledOnTouchOutside(true);
            }
        }.start();
        AGPLogger.debug("[AGPRechargeRecordActivity][onCreate():END]");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除接收器
        if (rechargeRecordReceiver != null) {
            // Unregistered here so that a reply arriving after the screen is destroyed is not
            // delivered to it.
            unregisterReceiver(rechargeRecordReceiver);
        }
    }

    // 重写onPause()事件
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

}
