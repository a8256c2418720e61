/*
 * Dialog shown while signing in to a third-party IM account. It starts with a spinning progress
 * image and can switch to a failure image with a fixed message, or show a success text built from
 * the IM type and login name. onCreate builds the views and then shifts the window vertically, and
 * a tap on the close icon dismisses it.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.page.common.GPS.RotateImageView;

public class ThirdPartyImLoginDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mMessage;
    private TextView mProcess;
    /**
     * Vertical offset applied to the window's layout y in onCreate.
     */
    private static final int Y_AXIS_LOCATION = -60;
    private RotateImageView mProgressBar;
    private ImageView mPromptimage;

    public ThirdPartyImLoginDialog(Context context) {
        super(context);
    }

    /**
     * Must run before any setter, because the view fields stay null until this inflates the
     * layout, so setDialogTitle and the others need the dialog to have been created first.
     * requestWindowFeature comes before setContentView because window features must be requested
     * before content is set.
     */
    private void initUI() {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        this.setContentView(R.layout.thirdpartyimlogin_dialog);
        ImageView closeButton = (ImageView)this.findViewById(R.id.im_login_dialog_close);
        closeButton.setOnClickListener(this);
        mTitle = (TextView)this.findViewById(R.id.im_login_title);
        mTitle.setText(getContext().getString(R.string.im_login_dialog_title));
        mMessage = (TextView)this.findViewById(R.id.im_login_dialog_message);
        mProcess = (TextView)this.findViewById(R.id.im_login_dialog_process);
        mProgressBar = (RotateImageView)this.findViewById(R.id.im_login_dialog_progressbar);
        mPromptimage = (ImageView)this.findViewById(R.id.im_login_dialog_promptimage);
        this.showProgressBar();
    }

    /**
     * Null is ignored, keeping the current text.
     */
    public void setDialogTitle(String title) {
        if (null != title) {
            mTitle.setText(title);
        }
    }

    public void setDialogMessage(String message) {
        if (null != message) {
            mMessage.setText(message);
        }
    }

    public void setDialogProcess(String text) {
        if (null != text) {
            mProcess.setText(text);
        }
    }

    /*
     * 将Dialog在纵向上偏移Y_AXIS_LOCATION
     */
    private void changeDialogLocation() {
        Window window = getWindow();
        WindowManager.LayoutParams regon = window.getAttributes();
        regon.y = Y_AXIS_LOCATION;
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mPromptimage.setVisibility(View.GONE);
    }

    public void showPromptImage() {
        mProgressBar.setVisibility(View.GONE);
        mPromptimage.setVisibility(View.VISIBLE);
        mMessage.setText(getContext().getString(R.string.im_login_dialog_message_connection_fail));
    }

    /*
     * 需要进行拼接
     */
    public void setMessageText(String imType, String loginName) {
        // Joined in order: first resource string, imType, second resource string, loginName.
        mMessage.setText(getContext().getString(R.string.im_login_dialog_message_connection_succeed_a) + imType
                + getContext().getString(R.string.im_login_dialog_message_connection_succeed_b) + loginName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        changeDialogLocation();
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is given this listener, so any click reaching here closes the
        // dialog.
        dismiss();
    }
}
