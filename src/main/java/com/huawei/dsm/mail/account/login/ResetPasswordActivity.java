/*
 * Drives a password-reset screen with two tabs, email and phone. The chosen tab is held in mMode
 * and applied to the views by setTabLayout on each resume. In email mode the address is checked, a
 * wait dialog appears and a background Runnable sends the server request. Its outcome returns
 * through mEmailResetPwdHandler on the main thread, which updates the dialog and, on success,
 * opens VerifyAccountActivity. In phone mode the country code, number and password go into the
 * shared FusionField statics, a verification code is requested and VerifyAccountActivity opens at
 * once. Both success paths finish any open login and register screens along with this one. The
 * country is preselected from the SIM's mobile country code and can be changed through
 * SelectCountryActivity.
 */
package com.huawei.dsm.mail.account.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.register.CertificateBean;
import com.huawei.dsm.mail.account.register.RegisterActivity;
import com.huawei.dsm.mail.account.register.RegisterLogic;
import com.huawei.dsm.mail.activity.AccountMainActivity;
import com.huawei.dsm.mail.util.FusionField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordActivity extends AccountMainActivity implements View.OnClickListener {
    private static final String TAG = "ResetPasswordActivity";

    /**
     * Request code for the country picker; onActivityResult does not check it.
     */
    private static final int SELECT_COUNTRY_RESLUT = 1;

    private ImageButton mBack;

    private Button mNextBtn;

    private Button mSelectedCountryButton;

    private RelativeLayout mEmailReset, mPhoneReset;

    private RelativeLayout mPhoneResetLayout;

    private InputMethodManager mInputMethodManager;

    private EditText mEmailAddressET;

    private EditText mPasswordEditText;

    private EditText mPhoneEditText;

    private List<CountryItem> mCountryLists = new ArrayList<CountryItem>();

    /**
     * Dialing code of the selected country, without "+". It stays null until a country is matched
     * from the SIM or picked, and while null it blocks phone reset.
     */
    private String mCountryCode;

    private String mSelectCountryTextCh;

    private String mSelectCountryTextEn;

    private ResetPwdDialog mWaitDialog;

    private final static String MODE = "mode";

    private static final int EMAIL_RESET = 1;

    private static final int PHONE_RESET = 2;

    /**
     * Holds EMAIL_RESET or PHONE_RESET; it is saved and restored across recreation under the MODE
     * key.
     */
    private int mMode;

    /**
     * Number of leading subscriber-id digits read as the mobile country code.
     */
    private static final int MCC_LENGTH = 3;

    /**
     * Milliseconds slept by mControlDialogThread.
     */
    private static final int DIALOG_SHOW_TIME = 1000;

    /**
     * Message codes that EmailResetPasswordThread posts to mEmailResetPwdHandler.
     */
    private static final int FINISH_RESET_PASSWORD_SUCCESS = 1;

    private static final int FINISH_RESET_PASSWORD_FAILED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aico_reset_password);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Email is the default tab until a tab click or restored state changes it.
        mMode = EMAIL_RESET;
        initLayout();
    }

    public void onResume() {
        super.onResume();
        // Applies mMode each time the screen returns. onRestoreInstanceState runs between onCreate
        // and onResume, so a restored mode takes effect here.
        setTabLayout();
    }

    private void initLayout() {
        mBack = (ImageButton) findViewById(R.id.reset_back);
        mBack.setOnClickListener(this);
        mNextBtn = (Button) findViewById(R.id.reset_next);
        mNextBtn.setOnClickListener(this);
        mEmailReset = (RelativeLayout) findViewById(R.id.email_reset);
        mPhoneReset = (RelativeLayout) findViewById(R.id.phone_reset);
        mEmailReset.setOnClickListener(this);
        mPhoneReset.setOnClickListener(this);
        mEmailAddressET = (EditText) findViewById(R.id.email_address);
        mPhoneResetLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
        mSelectedCountryButton = (Button) findViewById(R.id.select_country);
        mSelectedCountryButton.setOnClickListener(this);
        // Uses the shared cached list from LoginLogic, loaded with the application context.
        mCountryLists = LoginLogic.getInstance().getCountryCode(DSMMail.app);
        String mccImsi = null;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        // Needs more than three characters; for example, a subscriber id starting "46001" yields
        // "460". A shorter or missing id leaves mccImsi null, and no country is preselected.
        if (imsi != null && imsi.length() > MCC_LENGTH) {
            mccImsi = imsi.substring(0, MCC_LENGTH);
            Log.i("AicoMail", "ResetPasswordActivity.initLayout(): mccImsi = " + mccImsi);
        }
        // A code of "310" is looked up as "460".
        if ("310".equals(mccImsi)) {
            mccImsi = "460";
        }
        // The loop does not stop at the first hit, so if several countries share the code, the
        // last one in the list is selected.
        for (int i = 0; i < mCountryLists.size(); i++) {
            CountryItem countryItem = mCountryLists.get(i);
            String mcc = countryItem.getMcc();
            if (mccImsi != null && mccImsi.equals(mcc)) {
                changeSelecedCountryEditText(countryItem);
            }
        }
        mPhoneEditText = (EditText) findViewById(R.id.phone_num);
        mPasswordEditText = (EditText) findViewById(R.id.login_password);
        mPhoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the phone field moves focus to the password field. Returning false
                // leaves the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mPasswordEditText.requestFocus();
                }
                return false;
            }
        });

        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Send action starts the same reset as the Next button.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    resetPassword();
                }
                return false;
            }
        });
        startWithInputSoft();
    }

    /**
     * Focuses the email field at once and forces the soft keyboard up 300 ms later. The TimerTask
     * runs on the Timer's own background thread, not the UI thread.
     */
    private void startWithInputSoft() {
        mEmailAddressET.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                mInputMethodManager.showSoftInput(mEmailAddressET,
                        InputMethodManager.SHOW_FORCED);
                mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    /**
     * Handles any returned result regardless of request or result code, and a null intent keeps
     * the current country. The returned name is compared with the Chinese or English name
     * depending on whether the UI language is "zh", and the first match wins. The keyboard is
     * brought back in every case.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String countryName = data.getStringExtra("CountryName");
            for (int i = 0; i < mCountryLists.size(); i++) {
                CountryItem countryItem = mCountryLists.get(i);
                String couName = null;
                String language = this.getResources().getConfiguration().locale.getLanguage();
                if (Locale.CHINESE.toString().equals(language)) {
                    couName = countryItem.getChName();
                } else {
                    couName = countryItem.getEnName();
                }
                if (couName != null && couName.equals(countryName)) {
                    changeSelecedCountryEditText(countryItem);
                    break;
                }
            }
        }
        startWithInputSoft();
    }

    /**
     * Reads the inputs for the current mode and, if verifyUserInfo passes, starts the phone or the
     * email flow. In phone mode with no country chosen, it opens the picker instead and returns
     * without sending anything.
     */
    private void resetPassword() {
        mInputMethodManager.hideSoftInputFromWindow(mSelectedCountryButton.getWindowToken(), 0);
        String msdn = "";
        String userAccount;
        String password = mPasswordEditText.getText().toString();
        if (mMode == EMAIL_RESET) {
            userAccount = mEmailAddressET.getText().toString();
        } else {
            userAccount = mPhoneEditText.getText().toString();
            // mCountryCode is null when no country was matched, so the user picks one first.
            if (mCountryCode == null) {
                onClick(mSelectedCountryButton);
                return;
            }
            // For example, country code "86" gives "+86", and the verification request below
            // receives "+86" followed by the typed number.
            msdn = "+" + mCountryCode;
        }
        if (verifyUserInfo(userAccount, password)) {
            // Registered before either branch, so RegisterLogic holds this activity's handler in
            // both modes.
            RegisterLogic.getInstance().registerHandler(mEmailResetPwdHandler);
            if (mMode == PHONE_RESET) {
                // Shared statics carry the number and new password on to the verification screens.
                FusionField.countryNum = msdn;
                FusionField.phoneNum = userAccount;
                FusionField.password = password;
                RegisterLogic.getInstance()
                        .obtainVerificationCode(
                                this,
                                FusionField.countryNum + FusionField.phoneNum,
                                1);
                Intent intent = new Intent();
                intent.setAction("com.huawei.dsm.messenger.ui.reset.password.verificode");
                intent.setClass(this, VerifyAccountActivity.class);
                intent.putExtra("account_type", mMode);
                startActivity(intent);
                // Closes this screen together with any open login and register screens.
                endReset();
            } else {
                // The dialog cannot be cancelled and stays up until the handler sends it a success
                // or failure status.
                mWaitDialog = new ResetPwdDialog(this, ResetPwdDialog.MSG_RESET_ING);
                mWaitDialog.setCancelable(false);
                mWaitDialog.show();
                CertificateBean cfBean = new CertificateBean();
                cfBean.setUserAccouont(userAccount);
                // The network call runs off the UI thread, and its result comes back through
                // mEmailResetPwdHandler.
                new Thread(new EmailResetPasswordThread(cfBean)).start();
            }
        }
    }

    /**
     * Returns true for any other mode value. In phone mode the password is checked only if the
     * number passes. Email mode checks only the address; the password field is hidden there and
     * ignored.
     */
    private boolean verifyUserInfo(String userAccount, String password) {
        boolean flag = true;
        if (mMode == PHONE_RESET) {
            flag = verifyPhoneNum(userAccount, mPhoneEditText);
            if (flag) {
                flag = verifyPassword(password, mPasswordEditText);
            }
        } else if (mMode == EMAIL_RESET) {
            flag = verifyEmailAddress(userAccount, mEmailAddressET);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_country:
                // Hides the keyboard before launching the picker; the choice arrives in
                // onActivityResult.
                mInputMethodManager.hideSoftInputFromWindow(mSelectedCountryButton.getWindowToken(), 0);
                Intent intent = new Intent();
                intent.setClass(this, SelectCountryActivity.class);
                startActivityForResult(intent, SELECT_COUNTRY_RESLUT);
                break;

            case R.id.reset_back:
                super.onBackPressed();
                break;

            case R.id.reset_next:
                resetPassword();
                break;

            case R.id.email_reset:
                mMode = EMAIL_RESET;
                setTabLayout();
                break;

            case R.id.phone_reset:
                mMode = PHONE_RESET;
                setTabLayout();
                break;

            default:
                break;
        }
    }

    /**
     * Records the country's dialing code and both names, then shows the name for the UI language:
     * "zh" shows the Chinese name, anything else the English one.
     */
    private void changeSelecedCountryEditText(CountryItem countryItem) {
        String language = this.getResources().getConfiguration().locale.getLanguage();
        mCountryCode = countryItem.getCountryCode();
        mSelectCountryTextCh = countryItem.getChName();
        mSelectCountryTextEn = countryItem.getEnName();
        if (Locale.CHINESE.toString().equals(language)) {
            mSelectedCountryButton.setText(mSelectCountryTextCh);
        } else {
            mSelectedCountryButton.setText(mSelectCountryTextEn);
        }
    }

    /**
     * Finishes every RegisterActivity or LoginActivity in the shared FusionField list, then this
     * activity, so none of them remain on the back stack.
     */
    private void endReset() {
        Activity runningActivity;
        if (!FusionField.mRunningAccountActivitiesList.isEmpty()) {
            for (int i = 0; i < FusionField.mRunningAccountActivitiesList.size(); i++) {
                runningActivity = FusionField.mRunningAccountActivitiesList.get(i);
                if (runningActivity instanceof RegisterActivity
                        || runningActivity instanceof LoginActivity) {
                    runningActivity.finish();
                }
            }
        }
        finish();
    }

    /**
     * Email mode hides the password field and phone row. Phone mode shows them and clears the
     * password each time it is applied, including on every resume.
     */
    private void setTabLayout() {
        switch (mMode) {
            case EMAIL_RESET:
                mPasswordEditText.setVisibility(View.GONE);
                mEmailReset.setBackgroundResource(R.drawable.login_tab_selected);
                mPhoneReset.setBackgroundResource(R.drawable.login_tab_normal);
                mEmailAddressET.setVisibility(View.VISIBLE);
                mEmailAddressET.requestFocus();
                mPhoneResetLayout.setVisibility(View.GONE);
                break;

            case PHONE_RESET:
                mPasswordEditText.setVisibility(View.VISIBLE);
                mPasswordEditText.setText("");
                mPhoneReset.setBackgroundResource(R.drawable.login_tab_selected);
                mEmailReset.setBackgroundResource(R.drawable.login_tab_normal);
                mEmailAddressET.setVisibility(View.GONE);
                mPhoneResetLayout.setVisibility(View.VISIBLE);
                mPhoneEditText.requestFocus();
                break;

            default:
                break;

        }
    }

    /**
     * Runs after each success message inside a new Thread; a Thread object can only be started a
     * single time.
     */
    private Thread mControlDialogThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(DIALOG_SHOW_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * Created during construction on the main thread, so its messages are handled there even when
     * sent from EmailResetPasswordThread.
     */
    private Handler mEmailResetPwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.i("AicoMail", "ResetPasswordActivitymEmailResetPwdHandler: " + what);
            switch (what) {
                case FINISH_RESET_PASSWORD_SUCCESS:
                    // A success message without a LoginBean is shown as a failure and goes no
                    // further.
                    if (msg.obj == null || (!(msg.obj instanceof LoginBean))) {
                        sendResetMessage(ResetPwdDialog.MSG_RESET_FAIL);
                        return;
                    }
                    sendResetMessage(ResetPwdDialog.MSG_RESET_SUCC);
                    new Thread(mControlDialogThread).start();
                    LoginBean loginBean = (LoginBean) msg.obj;
                    Intent intent = new Intent();
                    intent.setAction("com.huawei.dsm.messenger.ui.reset.password.verificode");
                    intent.setClass(ResetPasswordActivity.this, VerifyAccountActivity.class);
                    intent.putExtra("account_type", mMode);
                    // Here the bean's phone field holds the email account set by
                    // EmailResetPasswordThread; it is passed on as the "emailAddress" extra.
                    intent.putExtra("emailAddress", loginBean.getPhone());
                    startActivity(intent);
                    endReset();
                    break;

                case FINISH_RESET_PASSWORD_FAILED:
                    sendResetMessage(ResetPwdDialog.MSG_RESET_FAIL);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Forwards a status code to the wait dialog. It does nothing in phone mode, where the dialog
     * is never created.
     */
    private void sendResetMessage(int msg) {
        Log.i("AicoMail", "ResetPasswordActivity.sendResetMessage(): " + msg);
        if (mWaitDialog != null) {
            mWaitDialog.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the wait dialog so it does not outlive the activity's window when the activity
        // is destroyed mid-request.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied to the views by setTabLayout in the following onResume.
        mMode = savedInstanceState.getInt(MODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MODE, mMode);
    }

    /**
     * Sends the email reset request and turns the response into a success or failure message for
     * mEmailResetPwdHandler.
     */
    class EmailResetPasswordThread implements Runnable {

        private CertificateBean cfBean;

        public EmailResetPasswordThread(CertificateBean cfBean) {
            this.cfBean = cfBean;
        }

        @Override
        public void run() {
            ResetPasswordJsonObject resetPasswordJsonObject = null;
            // The account is passed as both the first and third argument; mMode is read from the
            // activity when run executes.
            ResetPasswordJson json = new ResetPasswordJson(cfBean.getUserAccouont(), mMode,
                    cfBean.getUserAccouont());

            Object responseObj = json
                    .sendHttpRequest("https://203.0.113.10:443/DSMMessage/sendResetPwdUrlToEmail.action");
            resetPasswordJsonObject = (ResetPasswordJsonObject) responseObj;

            if (resetPasswordJsonObject != null) {
                Log.i("AicoMail", TAG + " EmailResetPasswordThread register result: ["
                        + resetPasswordJsonObject.msg + "] "
                        + resetPasswordJsonObject.returnCode);
            }
            // Counts as success only when a reply was parsed and its return code is "00000000". A
            // null reply or any other code is reported as failure, without details.
            if (resetPasswordJsonObject != null
                    && "00000000".equals(resetPasswordJsonObject.returnCode)) {
                Message succMsg = new Message();
                succMsg.what = FINISH_RESET_PASSWORD_SUCCESS;
                LoginBean bean = new LoginBean();
                // Carries the email account back to the handler in the bean's phone field.
                bean.setPhone(cfBean.getUserAccouont());
                succMsg.obj = bean;
                mEmailResetPwdHandler.sendMessage(succMsg);

            } else {
                mEmailResetPwdHandler.sendEmptyMessage(FINISH_RESET_PASSWORD_FAILED);
            }
        }
    }
}
