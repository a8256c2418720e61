/*
 * Shows a title-less two-button confirmation dialog and reports the user's choice to an
 * IDialogCallback. The constructor inflates the layout and fills in the title, body and button
 * labels. A null or empty body falls back to a default string resource. An optional result entity,
 * set afterwards through the chainable setter, is passed to onConfirm when the confirm button is
 * pressed.
 */
package com.huawei.dsm.mail.advanced;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

public class AlertMsgDialog extends Dialog implements View.OnClickListener {

	private Button buttonConfirm;
	private Button buttonCancel;
	private IDialogCallback callback;
	private HttpServerResultEntity mResultEntity;

	public AlertMsgDialog setResultEntity(HttpServerResultEntity resultEntity) {
		this.mResultEntity = resultEntity;
		return this;
	}

	public AlertMsgDialog(Context context, String msgBody, IDialogCallback callback) {
		super(context);
		this.callback = callback;
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advanced_alert_dialog);
		TextView textView;
		textView = (TextView) findViewById(R.id.dialog_msg_title);
		textView.setText(R.string.dialog_msg_title);

		textView = (TextView) findViewById(R.id.dialog_msg_body);
		if (msgBody == null || "".equals(msgBody)) {
			textView.setText(R.string.dialog_msg_body);
		} else {
			textView.setText(msgBody);
		}


		buttonConfirm = (Button) findViewById(R.id.dialog_btn_yes);
		buttonConfirm.setText(R.string.dialog_btn_yes);
		buttonConfirm.setOnClickListener(this);

		buttonCancel = (Button) findViewById(R.id.dialog_btn_no);
		buttonCancel.setText(R.string.dialog_btn_no);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback runs. mResultEntity is null unless
		// setResultEntity was called first.
		if (v == buttonConfirm) {
			dismiss();
			callback.onConfirm(mResultEntity);
		} else if (v == buttonCancel) {
			dismiss();
			callback.onCancel();
		}
	}

}
