/*
 * Shows the progress and outcome of a password reset in an untitled dialog that blurs what is
 * behind it. The same four status codes drive the view setup in onCreate and in the handler. The
 * first status comes from the constructor and later ones arrive through sendMessage. Each code
 * sets the message text and whether the progress area and button row are visible, and the button
 * dismisses the dialog.
 */
package com.huawei.dsm.mail.account.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

/**
 * 重置密码对话框
 *
 */
public class ResetPwdDialog extends Dialog implements View.OnClickListener {
	
	private static final String TAG = "ResetPwdDialog";
	private TextView mInfoTextView;
	
	/**
	 * Status codes. Any other value leaves the layout as inflated.
	 */
	public static final int MSG_RESET_ING = 1;
	public static final int MSG_RESET_FAIL = 2;
	public static final int MSG_RESET_SUCC = 3;
	public static final int MSG_REQUEST_VERIFYCODE_MORE_TIME = 4;
	private int mStatus = 0;
	private LinearLayout mBtnLayout;
	// progressLayout
	private LinearLayout mProgressLayout;
	/**
	 * Built with no looper argument, so it runs on the thread that created the dialog. sendMessage
	 * can therefore be called from a worker thread while view changes stay on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Log.i("AicoMail", TAG + ".mHandler message: " + what);
			switch (what) {
			case MSG_RESET_ING:
				mProgressLayout.setVisibility(View.VISIBLE);
				mInfoTextView.setText(R.string.reset_wait);
				mBtnLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_RESET_FAIL:
				mInfoTextView.setText(R.string.reset_fail);
				mProgressLayout.setVisibility(View.GONE);
				mBtnLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_RESET_SUCC:
				mInfoTextView.setText(R.string.reset_succ);
				mProgressLayout.setVisibility(View.GONE);
				// On success the button row is hidden as well, leaving only the message.
				mBtnLayout.setVisibility(View.GONE);
				break;
			case MSG_REQUEST_VERIFYCODE_MORE_TIME:
				mInfoTextView.setText(R.string.reset_password_more_time);
				mProgressLayout.setVisibility(View.GONE);
				mBtnLayout.setVisibility(View.VISIBLE);
				break;
			
			default:
				break;
			}
			Log.i("AicoMail", TAG + "mProgressLayout: " + mBtnLayout.getVisibility());
		};
	};

	public ResetPwdDialog(Context context, int status) {
		super(context);
		mStatus = status;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature has to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.reset_wait_dialog);
		mInfoTextView = (TextView) findViewById(R.id.verify_info);
		mBtnLayout = (LinearLayout) findViewById(R.id.btn_layout);
		mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.verify_progressbar);
		progressBar.refreshDrawableState();
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		// 设置状态信息
			Log.i("AicoMail", TAG + ".onCreate(): mStatus = " + mStatus);
			// Mirrors the handler's cases, so a dialog opened at a given status looks the same as
			// one switched to it later.
			switch (mStatus) {
			case MSG_RESET_ING:
				mProgressLayout.setVisibility(View.VISIBLE);
				mInfoTextView.setText(R.string.reset_wait);
				mBtnLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_RESET_FAIL:
				mInfoTextView.setText(R.string.reset_fail);
				mProgressLayout.setVisibility(View.GONE);
				mBtnLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_RESET_SUCC:
				mInfoTextView.setText(R.string.reset_succ);
				mProgressLayout.setVisibility(View.GONE);
				mBtnLayout.setVisibility(View.GONE);
				break;
			case MSG_REQUEST_VERIFYCODE_MORE_TIME:
				mInfoTextView.setText(R.string.reset_password_more_time);
				mProgressLayout.setVisibility(View.GONE);
				mBtnLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		
	}

	/**
	 * Records the status so that a later onCreate rebuilds the same state, then posts it to the
	 * handler. The handler uses views looked up in onCreate, so messages should be handled only
	 * after the dialog is created.
	 */
	public void sendMessage(int msg) {
		mStatus = msg;
		mHandler.sendEmptyMessage(msg);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
