/*
 * Untitled dialog over a blurred background that shows either a registering layout with the phone
 * number or a prompt layout for failures. sendMessage only stores the status and phone; onCreate
 * reads them. Dialog.onCreate runs once, on the first show or create, so sendMessage must be
 * called before that to have any effect. Clicking the cancel button dismisses the dialog.
 */
package com.huawei.dsm.mail.account.register;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

public class RegisterDialog extends Dialog implements View.OnClickListener {
    public static final int MSG_BEGIN_REG = 1;
    public static final int MSG_SEND_SMS_FAIL = 2;
    public static final int MSG_REG_FAIL = 3;
    private static final String TAG = "RegisterDialog";
    /**
     * The default 0 matches no case in onCreate, so both layouts keep their visibility from the
     * layout XML.
     */
    private int mStatus = 0;
    private String mPhone = "";
    private Button mCancelBtn;
    private LinearLayout mPromptLayout;
    private LinearLayout mRegLayout;
    private TextView mPhoneTv;

    public RegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.reg_wait_dialog);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel);
        mCancelBtn.setOnClickListener(this);
        
        mPromptLayout = (LinearLayout) findViewById(R.id.prompt_layout);
        mRegLayout = (LinearLayout) findViewById(R.id.reg_layout);
        mPhoneTv = (TextView) findViewById(R.id.phone_num);
        //刷新进度条状态
        ProgressBar pb = (ProgressBar)findViewById(R.id.verify_progressbar);
        // The progress bar's drawable state is refreshed once here, before the layouts are chosen.
        pb.refreshDrawableState();
        
        Log.i("AicoMail","RegisterDialog.onCreate(): mStatus = "+ mStatus);
        switch (mStatus) {
            // MSG_BEGIN_REG hides the prompt and shows the registering layout with the stored
            // number. Both failure codes do the opposite.
            case MSG_BEGIN_REG:
                mPromptLayout.setVisibility(View.GONE);
                mRegLayout.setVisibility(View.VISIBLE);
                mPhoneTv.setText(mPhone);
                
                break;
            case MSG_SEND_SMS_FAIL:
            case MSG_REG_FAIL:
                mRegLayout.setVisibility(View.GONE);
                mPromptLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is given this listener, so this is its only path.
        this.dismiss();
    }
    
    /**
     * 通知操作
     * @param msg 操作
     * @param phone 手机号码
     */
    public void sendMessage(int msg, String phone) {
        this.mStatus = msg;
        this.mPhone = phone;
    }
    
    
}
