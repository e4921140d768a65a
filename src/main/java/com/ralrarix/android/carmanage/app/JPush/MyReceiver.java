/*
 * Receives JPush broadcast intents, logs each one with its extras, and acts on two kinds of them.
 * A custom message is passed on as a local broadcast, but only while MainActivity reports itself
 * in the foreground. An opened notification carries a JSON extra. Its "code" picks the screen to
 * start, its "targetId" and "content" go to that screen, and its "id" is then posted to the read
 * endpoint. Registration, plain notification receipt, rich-push callback and connection-change
 * actions are only logged.
 */
package com.ralrarix.android.carmanage.app.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.ralrarix.android.carmanage.app.CarManage.UI.Driver.DriverCarDetailActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairApplyDetailActivity;
import com.ralrarix.android.carmanage.app.CarRepair.UI.RepairDetailActivity;
import com.ralrarix.android.carmanage.app.Main.UI.MainActivity;
import com.ralrarix.android.carmanage.app.Message.UI.SystemMessageActivity;
import com.ralrarix.android.carmanage.app.PersonManage.UI.PersonManageListActivity;
import com.ralrarix.android.carmanage.app.UseCarPlan.UI.PlanDetailActivity;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.util.Iterator;

import org.json.JSONException;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception thrown below ends handling in the catch, which only logs it. This includes
        // a null extras bundle and a null "code", and anything after the throw is skipped.
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs before the action is checked, so every action has its extras walked
            // and formatted, including actions this receiver otherwise ignores.
            LogUtil.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The registration id is only written to the log; nothing here stores it or sends
                // it anywhere.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtil.e("[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtil.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // The message is logged above whether or not processCustomMessage forwards it,
                // since forwarding depends on MainActivity.isForeground.
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtil.e("[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt gives 0 when the key is absent, so a missing id is logged as 0
                // rather than failing.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtil.e("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtil.e("[MyReceiver] 用户点击打开了通知");

                //打开自定义的Activity
                String ext = bundle.getString("cn.jpush.android.EXTRA");
                // A null or empty extra skips the whole block, including the putRead call, so no
                // read request is sent for such a notification.
                if(!StringUtils.isEmpty(ext)){
                    // Malformed JSON makes fastjson throw, which the outer catch logs; in that
                    // case no screen opens and no read request is sent.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(ext);
                    if(jsonObject!=null){
                        // fastjson's getString returns null for a missing key, so id and content
                        // can reach the target screen as null.
                        String code = jsonObject.getString("code");
                        String id = jsonObject.getString("targetId");
                        String conn = jsonObject.getString("content");
                        // Every destination receives the same bundle: "id" holds targetId rather
                        // than the JSON "id", "isRead" is always false, and "content" is the
                        // pushed text; only "activityTitle" differs between cases.
                        Bundle bd = new Bundle();
                        bd.putString("id",id);
                        bd.putBoolean("isRead",false);
                        bd.putString("content",conn);
                        // Each code maps to one activity and one title. For example, "126" opens
                        // DriverCarDetailActivity titled 车辆详情, while "121" uses the same title but
                        // opens SystemMessageActivity. Codes "101", "103", "113" and any unlisted
                        // code start nothing, but control still reaches putRead after the switch.
                        switch (code){
                            case "001"://系统消息
                                bd.putString("activityTitle","系统消息");
                                Intent i1 = new Intent(context,SystemMessageActivity.class);
                                i1.putExtras(bd);
                                // NEW_TASK is required because the context here is the receiver's
                                // rather than an Activity. CLEAR_TOP removes any activities
                                // stacked above an existing instance of the target in that task.
                                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i1);
                                break;

                            case "002"://版本升级
                                bd.putString("activityTitle","版本升级");
                                Intent i2 = new Intent(context,SystemMessageActivity.class);
                                i2.putExtras(bd);
                                i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i2);
                                break;

                            // General notifications open no screen; only the read request below is
                            // made.
                            case "101"://通用通知
                                break;

                            case "102"://审核结果
                                bd.putString("activityTitle","审核结果");
                                Intent i4 = new Intent(context,SystemMessageActivity.class);
                                i4.putExtras(bd);
                                i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i4);
                                break;
                            // Matched explicitly, yet it behaves the same as an unknown code.
                            case "103":
                                break;

                            case "111"://可邀请角色变动
                                bd.putString("activityTitle","人员管理");
                                Intent i5 = new Intent(context,PersonManageListActivity.class);
                                i5.putExtras(bd);
                                i5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i5);
                                break;
                            case "112"://邀请审核结果
                                bd.putString("activityTitle","审核结果");
                                Intent i6 = new Intent(context,SystemMessageActivity.class);
                                i6.putExtras(bd);
                                i6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i6);
                                break;
                            // Starts no screen, so tapping this notification only marks it read.
                            case "113"://邀请（转向驾驶员）
                                break;

                            case "121"://车辆删除（司机）
                                bd.putString("activityTitle","车辆详情");
                                Intent i7 = new Intent(context,SystemMessageActivity.class);
                                i7.putExtras(bd);
                                i7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i7);
                                break;
                            case "122"://车辆绑定（经理监控员）
                                bd.putString("activityTitle","车辆绑定");
                                Intent i8 = new Intent(context,SystemMessageActivity.class);
                                i8.putExtras(bd);
                                i8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i8);
                                break;
                            case "123"://车辆绑定（司机）
                                bd.putString("activityTitle","车辆绑定");
                                Intent i9 = new Intent(context,SystemMessageActivity.class);
                                i9.putExtras(bd);
                                i9.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i9);
                                break;

                            case "124"://车辆解绑（经理监控员）
                                bd.putString("activityTitle","车辆解绑");
                                Intent i10 = new Intent(context,SystemMessageActivity.class);
                                i10.putExtras(bd);
                                i10.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i10);
                                break;

                            case "125"://车辆解绑（司机）
                                bd.putString("activityTitle","车辆解绑");
                                Intent i11 = new Intent(context,SystemMessageActivity.class);
                                i11.putExtras(bd);
                                i11.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i11);
                                break;

                            case "126"://车辆详情信息变更（司机）
                                bd.putString("activityTitle","车辆详情");
                                Intent i12 = new Intent(context,DriverCarDetailActivity.class);
                                i12.putExtras(bd);
                                i12.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i12);
                                break;

                            // Codes 131, 132 and 133 all open RepairApplyDetailActivity and differ
                            // only in title. Code 134 below uses RepairDetailActivity instead.
                            case "131"://维修申请（经理监控员）
                                bd.putString("activityTitle","维修申请");
                                Intent i13 = new Intent(context,RepairApplyDetailActivity.class);
                                i13.putExtras(bd);
                                i13.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i13);
                                break;
                            case "132"://维修审核结果（司机）
                                bd.putString("activityTitle","维修详情");
                                Intent i14 = new Intent(context,RepairApplyDetailActivity.class);
                                i14.putExtras(bd);
                                i14.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i14);
                                break;
                            case "133"://维修邀请(司机、监控员)
                                bd.putString("activityTitle","维修申请");
                                Intent i15 = new Intent(context,RepairApplyDetailActivity.class);
                                i15.putExtras(bd);
                                i15.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i15);
                                break;
                            case "134"://维修修理单（司机、监控员）
                                bd.putString("activityTitle","维修单详情");
                                Intent i16 = new Intent(context,RepairDetailActivity.class);
                                i16.putExtras(bd);
                                i16.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i16);
                                break;
                            // The three plan codes share one branch by falling through, so each
                            // opens PlanDetailActivity with the same title.
                            case "141"://用车计划详情(司机申请)（经理监控员）
                            case "142"://用车计划详情（司机通过）（司机）
                            case "143"://用车计划详情（司机失败）（司机）
                                bd.putString("activityTitle","用车计划详情");
                                Intent i17 = new Intent(context,PlanDetailActivity.class);
                                i17.putExtras(bd);
                                i17.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i17);
                                break;

                            default:
                                break;
                        }

                        // Uses the JSON "id" field, not "targetId", so the server is told which
                        // message was read, not which record was opened. If startActivity throws,
                        // the catch is reached first and this call is skipped.
                        putRead(context,jsonObject.getString("id"));
                    }
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtil.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is absent, so a missing flag is logged as
                // disconnected.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtil.e("[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                LogUtil.e("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            LogUtil.e("[MyReceiver] " + e);
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra adds no line at all; continue moves straight to the next bundle
                // key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtil.d("This message has no Extra data");
                    continue;
                }

                try {
                    org.json.JSONObject json = new org.json.JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each JSON field gets its own line, still labelled with the outer bundle
                        // key. For example, an extra of {"code":"001","id":"5"} yields
                        // "key:cn.jpush.android.EXTRA, value: [code - 001]" and a second line for
                        // id.
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A parse failure drops only this key's output; lines already appended are
                    // kept and the loop goes on.
                    LogUtil.d("Get message extra JSON error!");
                }

            } else {
                // Bundle.get returns the raw object, so string concatenation uses its toString,
                // and a null value prints as "null".
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * Forwards a custom message inside the app process through LocalBroadcastManager. While
     * MainActivity.isForeground is false, the message is dropped here; it has only been logged by
     * the caller.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        if (MainActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            // Listeners must register for this exact action string with LocalBroadcastManager; a
            // receiver registered through Context.registerReceiver does not get local broadcasts.
            Intent msgIntent = new Intent("com.ralrarix.android.carmanage.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Extras are attached only if they parse to a JSON object with at least one key. "{}"
            // parses but has length 0, so it is left off, and malformed text is skipped silently.
            // In both cases the message itself is still sent.
            if (!StringUtils.isEmpty(extras)) {
                try {
                    org.json.JSONObject extraJson = new org.json.JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            // Runs whether or not extras were attached, so a listener must allow "extras" to be
            // absent.
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }

    /**
     * Sends the message id as a body parameter to UrlConfig.READ using postNoProcess. The success
     * callback only logs and complete does nothing, so the outcome never reaches onReceive or any
     * screen.
     */
    private void putRead(Context context,String id){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpHelper.postNoProcess(context, UrlConfig.READ, para, new HttpHelper.Ok() {
            @Override
            public void success(String responseContent) {
                LogUtil.e("已设置已读");
            }

            @Override
            public void complete(String s) {

            }
        });
    }
}
