/*
 * Gates the mail app behind a four-character lock code, typed one character per EditText. onCreate
 * closes at once unless a password is set and the app is currently locked. Otherwise init gives
 * each box a TextWatcher that posts a delayed message to one shared Handler, and gives boxes two
 * to four key listeners that step focus back on delete. When the message runs, the four boxes are
 * copied into the mPwd*C fields and, if all hold text, the joined string is checked against the
 * stored password. A match unlocks the app and closes the activity; a miss clears every box. A
 * forgot-password link offers to compose a recovery mail for the default account.
 */
package com.huawei.dsm.mail.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.widget.AicoAppWidget;

/**
 * 应用锁密码验证页面。
 */
public class PasswordVerifyActivity extends Activity {

    // 每个密码输入框
    private EditText mDsmPwdFirst;

    private EditText mDsmPwdSecond;

    private EditText mDsmPwdThird;

    private EditText mDsmPwdForth;

    // 提示信息
    private TextView mInputPasswrodPromt;

    // 忘记密码
    private TextView mForgetPassword;

    // 每一个密码框内容
    private String mPwdFirstC = "";

    /**
     * Rewritten from the boxes by isEmpty before each check, and joined in box order by
     * handleMessage.
     */
    private String mPwdSecondC = "";

    private String mPwdThirdC = "";

    private String mPwdForthC = "";

    /**
     * Action of the launching intent, replaced on each onNewIntent; after a match, matchPwd opens
     * the home screen only when this equals the widget's input-password action.
     */
    private String mAction;

    /**
     * Created in init on the UI thread, so handleMessage runs there too and may touch the views
     * directly.
     */
    private Handler delayHander;

    /**
     * Milliseconds from a box gaining text to the password check; each change posts its own
     * message, and each run re-reads all four boxes.
     */
    private static final int DELAY_TIME = 200;

    // 邮箱地址中替换为*的字符位置
    private static final int INDEX_THIRD_CHAR = 2;

    private static final int INDEX_FOURTH_CHAR = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果未设置密码或者是在没有锁定邮箱应用时跳转到此环节直接finish
        if (!(DSMMail.isSettingPassword() && DSMMail.isLockApplication())) {
            // Both flags must be true to stay; returning here skips setContentView and init, so
            // the views and handler are never created.
            finish();
            return;
        }
        // Placed before setContentView because window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_input);

