/*
 * Shows the app version on a full-screen about page and offers two actions. The feedback button
 * opens the compose screen with a prepared subject, and the update button asks a server for a
 * newer version. The check runs on a worker thread and reports back through AccountsHandler. The
 * message's what field selects update or failure, and arg1 records whether the check was automatic
 * (1) or user-started (0). Toasts appear only for user-started checks, and a found update
 * component is passed on to LoginLogic.
 */
package com.huawei.dsm.mail.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.LoginLogic;
import com.huawei.dsm.mail.account.login.UpdateException;
import com.huawei.dsm.mail.account.upgrade.UpdateComponent;
import com.huawei.dsm.mail.account.upgrade.UpgradeBean;
import com.huawei.dsm.mail.account.upgrade.UpgradeXmlHttpHelper;

import java.util.List;

import org.json.JSONException;

public class AboutActivity extends K9Activity implements OnClickListener{
	/**
	 * getVersionName looks up this fixed package name, not the package of the context it is given.
	 */
	private static final String PACKAGE_NAME = "com.huawei.dsm.mail";
	private static final int HANDLER_UPDATE_FAIL= 1;
	private static final int HANDLER_UPDATE_BEGIN = 2;
	private static final String UPGRADE_NEW_VERSION = "0";	/*0:有新的升级: 1：不需要升级 */
	private static final String UPGRADE_NO_NEW_VERSION = "1";
	private ProgressDialog mWaitDialog;
	/**
	 * Created along with the activity, so its messages are handled on the thread that built the
	 * activity rather than on the worker thread.
	 */
	private AccountsHandler mHandler = new AccountsHandler();
	
	public static void actionAboutActivity(Context context){
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);                  //去掉Activity上面的状态条;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.about_activity);
        TextView version = (TextView) findViewById(R.id.version);
        Button update = (Button ) findViewById(R.id.update);
        Button feedback = (Button ) findViewById(R.id.feedback);
        update.setOnClickListener(this);
        feedback.setOnClickListener(mNotepadFeedbackListener);
        
        //获取版本名称
        String versionName = getVersionName(AboutActivity.this);
        // The version name fills the about_version format string; it is an empty string when the
        // lookup fails.
        String text = getResources().getString(R.string.about_version, versionName);
        version.setText(text);
    }
    
    /*
     * 用户反馈监听器*/
    private OnClickListener mNotepadFeedbackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String model = Build.MODEL;
			String androidVersion = Build.VERSION.RELEASE;
			String versionName = getVersionName(AboutActivity.this);
			// The subject joins a localized prefix, the device model, the Android release and the
			// app version with double dashes.
			String appName = getResources().getString(R.string.about_mail_feedback_subject) + "--" + model + "--" + androidVersion + "--" + "AicoMail" + versionName;
			String appDetail = "";
			Intent uIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			uIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mailapp.example" });
			uIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
			uIntent.putExtra(Intent.EXTRA_TEXT, appDetail);
			uIntent.setClass(AboutActivity.this, MessageCompose.class);
			startActivity(uIntent);
			// The about page closes once the compose screen has been started.
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update:
			try {
				// A button press is always a user-started check, so the waiting dialog and the
				// failure toasts appear.
				updateRequest(false);
			} catch (UpdateException e) {
				e.printStackTrace();
				showToast(getString(R.string.update_error), false);
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(getString(R.string.update_error), false);
			}
			break;
		default:
			break;
		}
	}
	
	/*
	 * 升级版本更新，通过异步进行操作*/
	private void updateRequest(final boolean isAutoUpgrade) throws UpdateException, JSONException{
		final String versionName = getVersionName(this);

		if (!isAutoUpgrade) {
			mWaitDialog = new ProgressDialog(this);
			mWaitDialog.setMessage(getString(R.string.update_wait));
			// The user can cancel the dialog, but the worker thread keeps running and still
			// reports its result.
			mWaitDialog.setCancelable(true);
			mWaitDialog.show();
		}
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				UpgradeXmlHttpHelper http = new UpgradeXmlHttpHelper(versionName);
				Object result = http.sendHttpRequest("http://download.example/OUS/webService/checkVersion.action");
				// Null when no manual check has created the dialog.
				if (null != mWaitDialog) {
					mWaitDialog.dismiss();
				}
				// Any result that is not an UpgradeBean, including null from a failed request,
				// becomes the error_data_return failure message.
				if (result != null && result instanceof UpgradeBean) {
					UpgradeBean xmlResult = (UpgradeBean) result;
					String status = xmlResult.getStatus();
					if (UPGRADE_NEW_VERSION.equals(status)) {	//判断升级状态是否成功
						List<UpdateComponent> resultComponentNames = xmlResult.getList();
						if (resultComponentNames != null
								&& resultComponentNames.size() > 0) {
							UpdateComponent component = resultComponentNames.get(resultComponentNames.size() - 1);	//升级件列表中最后一个升级件名称
							Message msg = new Message();
							msg.what = HANDLER_UPDATE_BEGIN;
							msg.obj = component;
							msg.arg1 = isAutoUpgrade ? 1 : 0;
							mHandler.sendMessage(msg);
						}
					} else if (UPGRADE_NO_NEW_VERSION.equals(status)) {
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_FAIL;
						msg.obj = getString(R.string.about_notepad_already_newest_version);
						msg.arg1 = isAutoUpgrade ? 1 : 0;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_FAIL;
						msg.obj = getString(R.string.server_error);
						msg.arg1 = isAutoUpgrade ? 1 : 0;
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = HANDLER_UPDATE_FAIL;
					msg.obj = getString(R.string.error_data_return);
					msg.arg1 = isAutoUpgrade ? 1 : 0;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/*
	 * Handler处理*/
	class AccountsHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_UPDATE_FAIL:{
				Object obj = msg.obj;
				// Nothing is shown for an empty message or for an automatic check (arg1 equal to
				// 1).
				if (null != obj && !TextUtils.isEmpty(obj.toString())){
					if (0 == msg.arg1){
						showToast(obj.toString(), false);
					}
				}
						
				break;
			}
			case HANDLER_UPDATE_BEGIN:{
				Object obj = msg.obj;
				if (null != obj && obj instanceof UpdateComponent){
					UpdateComponent body = (UpdateComponent) obj;
					// The component carries the automatic flag on into LoginLogic.handleUpgrade.
					body.setAutoUpgrade(1 == msg.arg1 ? true : false);
					try {
						LoginLogic.getInstance().handleUpgrade(body, AboutActivity.this);
					} catch (JSONException e) {
						// A JSON failure while handling the upgrade is reported only for
						// user-started checks.
						if (0 == msg.arg1){
							showToast(getString(R.string.update_error), false);
						}
						e.printStackTrace();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/*
	 * 根据包名获取版本名*/
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pkInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_CONFIGURATIONS);
			versionName = pkInfo.versionName;
			// A null version name becomes an empty string, as does a missing package, so callers
			// always get a string.
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/*
	 * 显示Toast*/
	private void showToast(String text, boolean isAdd){
		// With isAdd true nothing is shown; every call in this class passes false.
		if (!isAdd){
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

}
