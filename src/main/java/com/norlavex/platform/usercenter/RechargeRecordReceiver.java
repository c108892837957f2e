/*
 * Turns the recharge-history broadcast into list rows for AGPRechargeRecordActivity. It first
 * clears the activity's isRunning flag to end the wait thread. For a successful queryPay reply, it
 * splits the result text into lines and each line into four comma-separated fields, binds them to
 * the list with a SimpleAdapter and dismisses the loading dialog. An empty result, a failure
 * message or a lost connection each ends in a toast, and the empty and lost-connection cases also
 * finish the screen.
 */
package com.norlavex.platform.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class RechargeRecordReceiver extends BroadcastReceiver {
    final AGPRechargeRecordActivity activity;
    RechargeRecordReceiver(AGPRechargeRecordActivity ref){
       this.activity = ref;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        AGPLogger.debug("[" + RechargeRecordReceiver.class.getSimpleName() + "][onReceive():START]");

        int stateCode;
        int requestCode;
        int resultCode;

        int status = 0;

        // Cleared on every broadcast, whatever it carries, so the wait thread ends its countdown
        // and makes the dialog cancelable by a touch outside.
        activity.isRunning = false;
        stateCode = intent.getIntExtra("stateCode", 0);
        AGPDebugUtil.printInfo("stateCode = " + stateCode);
        if((stateCode != 2) && (stateCode != 0)){
            // 获取请求类型
            requestCode = NativeManager.getPassportRequestType();
            AGPDebugUtil.printInfo("requestCode = " + requestCode);

            // A reply for another request type leaves the list and the dialog untouched.
            if(requestCode == ApiRequest.queryPay.ordinal()){

                // 获取返回响应
                resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                if(resultCode == ResultCode.SUCCESS.ordinal()){
                    AGPDebugUtil.printInfo(AGPRechargeRecordActivity.me
                        .getString(ResourceIds.getStringId(AGPRechargeRecordActivity.me,
                            "egls_agp_query_pay_success")));
                    //每行格式为“订单id,充值时间,充值金额,充值状态”，用换行符隔开
                    String[] orderLists = NativeManager.getQueryPayResult().split("\n");
                    activity.data = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < orderLists.length; i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Reset for each line. It marks a line that does not have exactly four
                        // fields.
                        status = 0;
                        String[] order = orderLists[i].split(",");
                        // For example, "A1,t,6,ok" gives id A1, time t, amount 6 and state ok,
                        // while "A1,t,6" gets four empty strings instead.
                        if (order.length == 4) {
                            map.put("id", order[0]);
                            map.put("time", order[1]);
                            map.put("amount", order[2]);
                            map.put("state", order[3]);
                        } else {
                            status = -1;
                        }
                        if (status == -1) {
                            map.put("id", "");
                            map.put("time", "");
                            map.put("amount", "");
                            map.put("state", "");
                        }
                        // Malformed lines are still added as blank rows, keeping one row per line.
                        activity.data.add(map);
                    }
                    // Only the first row decides whether there are no records. If its id is empty,
                    // as happens for an empty result or a malformed first line, the screen shows
                    // the no-records toast and closes.
                    if ((activity.data.size() == 0) || (((Map) activity.data.get(0)).get("id").toString().length() == 0)) {
                        Toast.makeText(AGPRechargeRecordActivity.me, AGPRechargeRecordActivity.me.getString(ResourceIds.getStringId(AGPRechargeRecordActivity.me, "egls_agp_record_none")), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        // The from and to arrays pair the map keys id, time, amount and state with
                        // the four item view ids in the same order.
                        SimpleAdapter simpleAdapter = new SimpleAdapter(AGPRechargeRecordActivity.me, activity.data, ResourceIds.getLayoutId(AGPRechargeRecordActivity.me, "egls_agp_rechargerecord_datalistitem"), new String[]{"id", "time", "amount", "state"}, new int[]{ResourceIds.getViewId(activity.getApplicationContext(), "paymentrecord_listview_item_id"), ResourceIds.getViewId(activity.getApplicationContext(), "paymentrecord_listview_item_time"), ResourceIds.getViewId(activity.getApplicationContext(), "paymentrecord_listview_item_amount"), ResourceIds.getViewId(activity.getApplicationContext(), "paymentrecord_listview_item_state")});
                        activity.lvRechargeRecordDate.setAdapter(simpleAdapter);
                        // The selector is the transparent color resource, so a tapped row shows no
                        // visible highlight.
                        activity.lvRechargeRecordDate.setSelector(AGPRechargeRecordActivity.me.getResources().getIdentifier("egls_agp_color_transparent", "color", AGPRechargeRecordActivity.me.getPackageName()));
                        activity.lvRechargeRecordDate.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                    // Dismissed in both the empty and the filled case.
                    AGPRechargeRecordActivity.agpProgress.dismiss();
                }else{
                    AGPRechargeRecordActivity.agpProgress.dismiss();
                    Toast.makeText(AGPRechargeRecordActivity.me,
                        NativeManager.getPassportMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            // State 0, which is also the default when the extra is missing, and state 2 close the
            // screen after a long toast.
            AGPRechargeRecordActivity.agpProgress.dismiss();
            Toast.makeText(AGPRechargeRecordActivity.me,
                AGPRechargeRecordActivity.me.getString(ResourceIds.getStringId(AGPRechargeRecordActivity.me,
                    "egls_agp_lost_connection")), Toast.LENGTH_LONG).show();
            activity.finish();
        }
        AGPLogger.debug("[" + RechargeRecordReceiver.class.getSimpleName() + "][onReceive():END]");
    }
}