        final Intent intent = getIntent();
        mAction = intent.getAction();
        init(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same instance can serve a new launch; only the action and prompt text are reset, and
        // any characters already typed stay in the boxes.
        mAction = intent.getAction();
        mInputPasswrodPromt.setText(R.string.input_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 功能描述：密码验证初始化
     * 
     * @param intent
     */
    private void init(Intent intent) {
        delayHander = new Handler(){

            public void handleMessage(Message msg) {
                // isEmpty returns true only when all four boxes hold text, and as a side effect
                // focuses the first empty box.
                if (isEmpty().booleanValue()) {
                    // For boxes holding 1, 2, a and b this gives "12ab".
                    String pwdInput = mPwdFirstC + mPwdSecondC + mPwdThirdC + mPwdForthC;
                    matchPwd(pwdInput);
                }

            }
        };
        // 第一个密码输入框
        TextWatcher firstTextWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Clearing a box, as matchPwd and exchangeFocus do, also fires this watcher; the
                // empty check stops such changes from posting a check or changing input types.
                if (!TextUtils.isEmpty(s)) {
                    // Focus reaches the next box only when this delayed check runs, since isEmpty
                    // focuses the first empty box.
                    delayHander.sendEmptyMessageDelayed(0, DELAY_TIME);
                    // The next box's keyboard follows this character: a digit gives a number
                    // keyboard, anything else a text keyboard.
                    saveStateToNext(s, mDsmPwdSecond);
                }
            }
        };
        // 第二个密码输入框
        TextWatcher secondTextWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    delayHander.sendEmptyMessageDelayed(0, DELAY_TIME);
                    saveStateToNext(s, mDsmPwdThird);
                }
            }
        };
        // 第三个密码输入框
        TextWatcher thirdTextWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    delayHander.sendEmptyMessageDelayed(0, DELAY_TIME);
                    saveStateToNext(s, mDsmPwdForth);
                }
            }
        };
        // 第四个密码输入框
        TextWatcher forthTextWatcher = new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    delayHander.sendEmptyMessageDelayed(0, DELAY_TIME);
                    // The fourth box has no next box, so text that lands here while it does not
                    // have focus is cleared.
                    if (!mDsmPwdForth.isFocused()) {
                        mDsmPwdForth.setText("");
                    }
                }
            }
        };

        // A delete key-down clears the previous box and focuses it; returning false still lets
        // this box handle the key itself.
        View.OnKeyListener secondPwdKeyListener = new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                exchangeFocus(mDsmPwdFirst, event, keyCode);
                return false;
            }
        };

        View.OnKeyListener thirdPwdkKeyListener = new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                exchangeFocus(mDsmPwdSecond, event, keyCode);
                return false;
            }
        };

        View.OnKeyListener forthPwdKeyListener = new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                exchangeFocus(mDsmPwdThird, event, keyCode);
                return false;
            }
        };

        mInputPasswrodPromt = (TextView)findViewById(R.id.password_crypto);
        // Draws the prompt bold through its Paint without changing the typeface.
        mInputPasswrodPromt.getPaint().setFakeBoldText(true);

        mDsmPwdFirst = (EditText)findViewById(R.id.password_crypto_first);
        mDsmPwdFirst.addTextChangedListener(firstTextWatcher);

        mDsmPwdSecond = (EditText)findViewById(R.id.password_crypto_second);
        mDsmPwdSecond.addTextChangedListener(secondTextWatcher);
        mDsmPwdSecond.setOnKeyListener(secondPwdKeyListener);

        mDsmPwdThird = (EditText)findViewById(R.id.password_crypto_thirth);
        mDsmPwdThird.addTextChangedListener(thirdTextWatcher);
        mDsmPwdThird.setOnKeyListener(thirdPwdkKeyListener);

        mDsmPwdForth = (EditText)findViewById(R.id.password_crypto_fourth);
        mDsmPwdForth.addTextChangedListener(forthTextWatcher);
        mDsmPwdForth.setOnKeyListener(forthPwdKeyListener);

        mForgetPassword = (TextView)findViewById(R.id.password_forget);
        mForgetPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With no default account there is no address to show, so the activity simply
                // closes.
                Account defaultAccount = Preferences.getPreferences(DSMMail.app).getDefaultAccount();
                String defEmailAddr = null;
                if (defaultAccount == null) {
                    finish();
                } else {
                    // The address shown is that of the account's first identity.
                    defEmailAddr = defaultAccount.getIdentity(0).getEmail();
                    final StringBuffer messageBuffer = new StringBuffer(defEmailAddr);
                    messageBuffer.setCharAt(INDEX_THIRD_CHAR, '*');
                    messageBuffer.setCharAt(INDEX_FOURTH_CHAR, '*');
                    AlertDialog dialog = new AlertDialog.Builder(PasswordVerifyActivity.this).setTitle(R.string.password_back)
                            .setMessage(getString(R.string.send_password, messageBuffer.toString()))
                            .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming hands off to MessageCompose's password composer;
                                    // Cancel only dismisses the dialog.
                                    MessageCompose.actionComposePassword(PasswordVerifyActivity.this);
                                }
                            })
                            .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    dialog.show();
                }

            }
        });
        // Entry always starts at the first box.
        mDsmPwdFirst.requestFocus();
    }

    /**
     * 功能描述：根据输入的内容设置下一个编辑框的输入类型
     * 
     * @param s EditText内容
     * @param mEditText 下一个EditText
     */
    private void saveStateToNext(CharSequence s, EditText mEditText) {
        try {
            // 此处只是判断是不是数字，不影响用户输入内容，所以屏蔽异常
            Integer.parseInt(s.toString());
            // setRawInputType changes the keyboard type without changing how the box displays its
            // text.
            mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } catch (Exception e) {
            mEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * 功能描述：匹配密码
     * 
     * @param pwdInput 从四个密码框里输入的密码
     */
    private void matchPwd(String pwdInput) {
        String localPassword = DSMMail.getCryptoPassword();
        // The comparison ignores case, so "ab12" matches a stored "AB12".
        if (localPassword.equalsIgnoreCase(pwdInput)) {
            // With the lock flag cleared, onCreate finishes at once on later launches until the
            // flag is set again; the widget is refreshed to match.
            DSMMail.setLockApplication(false);
            AicoAppWidget.refreshWidget();
            if ("com.huawei.dsm.mail.widget.input_password".equals(mAction)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The widget launch returns to the home screen instead of to whatever is beneath
                // this activity.
                startActivity(intent);
            }
            finish();
        } else {
            // On a miss the prompt switches to the error text; onNewIntent restores the normal
            // prompt.
            mInputPasswrodPromt.setText(R.string.input_password_error);

            // Each cleared box fires its watcher with empty text, which posts nothing, so clearing
            // does not start another check.
            mDsmPwdFirst.setText("");
            mDsmPwdSecond.setText("");
            mDsmPwdThird.setText("");
            mDsmPwdForth.setText("");
            mDsmPwdFirst.requestFocus();
        }
    }

    /**
     * 功能描述：焦点传递到前一个输入框
     * 
     * @param editText 前一个输入框
     * @param event 事件
     * @param keyCode 点击按键
     */
    private void exchangeFocus(EditText editText, KeyEvent event, int keyCode) {
        // Acting only on key-down clears the previous box once per press, not on both down and up.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            editText.setText("");
            editText.requestFocus();
        }
    }

    /**
     * 功能描述：检查是否空，有空则焦点到该输入框
     * 
     * @return 四个输入框是否都已输入
     */
    private Boolean isEmpty() {
        // Refreshing all four fields here keeps them current before handleMessage joins them.
        mPwdFirstC = mDsmPwdFirst.getText().toString();
        mPwdSecondC = mDsmPwdSecond.getText().toString();
        mPwdThirdC = mDsmPwdThird.getText().toString();
        mPwdForthC = mDsmPwdForth.getText().toString();

        Boolean b = null;
        // Boxes are checked in order, so focus always lands on the earliest empty one.
        if (TextUtils.isEmpty(mPwdFirstC)) {
            mDsmPwdFirst.requestFocus();
            b = false;
        } else if (TextUtils.isEmpty(mPwdSecondC)) {
            mDsmPwdSecond.requestFocus();
            b = false;
        } else if (TextUtils.isEmpty(mPwdThirdC)) {
            mDsmPwdThird.requestFocus();
            b = false;
        } else if (TextUtils.isEmpty(mPwdForthC)) {
            mDsmPwdForth.requestFocus();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen and closes this activity instead of returning to the screen
        // beneath.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        }
        // The super call still runs for every key, Back included.
        return super.onKeyDown(keyCode, event);
    }
}
