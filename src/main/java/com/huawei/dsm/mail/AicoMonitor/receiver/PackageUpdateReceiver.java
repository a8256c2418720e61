/*
 * Reacts to package broadcasts. For add and install actions it only logs. When a replaced package
 * is this app itself, it starts a MonitorControlor for ActionEvent.USER_LOGIN_REQUEST and then
 * stores false under MONITOR_ACTIVE in the app's private monitor preferences.
 */
package com.huawei.dsm.mail.AicoMonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.huawei.dsm.mail.AicoMonitor.MonitorControlor;
import com.huawei.dsm.mail.AicoMonitor.info.ActionEvent;
import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;

public class PackageUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "Monitor";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {// 安装
                Log.i(TAG, "InstallOrUpdateReceiver---------------ACTION_PACKAGE_ADDED");
        } else if (Intent.ACTION_PACKAGE_INSTALL.equals(action)) {// 安装
            Log.i(TAG, "InstallOrUpdateReceiver---------------ACTION_PACKAGE_INSTALL");
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {// 升级
            Log.i(TAG, "InstallOrUpdateReceiver---------------ACTION_PACKAGE_REPLACED");
            // Package updates are broadcast for every app, so this check skips updates to any
            // other package.
            if (isOurApp(context, intent)) {
                MonitorControlor monitorControlor = new MonitorControlor(context, ActionEvent.USER_LOGIN_REQUEST);
                monitorControlor.start();
                SharedPreferences sPreferences = context.getSharedPreferences(AicoMonitorConstant.SHARE_MONITOR, Context.MODE_PRIVATE);
                Editor editor = sPreferences.edit();
                editor.putBoolean(AicoMonitorConstant.MONITOR_ACTIVE, false);
                // commit writes the change synchronously before onReceive returns.
                editor.commit();
            }
        }
    }

    /**
     * The data string has the form "package:<name>", and substring(8) removes that eight-character
     * prefix; for example, "package:com.example" gives "com.example". If the intent has no data,
     * getDataString returns null and this line throws NullPointerException.
     */
    private boolean isOurApp(Context context, Intent intent) {
        // 获取升级的应用名（去掉 "package:" 前缀）
        String appPackageName = intent.getDataString().substring(8);
        // 比较当前升级的应用名和我们自己应用名是否相同
        String packageName = context.getPackageName();
        Log.i(TAG, "packageName---------------" + packageName);
        return packageName.equals(appPackageName);
    }

}
