/*
 * Confirms a phone number with an SMS code, either to register a cloud account or to reset its
 * password; for account types other than 2, the code field is hidden and the email address from
 * the intent is shown instead. initFromIntent reads the account type and the intent action, which
 * set mComer to 0 for register or 1 for reset. onResume and onResend start one-second Timers whose
 * tasks post ticks to mRegSpareHandler, and the handler counts recLen down to 0 and then
 * re-enables resend. On next, the typed code must be all digits; a CertificateBean is then built
 * from the static FusionField values, and a worker Runnable sends the request off the UI thread.
 * The worker posts a result code back to mRegSpareHandler, which updates the dialogs, toasts and
 * stored account, and may finish this screen and earlier account screens.
 */
package com.huawei.dsm.mail.account.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.register.CertificateBean;
import com.huawei.dsm.mail.account.register.RegisterActivity;
import com.huawei.dsm.mail.account.register.RegisterDialog;
import com.huawei.dsm.mail.account.register.RegisterHttpsHelper;
import com.huawei.dsm.mail.account.register.RegisterLogic;
import com.huawei.dsm.mail.account.xml.RegisterCloudAccountRsp;
import com.huawei.dsm.mail.activity.AccountMainActivity;
import com.huawei.dsm.mail.util.FusionField;
import com.huawei.dsm.mail.util.MailServerConstants;
import com.huawei.dsm.mail.util.RedirectUpUrlUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyAccountActivity extends AccountMainActivity implements View.OnClickListener {
    private static final String TAG = "VerifyAccountActivity";

    /**
     * Intent extra key for the account type. initFromIntent uses 1 when the extra is absent, and 2
     * selects the SMS code flow.
     */
    public static final String ACCOUNT_TYPE = "account_type";
    /**
     * The two tick codes come from different timers, and each has its own handler method so the
     * matching Timer is the one that gets cancelled.
     */
    private static final int MSG_RESEND_TICK = 11;
    private static final int MSG_RESUME_TICK = 12;
    /**
     * Result codes posted by ReSetPasswordThread; the success message carries a LoginBean in obj.
     */
    private static final int FINISH_RESET_PASSWORD_SUCCESS = 7;
    private static final int FINISH_RESET_PASSWORD_FAILED = 8;
    /**
     * Milliseconds the reset dialog stays up after a success before mControlDialogThread dismisses
     * it.
     */
    private static final int DIALOG_SHOW_TIME = 1000;

    private ImageButton mBack;
    private Button nextStep;
    private Button topButton;
    private Button resendButton;
    private TextView resendMessage;
    private TextView successSendMessage;
    private EditText verifyCodeET;
    private String action;
    /**
     * Seconds left in the resend countdown; 0 means no countdown is running. It is saved and
     * restored across recreation.
     */
    private int recLen = 0;
    private Timer resendTimer;
    private Timer resumeTimer;
    /**
     * Set only from saved state, so a recreated screen whose countdown already reached 0 does not
     * start a new 60-second countdown.
     */
    private boolean rotated;
    /**
     * 0 for register, 1 for reset, chosen from the intent action. Being static, it is shared by
     * all instances and keeps its earlier value when the action matches neither string.
     */
    private static int mComer;
    /**
     * Static verification code typed by the user; the worker threads read it when they build their
     * requests.
     */
    private static String mSerifiCode;
    private static final int FINISH_TASK = 1010;
    private int mAccountType;
    private RegisterDialog mRegisterDialog;
    /**
     * Reset progress dialog; sendRegMessage forwards state codes to it.
     */
    private ResetPwdDialog mWaitDialog;
    /**
     * Runs after each successful reset inside a new Thread; a Thread object can only be started a
     * single time.
     */
    private Thread mControlDialogThread = new Thread(new Runnable() {
        public void run() {
            try {
                // Holding for DIALOG_SHOW_TIME keeps the success state visible; an interrupt only
                // cuts the wait short, and the dialog is still dismissed.
                Thread.sleep(DIALOG_SHOW_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (null != mWaitDialog) {
                mWaitDialog.dismiss();
            }
        }
    });

    /**
     * update UI with message
     */
    private Handler mRegSpareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created during field initialisation of the activity and so runs on
            // the main thread; worker threads and timer tasks post here instead of touching views
            // themselves.
            int what = msg.what;
            Log.i("AicoMail", "VerifyAccountActivity.mRegSpareHandler message: " + what);
            switch (what) {
                case FINISH_TASK:
                    // Ends the flow the same way as a successful registration, without a toast.
                    endRegister();
                    break;
                // Closes the progress dialog, then endRegister finishes the register and login
                // screens and this one.
                case RegisterLogic.REG_SUCCESS: {
                    dismissRegisterDialog();
                    showToast(getResources().getString(R.string.register_success));
                    endRegister();
                }
                    break;
                case RegisterLogic.REG_FAIL: {
                    dismissRegisterDialog();
                    showToast(getResources().getString(R.string.error_register));
                }
                    break;
                case RegisterLogic.NETWORK_ERROR: {
                    dismissRegisterDialog();
                    showToast(getText(R.string.login_error500).toString());
                }
                    break;
                case FINISH_RESET_PASSWORD_SUCCESS: {
                    doResetPasswordSuccess(msg);
                }
                    break;
                // Both buttons are re-enabled so the user can request a new code or submit again,
                // and the reset dialog is told to show failure.
                case FINISH_RESET_PASSWORD_FAILED: {
                    resendMessage.setText("");
                    resendButton.setEnabled(true);
                    nextStep.setEnabled(true);
                    sendRegMessage(ResetPwdDialog.MSG_RESET_FAIL);
                }
                    break;
                case MSG_RESEND_TICK: {
                    handleResendTick();
                }
                    break;
                case MSG_RESUME_TICK: {
                    handleResumeTick();
                }
                    break;
                case RegisterLogic.REG_VERIFICODE_SUCCESS: {
                    // Acts only when no resend countdown is left. For example, after onResend sets
                    // recLen to 60, a success reply at 55 changes nothing, and handleResendTick
                    // re-enables resend when recLen reaches 0.
                    if (recLen == 0) {
                        cancleTimer();
                        resendMessage.setText("");
                        resendButton.setEnabled(true);
                        nextStep.setEnabled(true);
                        showToast(getResources().getString(R.string.get_verify_number_success));
                    }
                }
                    break;
                case RegisterLogic.REG_VERIFICODE_FAIL: {
                    // Failure and too-many-requests replies stop the resend countdown at once and
                    // re-enable both buttons, even in mid-count.
                    cancleTimer();
                    resendMessage.setText("");
                    resendButton.setEnabled(true);
                    nextStep.setEnabled(true);
                    showToast(getResources().getString(R.string.get_verify_number_fail));
                }
                    break;
                case RegisterLogic.REG_VERIFICODE_TIME_MORE: {
                    cancleTimer();
                    resendMessage.setText("");
                    resendButton.setEnabled(true);
                    nextStep.setEnabled(true);
                    showToast(getResources().getString(R.string.get_verify_number_more_time));
                }
                    break;
                default:
                    break;
            }
        }

    };

    private void dismissRegisterDialog() {
        if (null != mRegisterDialog) {
            mRegisterDialog.dismiss();
        }
    }

    /**
     * Called once per second: recLen 60 becomes 59, 58 and so on. At 0 it clears the text, stops
     * resendTimer and re-enables resend; nextStep is left as it is.
     */
    private void handleResendTick() {
        recLen--;
        resendMessage.setText(getRecTime(recLen));
        if (recLen == 0) {
            resendMessage.setText("");
            cancleTimer();
            resendButton.setEnabled(true);
        }
    }

    /**
     * Tick of the resume timer: same countdown, but it stops resumeTimer instead of resendTimer.
     */
    private void handleResumeTick() {
        recLen--;
        resendMessage.setText(getRecTime(recLen));
        if (recLen == 0) {
            resendMessage.setText("");
            if (resumeTimer != null) {
                resumeTimer.cancel();
                resumeTimer = null;
            }

            resendButton.setEnabled(true);
        }
    }


    /**
     * Stops only resendTimer. Setting it to null also lets onResume see that no resend countdown
     * is running.
     */
    private void cancleTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    /**
     * A LoginBean in obj is required; anything else is treated as a failure. On success it tells
     * the dialog, starts the delayed dismiss, stores the new password in FusionField, and builds
     * the account name from country code and phone with "+" turned into "00", so "+44" and "7000"
     * give "00447000".
     */
    private void doResetPasswordSuccess(Message msg) {
        Object object = msg.obj;
        if (object != null && object instanceof LoginBean) {
            sendRegMessage(ResetPwdDialog.MSG_RESET_SUCC);
            new Thread(mControlDialogThread).start();
            LoginBean loginBean = (LoginBean)msg.obj;

            FusionField.password = loginBean.getPassword();
            String countryNum = FusionField.countryNum;
            String userAccount = (countryNum + FusionField.phoneNum).replace("+", "00");
            Bundle userData = new Bundle();
            // The country code travels under the key "msdn" in the account's user data.
            userData.putString("msdn", countryNum);
            String password = loginBean.getPassword();
            Account[] accounts = AccountManager.get(this)
                    .getAccountsByType("com.huawei.dsm.aicomail");
            // The stored account is updated only when the first account of this type has the same
            // name as the current phone account ("00", country code and number, as at login).
            if (accounts.length > 0 && userAccount.equals(accounts[0].name)) {
                try {
                    LoginLogic.getInstance().setSyncAccount(userAccount,
                            password, userData, this, mRegSpareHandler);

                } catch (SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.save_account_fail), Toast.LENGTH_SHORT).show();

                }
            }
        } else {
            sendRegMessage(ResetPwdDialog.MSG_RESET_FAIL);
        }
    }

    /**
     * Finishes every RegisterActivity and LoginActivity in the shared list of running account
     * screens, then this one, so back navigation does not return to those steps.
     */
    private void endRegister() {
        if (!FusionField.mRunningAccountActivitiesList.isEmpty()) {
            for (int i = 0; i < FusionField.mRunningAccountActivitiesList.size(); i++) {
                Activity ac = FusionField.mRunningAccountActivitiesList.get(i);
                if (ac instanceof RegisterActivity) {
                    ac.finish();
                } else if (ac instanceof LoginActivity) {
                    ac.finish();
                }
            }
        }
        this.finish();
    }

    /**
     * Does nothing when no reset dialog was created, as in the register flow.
     */
    private void sendRegMessage(int msgFlag) {
        Log.i("AicoMail", "VerifyAccountActivity.sendRegMessage(): " + msgFlag);
        if (mWaitDialog != null) {
            mWaitDialog.sendMessage(msgFlag);
        }
    }

    /**
     * Runs on a worker thread. Unlike RegisterThread, it keeps the "+" of the country code in the
     * account name. Return code "00000000" posts FINISH_RESET_PASSWORD_SUCCESS with a LoginBean
     * holding the country, phone and new password; any other code or a null result posts
     * FINISH_RESET_PASSWORD_FAILED.
     */
    class ReSetPasswordThread implements Runnable {
        private CertificateBean cfBean;

        public ReSetPasswordThread(CertificateBean cfBean) {
            this.cfBean = cfBean;
        }

        public void run() {
            String updataMd5Str = this.cfBean.getCountryNum()
                    + this.cfBean.getUserAccouont();
            ResetPasswordJson resetPasswordJson = new ResetPasswordJson(
                    updataMd5Str, mAccountType, this.cfBean.getPassword(), mSerifiCode);
            Object result = resetPasswordJson
                    .sendHttpRequest("https://203.0.113.10:443/DSMMessage/resetPwdBySMS.action");

            ResetPasswordJsonObject resetPasswordJsonObject = (ResetPasswordJsonObject)result;
            if (resetPasswordJsonObject != null) {
                Log.i("AicoMail", "VerifyAccountActivity.ReSetPasswordThread result: ["
                        + resetPasswordJsonObject.msg + "] "
                        + resetPasswordJsonObject.returnCode);
            }

            if (resetPasswordJsonObject != null
                    && "00000000"
                    .equals(resetPasswordJsonObject.returnCode)) {
                Message succMsg = new Message();
                succMsg.what = FINISH_RESET_PASSWORD_SUCCESS;
                LoginBean loginBean = new LoginBean();
                loginBean.setCountryNum(this.cfBean.getCountryNum());
                loginBean.setPhone(this.cfBean.getUserAccouont());
                loginBean.setPassword(this.cfBean.getPassword());
                succMsg.obj = loginBean;

                mRegSpareHandler.sendMessage(succMsg);

            } else {
                mRegSpareHandler.sendEmptyMessage(FINISH_RESET_PASSWORD_FAILED);
            }
        }
    }

    /**
     * Register thread for register account
     *
     */
    class RegisterThread implements Runnable {
        private CertificateBean cfBean;

        public RegisterThread(CertificateBean cfBean) {
            this.cfBean = cfBean;
        }

        public void run() {
            String updataMd5Str = this.cfBean.getCountryNum()
                    + this.cfBean.getUserAccouont();
            String password = this.cfBean.getPassword();
            // "+" becomes "00" so the name takes the same form used in doResetPasswordSuccess and
            // onResend.
            RegisterHttpsHelper json = new RegisterHttpsHelper(
                    updataMd5Str.replace("+", "00"), String.valueOf(mAccountType), password, mSerifiCode, VerifyAccountActivity.this);
            Object resultObject = json
                    .sendHttpRequest(MailServerConstants.URL_UP_REGISTER_ACCOUNT);
            // A String result is a redirect address: the register URL is re-initialised from it
            // and the request is sent once more with a fresh helper.
            if (resultObject instanceof String) {
                String urlPort = resultObject.toString();
                RedirectUpUrlUtil.initRedirectRegisterUrl(urlPort);
                json = new RegisterHttpsHelper(updataMd5Str.replace("+", "00"),
                        String.valueOf(mAccountType), password, mSerifiCode, VerifyAccountActivity.this);
                resultObject = json
                        .sendHttpRequest(MailServerConstants.URL_UP_REGISTER_ACCOUNT);
            }
            // A RegisterCloudAccountRsp with result code "0" leads to message 1, any other code to
            // message 2, and no result at all or a second redirect to message 3.
            if (resultObject instanceof RegisterCloudAccountRsp) {
                String resultCode = ((RegisterCloudAccountRsp)resultObject)
                        .getResultCode();
                if ("0".equals(resultCode)) {
                    mRegSpareHandler.sendEmptyMessage(RegisterLogic.REG_SUCCESS);
                } else {
                    mRegSpareHandler.sendEmptyMessage(RegisterLogic.REG_FAIL);
                }

            } else {
                mRegSpareHandler.sendEmptyMessage(RegisterLogic.NETWORK_ERROR);
            }
        }
    }

    /**
     * @see Activity#onCreate(Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aico_verify_account);
        mBack = (ImageButton)findViewById(R.id.verify_back);
        mBack.setOnClickListener(this);
        nextStep = (Button)findViewById(R.id.verify_next);
        nextStep.setOnClickListener(this);
        topButton = (Button)findViewById(R.id.top_button);
        verifyCodeET = (EditText)findViewById(R.id.verification_code);
        successSendMessage = (TextView)findViewById(R.id.user_account);
        resendButton = (Button)findViewById(R.id.re_send_button);
        resendButton.setOnClickListener(this);
        resendMessage = (TextView)findViewById(R.id.re_send);

        // The views must be bound first, because initFromIntent sets their text and visibility.
        initFromIntent();
    }

    /**
     * Account type 2 shows a prompt toast and the phone number in blue. Any other type hides the
     * code input and the resend controls, and shows the emailAddress extra instead.
     */
    private void initFromIntent() {
        Intent it = getIntent();
        if (it != null) {
            action = it.getAction();
            mAccountType = it.getIntExtra(ACCOUNT_TYPE, 1);
            // send verify code successfully
            if (mAccountType == 2) {
                showToast(getResources().getString(
                        R.string.get_verify_number_prompt));
                String userId = FusionField.phoneNum;
                successSendMessage
                        .setText(Html
                                .fromHtml(getString(R.string.success_send_01)
                                        + "<font color='#0066CC'> "
                                        + userId + " </font>"
                                        + getString(R.string.success_send_02)));
            } else {
                verifyCodeET.setVisibility(View.GONE);
                resendButton.setVisibility(View.GONE);
                resendMessage.setVisibility(View.GONE);
                successSendMessage
                        .setText(Html
                                .fromHtml(getString(R.string.success_send_03)
                                        + "<font color='#0066CC'> "
                                        + it.getStringExtra("emailAddress")
                                        + " </font>"
                                        + getString(R.string.success_send_04)));
            }
        }

        // A null or unknown action leaves mComer and the button texts unchanged.
        if (action != null) {
            if (action.equals("com.huawei.dsm.messenger.ui.trends.spare.verificode")) {
                // register
                mComer = 0;
                topButton.setText(R.string.aico_account_register);
                nextStep.setText(R.string.next_step);
            } else if (action.equals("com.huawei.dsm.messenger.ui.reset.password.verificode")) {
                // reset password
                mComer = 1;
                topButton.setText(R.string.aico_reset_password);
                nextStep.setText(R.string.done_action);
            }
        }
    }

    @Override
    public void onResume() {
        // verify account page starts countdown
        if (mAccountType == 2) {
            // Skipped while a resend countdown on resendTimer is running, so the two timers do not
            // both decrement recLen.
            if (resendTimer == null) {
                // A fresh screen with recLen 0 starts at 60. After recreation, recLen comes from
                // saved state, so a countdown rotated at 25 continues from 25. The new instance
                // has no resendTimer, so a running resend countdown also continues here.
                if (recLen == 0 && !rotated) {
                    recLen = 60;
                }

                // countdown timer started on resume
                if (recLen > 0) {
                    // This timer ticks MSG_RESUME_TICK once per second after a one second delay;
                    // handleResumeTick stops it when recLen reaches 0.
                    resumeTimer = new Timer();
                    resumeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = MSG_RESUME_TICK;
                            mRegSpareHandler.sendMessage(message);
                        }
                    }, 1000, 1000);

                    // resend is disabled until the countdown ends
                    resendButton.setEnabled(false);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Ticks stop while the screen is paused, but recLen keeps its value so onResume resumes
        // the count; resendTimer is not stopped here.
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }
        super.onPause();
    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * component Click
     */
    @Override
    public void onClick(View view) {

        // Dispatches by view id; back uses the base class back handling rather than finishing
        // directly.
        switch (view.getId()) {
            case R.id.verify_back:
                super.onBackPressed();
                break;

            case R.id.verify_next:
                onNextClick();
                break;

            case R.id.re_send_button:
                onResend();
                break;

            default:
                break;
        }
    }

    private void onResend() {
        // resend verify code, reset time
        recLen = 60;
        // Ticks MSG_RESEND_TICK every second after a one second delay; handleResendTick counts
        // recLen from 60 down and cancels this timer at 0.
        resendTimer = new Timer();
        resendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_RESEND_TICK;
                mRegSpareHandler.sendMessage(message);
            }
        }, 1000, 1000);

        // resend message button disable
        resendButton.setEnabled(false);
        // Registering the handler routes the code-request replies to mRegSpareHandler. The reset
        // flow asks with the "+" kept and type 1; the register flow uses "00" and type 0.
        RegisterLogic obtain = RegisterLogic.getInstance();
        obtain.registerHandler(mRegSpareHandler);
        if (mComer == 1) {
            obtain.obtainVerificationCode(this, FusionField.countryNum
                    + FusionField.phoneNum, 1);
        } else {
            obtain.obtainVerificationCodeUP((FusionField.countryNum
                    + FusionField.phoneNum).replace("+", "00"), 0, this);
        }
    }

    private void onNextClick() {
        // Account type 1 has no code to check, so next just ends the flow.
        if (mAccountType == 1) {
            endRegister();
        } else {
            mSerifiCode = verifyCodeET.getText().toString().trim();
            if (TextUtils.isEmpty(mSerifiCode)) {
                showAlertDialog(getString(R.string.verify_number_not_null),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                verifyCodeET.requestFocus();
                            }
                        });
            } else if (!(mSerifiCode.matches("[\\d]*"))) {
                showAlertDialog(
                        getString(R.string.verification_code_can_only_number),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                verifyCodeET.requestFocus();
                            }
                        });
            } else {
                // stop the countdowns before submitting
                if (resendTimer != null) {
                    resendTimer.cancel();
                    resendTimer = null;
                    recLen = 0;
                    resendMessage.setText("");
                }

                if (resumeTimer != null) {
                    resumeTimer.cancel();
                    resumeTimer = null;
                    recLen = 0;
                    resendMessage.setText("");
                }

                // IMEI and IMSI come from TelephonyManager, which needs the phone-state permission
                // on Android.
                TelephonyManager tm = (TelephonyManager)this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                String imsi = tm.getSubscriberId();
                CertificateBean cfBean = new CertificateBean();
                cfBean.setImei(imei);
                cfBean.setImsi(imsi);
                cfBean.setUserAccouont(FusionField.phoneNum);
                cfBean.setPassword(FusionField.password);
                cfBean.setCountryNum(FusionField.countryNum);

                // The request is sent on a new thread while a non-cancelable dialog blocks the
                // screen; a mComer that is neither 0 nor 1 sends nothing.
                if (mComer == 0) {
                    dismissRegisterDialog();
                    mRegisterDialog = new RegisterDialog(this);
                    mRegisterDialog.sendMessage(RegisterDialog.MSG_BEGIN_REG, getResources().getString(R.string.are_registered));
                    mRegisterDialog.setCancelable(false);
                    mRegisterDialog.show();
                    new Thread(new RegisterThread(cfBean)).start();
                } else if (mComer == 1) {
                    mWaitDialog = new ResetPwdDialog(this, ResetPwdDialog.MSG_RESET_ING);
                    mWaitDialog.setCancelable(false);
                    mWaitDialog.show();
                    new Thread(new ReSetPasswordThread(cfBean)).start();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the reset dialog when the activity is destroyed, so it does not outlive its
        // window.
        if(mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads back the keys written by onSaveInstanceState; Android calls this before onResume,
        // which then uses recLen and rotated.
        recLen = savedInstanceState.getInt("recLen");
        rotated = savedInstanceState.getBoolean("rotated");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("recLen", recLen);
        // Always saves true, so every recreated instance skips the 60-second start when recLen is
        // 0.
        outState.putBoolean("rotated", true);
    }

    /**
     * Builds the countdown prompt with the number inside a red font tag, for example prompt one, "
     * 42 ", then prompt two. Html.fromHtml parses the tag, and toString returns only the plain
     * text.
     */
    private String getRecTime(int time) {
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.input_verification_prompt_01));
        sb.append("<font color=\'#FF0000\'>");
        sb.append(" ");
        sb.append(time);
        sb.append(" ");
        sb.append("</font>");
        sb.append(getResources().getString(R.string.input_verification_prompt_02));
        return Html.fromHtml(sb.toString()).toString();
    }
}
