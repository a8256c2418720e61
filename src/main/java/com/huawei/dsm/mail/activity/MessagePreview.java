/*
 * Shows a full-screen preview of a message that ends with the account's saved signature image,
 * with OK and cancel buttons. actionView starts the screen only when the signature PNG exists
 * under the account's signature directory. onCreate fills the header views with fixed text, sizes
 * them from the global font settings, builds an HTML body, appends an img tag for that same file
 * path, and loads the result into the web view. Either button clears the web view's cache and
 * history and closes the preview. Cancel first reopens the finger-paint screen for the account.
 */
package com.huawei.dsm.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.FontSizes;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.view.MessageWebView;

import java.io.File;

public class MessagePreview extends K9Activity implements OnClickListener {




	private TextView mSubjectView;

	private TextView mTimeView;

	private TextView mDateView;

	private TextView mFromView;

	private TextView mToView;

	private MessageWebView mMessageContentView;

	private Account mAccount;
	
	/**
	 * Font sizes are read once, when the activity object is constructed, and onCreate applies them
	 * to the header text.
	 */
	private FontSizes mFontSizes = DSMMail.getFontSizes();
	
	public static void actionView(Context context, String accountUuid) {
		String sigPath = FileManager.genMailSignatureDir(accountUuid) +"/words/" + Preferences.getPreferences(DSMMail.app).getAccount(accountUuid).getEmail().toString() + "signature.png";
		File sigFile = new File(sigPath);
		if(sigFile.exists()){
			Intent i = new Intent(context, MessagePreview.class);
			i.putExtra("account", accountUuid);
			context.startActivity(i);
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.message_preview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        Preferences prefs = Preferences.getPreferences(this);
		// The UUID comes from the "account" extra that actionView puts on the intent.
		mAccount = prefs.getAccount(intent.getExtras().getString("account"));
		mSubjectView = (TextView) findViewById(R.id.psubject);
		mDateView = (TextView) findViewById(R.id.pdate);
		mTimeView = (TextView) findViewById(R.id.ptime);
		mFromView = (TextView) findViewById(R.id.pfrom);
		mToView = (TextView) findViewById(R.id.pto);

		mMessageContentView = (MessageWebView) findViewById(R.id.message_content);

		mSubjectView.setText(getString(R.string.global_settings_touchable_label));
		mDateView.setText("2012-1-30");
		mTimeView.setText("14:20");
		mFromView
		.setText("LiSi");		
		mToView
		.setText("ZhangSan");
		
		// All sizes are in dip and taken from the message-view font settings. The "to" label below
		// reuses the recipient size so label and value match.
		mSubjectView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewSubject());
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewTime());
        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewDate());
        mFromView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes
                .getMessageViewSender());
        mToView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewTo());
        TextView toLabel = (TextView) findViewById(R.id.pto_label);
        toLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSizes.getMessageViewTo());
		
        // Both buttons are handled by this activity's onClick, which branches on the view id.
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        
		// The body is a complete HTML document assembled by hand: head with styles, a greeting, a
		// localized hello line, and three line breaks before the signature block.
		StringBuilder previewBuilder = new StringBuilder();
		previewBuilder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">")
		               .append("<HTML><HEAD>")
		               .append("<STYLE type=text/css> <!--@import url(scrollbar.css); --></STYLE>")
		               .append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />")
		               .append("<STYLE>BLOCKQUOTE{margin-Top: 0px; margin-Bottom: 0px; margin-Left: 2em};")
		               .append("OL, UL{margin-Top: 0px; margin-Bottom: 0px};")
		               .append("p{margin-Top:0em; margin-Bottom:0px; padding:0px;}; ")
		               .append("body{FONT-SIZE:12pt; FONT-FAMILY:宋体,serif;};")
		               .append(String.format(getString(R.string.about_title_fmt),
                       "<a href=\"" + getString(R.string.app_webpage_url)))
                       .append("\">")
		               .append("</STYLE>")
		               .append("<META content=\"MSHTML 6.00.6000.17063\" name=GENERATOR><BASE target=_blank>")
		               .append("<STYLE type=text/css> <!--@import url(scrollbar.css); --></STYLE>")
		               .append("<STYLE>BLOCKQUOTE{margin-Top: 0px; margin-Bottom: 0px; margin-Left: 2em};")
		               .append("OL, UL{margin-Top: 0px; margin-Bottom: 0px};")
                       .append("p{margin-Top:0em; margin-Bottom:0px; padding:0px;};")
                       .append("body{FONT-SIZE:12.1pt; COLOR:#001; FONT-FAMILY:宋体,serif;};")
                       .append("</STYLE>")
                       .append("<META content=\"MSHTML 6.00.6000.17063\" name=GENERATOR><BASE target=_blank>")
                       .append("</HEAD>")
                       .append("<BODY style=\"BORDER-TOP-WIDTH: 0px; BORDER-LEFT-WIDTH: 0px; BORDER-BOTTOM-WIDTH: 0px; MARGIN: 12px; LINE-HEIGHT: 1.3; BORDER-RIGHT-WIDTH: 0px\" marginheight=\"0\" marginwidth=\"0\">")
                       .append("<DIV><FONT face=宋体 color=#000000 size=3></FONT>&nbsp;</DIV>")
                       .append("<DIV>Hi:</DIV>")
                       .append("<DIV style=\"TEXT-INDENT: 2em\">"+ getResources().getString(R.string.message_preview_hello) + " </DIV>")
                       .append("<br>" + "<br>" + "<br>");
		String sigPath = getSignaturepath(mAccount);
		previewBuilder.append("<div align=\"right\">");
		previewBuilder.append("<img src=\"file://" + sigPath +"\">");
		previewBuilder.append("</div>");
        previewBuilder.append("<br>")
        			   .append(getString(R.string.default_signature));
		// The HTML string is passed as text/html in UTF-8 with a base URL and no history URL.
		mMessageContentView
		.loadDataWithBaseURL("http://",previewBuilder.toString(), "text/html", "utf-8",	null);
	}

	@Override
	public void onClick(View v) {
		// These clears run for every click, before the branch, so both OK and cancel leave the web
		// view empty of cached data.
		mMessageContentView.clearCache(true);
		mMessageContentView.clearHistory();
		switch (v.getId()) {
		// Only cancel does more than close. It reopens the finger-paint screen with false and the
		// account, and finish() then removes this preview.
		case R.id.cancel:
			FingerpaintActivity.actionView(this, false, mAccount);
			break;
		default:
			break;
		}
		finish();
	}
	
	/**
	 * Builds the same path as actionView, using the account's UUID for the directory and its email
	 * for the file name.
	 */
	private String getSignaturepath(Account account) {
		StringBuilder sigPath = new StringBuilder(String.valueOf(FileManager.genMailSignatureDir(account.getUuid())))
		.append("/words/").append(account.getEmail().toString()).append("signature.png");
		return sigPath.toString();
	}


}
