/*
 * Registration screen with an email tab and a phone tab. register() checks the contract box, the
 * network and the IMSI, then validates the input, fills a CertificateBean and starts WSAsyncTask.
 * On a worker thread the task asks the server whether the account exists, following one redirect.
 * If the account is new it calls verifyUserIsRegister, which either requests a phone verification
 * code and opens VerifyAccountActivity, or sends the email registration itself. Outcomes are
 * posted as RegisterLogic codes to mRegHandler, which shows toasts or dialogs on the main thread
 * and, on success, closes the login and verify screens.
 */
package com.huawei.dsm.mail.account.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.CountryItem;
import com.huawei.dsm.mail.account.login.LoginActivity;
import com.huawei.dsm.mail.account.login.LoginLogic;
import com.huawei.dsm.mail.account.login.SelectCountryActivity;
import com.huawei.dsm.mail.account.login.VerifyAccountActivity;
import com.huawei.dsm.mail.account.xml.CheckAccountRsp;
import com.huawei.dsm.mail.account.xml.RegisterCloudAccountRsp;
import com.huawei.dsm.mail.activity.AccountMainActivity;
import com.huawei.dsm.mail.util.CheckNetworkUtil;
import com.huawei.dsm.mail.util.FusionField;
import com.huawei.dsm.mail.util.MailServerConstants;
import com.huawei.dsm.mail.util.RedirectUpUrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends AccountMainActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    /**
     * Request code for the country picker; onActivityResult does not check it and acts on any
     * non-null result data.
     */
    private static final int SELECT_COUNTRY_RESLUT = 1;
    /**
     * 手机号码注册
     */
    private static final int PHONE_REGISTER = 2;
    /**
     * 邮箱注册
     */
    private static final int EMAIL_REGISTER = 1;
    /**
     * 类型值
     */
    private static final String MODE = "mode";
    /**
     * 国家代码长度
     */
    private static final int MCC_LENGTH = 3;
    
    private Button mSelectedCountryButton;
    private RelativeLayout mEmailRegister;
    private RelativeLayout mPhoneRegister;
    private EditText mEmailAddressET;
    private RelativeLayout mPhoneRegisterLayout;
    /**
     * 注册按钮
     */
    private Button mNextBtn;
    private EditText mPhoneNumET;
    private EditText mPassword;
    private InputMethodManager mInputMethodManager;
    private TextView mContractTv;
    private CheckBox mAgreeContract;
    private ImageButton mBack;
    /**
     * Filled in register() just before the task starts, and read by WSAsyncTask and
     * verifyUserIsRegister.
     */
    private CertificateBean mCfBean;
    private RelativeLayout mRegisterWaitInfo;
    private Context mContext;
    /**当前的国家码*/
    private String mCountryCode;
    /**中文显示的国家名称*/
    private String mSelectCountryTextCh;
    /**英文显示的国家名称*/
    private String mSelectCountryTextEn;
    /**
     * Holds EMAIL_REGISTER or PHONE_REGISTER: set to email in onCreate, switched by the tabs, and
     * saved and restored under MODE.
     */
    private int mMode;
    private List<CountryItem> mCountryLists = new ArrayList<CountryItem>();
    /**
     * 标识后台校验用户是否注册接口是否已经在进行异步处理
     */
    private boolean verifyUserRegisterTaskIsInProgress = false;


    /**
     * The Activity is built on the main thread, so this handler runs there; the worker thread
     * reports through it. The same handler is handed to RegisterLogic.registerHandler in
     * register().
     */
    private Handler mRegHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            Log.i("AicoMail","RegisterActivity.mRegHandler message: " + action);
            switch (action) {
                case RegisterLogic.REG_SUCCESS:
                    showToast(
                            getResources().getString(R.string.register_success));
                    // Only a successful registration closes screens; every other code just shows a
                    // message and leaves the form open.
                    endRegister();
                    break;
                case RegisterLogic.REG_FAIL:
                    showToast(
                            getResources().getString(R.string.error_register));
                    break;
                case RegisterLogic.NETWORK_ERROR:
                    // A network error uses an alert dialog instead of a toast.
                    showAlertDialog(getText(R.string.login_error500).toString(), null);
                    break;
                case RegisterLogic.REG_VERIFICODE_FAIL:
                    showToast(
                            getResources().getString(R.string.get_verify_number_fail));
                    break;
                case RegisterLogic.REG_VERIFICODE_TIME_MORE:
                    showToast(
                            getResources().getString(R.string.get_verify_number_more_time));
                    break;
                case RegisterLogic.REG_USER_HAS_EXISTS:
                    Log.v("AicoMail","RegisterActivity.mRegHandler 用户存在");
                    showToast(getResources().getString(R.string.verify_user_has_exists));
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Called only from WSAsyncTask.doInBackground after the server reports that the account does
     * not exist, so it runs on the worker thread. Example for phone mode: country "+86" and number
     * "123456" give "+86123456", which is sent as "0086123456".
     */
    public void verifyUserIsRegister() {
        
        if (mMode == PHONE_REGISTER) {
            // 手机号注册
            String userAccount = String.valueOf(mCfBean.getCountryNum())
                    + mCfBean.getUserAccouont();
            // 发送手机验证
            RegisterLogic.getInstance().obtainVerificationCodeUP(
                    userAccount.replace("+", "00"), 0, this);

            // The verification screen opens as soon as obtainVerificationCodeUP returns, carrying
            // the current mode as account_type.
            Intent intentVerify = new Intent();
            intentVerify
                    .setAction("com.huawei.dsm.messenger.ui.trends.spare.verificode");
            intentVerify.setClass(this, VerifyAccountActivity.class);
            intentVerify.putExtra("account_type", mMode);
            startActivity(intentVerify);
            
        } else {
            // 邮箱注册
            String userAccount = String.valueOf(mCfBean.getCountryNum())
                    + mCfBean.getUserAccouont();
            // In email mode register() sets countryNum to "", so the account is just the typed
            // address.
            String password = mCfBean.getPassword();                  
            // The request is sent on this worker thread, and the result is waited for here.
            RegisterHttpsHelper registerHttpsHelper = new RegisterHttpsHelper(
                    userAccount.replace("+", "00"), String.valueOf(mMode),
                    password, null, this);
            // A String result is a redirect URL. It is stored once and the same request is sent
            // again; a second redirect is not followed again and is reported as a failure.
            Object res = registerHttpsHelper
                    .sendHttpRequest(MailServerConstants.URL_UP_REGISTER_ACCOUNT);
            
            //返回重定向的 URL 地址
            if(res instanceof String){
                
                String redirectUrl = res.toString();
                RedirectUpUrlUtil.initRedirectRegisterUrl(redirectUrl);
              //以重定向的 URL 再次发送请求
                registerHttpsHelper = new RegisterHttpsHelper(
                        userAccount.replace("+", "00"), String.valueOf(mMode),
                        password, null, this);
                res = registerHttpsHelper
                        .sendHttpRequest(MailServerConstants.URL_UP_REGISTER_ACCOUNT);
                
            }
            
            // Only result code "0" counts as success. Any other response object, such as null or a
            // second redirect string, is reported as NETWORK_ERROR.
            if (res instanceof RegisterCloudAccountRsp) {
                RegisterCloudAccountRsp rsp = (RegisterCloudAccountRsp) res;
                String retCode = rsp.getResultCode();
                // 注册失败
                if (!"0".equals(retCode)) {
                    mRegHandler.sendEmptyMessage(RegisterLogic.REG_FAIL);
                    return;
                }
                // 注册成功
                mRegHandler.sendEmptyMessage(RegisterLogic.REG_SUCCESS);
            } else {
                // 处理异常
                mRegHandler.sendEmptyMessage(RegisterLogic.NETWORK_ERROR);
            }
        }
    
    }

    private void showToast(String msg){
        Toast.makeText(RegisterActivity.this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * mMode is set after initLayout; onResume then applies it through setTabLayout. A saved mode
     * is restored after onCreate and before onResume, so it replaces this default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aico_register);
        
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // mContext must be set before initLayout, because hasSim reads it.
        mContext = this;
        Log.i("AicoMail", "RegisterActivitygetIntent Extras: " + getIntent()
                .getExtras() + " action: " + getIntent().getAction());

        
        initLayout();
        
        mMode = EMAIL_REGISTER;
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the tab view for mMode on every resume, which also clears the password field.
        setTabLayout();
    }
    
    
    /**
     * Binds views and listeners, loads the country list and preselects a country from the SIM's
     * MCC, then focuses the email field and raises the keyboard.
     */
    private void initLayout() {
        
        mEmailRegister = (RelativeLayout)findViewById(R.id.email_register);
        mPhoneRegister = (RelativeLayout)findViewById(R.id.phone_register);
        mEmailRegister.setOnClickListener(this);
        mPhoneRegister.setOnClickListener(this);
        mBack = (ImageButton) findViewById(R.id.register_back);
        mBack.setOnClickListener(this);
        mNextBtn = (Button) findViewById(R.id.register_next);
        mNextBtn.setOnClickListener(this);
        mEmailAddressET = (EditText) findViewById(R.id.email_address_input);
        
        mPhoneRegisterLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
        
        //初始化选择国家按钮和数据
        mSelectedCountryButton = (Button) findViewById(R.id.select_country);
        mSelectedCountryButton.setOnClickListener(this);
 
        mCountryLists = LoginLogic.getInstance().getCountryCode(DSMMail.app);
        mPhoneNumET = (EditText) findViewById(R.id.phone_num);
        
        mPhoneNumET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false still lets the default IME action run after focus moves to the
                // password field.
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    mPassword.requestFocus();
                }
                return false;
            }
        });
        mPassword = (EditText) findViewById(R.id.register_password);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Send key on the password field submits the same way as the Next button.
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    register();
                }
                return false;
            }
        });
        
        mAgreeContract = (CheckBox) findViewById(R.id.agree_contract);
        mContractTv = (TextView) findViewById(R.id.agree_contract_tv);
        mContractTv.setOnClickListener(this);
        
        mRegisterWaitInfo = (RelativeLayout) findViewById(R.id.register_wait);
        mRegisterWaitInfo.setVisibility(View.GONE);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The MCC is the first MCC_LENGTH characters of the IMSI. It is only read when the IMSI is
        // longer than that, otherwise mccImsi stays null and no country is preselected.
        String imsi = tm.getSubscriberId();

        String mccImsi = null;
        if (imsi != null && imsi.length() > MCC_LENGTH) {
            mccImsi = imsi.substring(0, MCC_LENGTH);
            Log.i("AicoMail", "RegisterActivity.initLayout(): mccImsi = "
                    + mccImsi);
        }
        // An MCC of "310" is replaced by "460"; with no SIM, hasSim also forces "460".
        if ("310".equals(mccImsi)) {
            mccImsi = "460";
        }
        // 是否有SIM卡
        if (!this.hasSim()) {
            mccImsi = "460";
        }
    
        // The loop does not break, so if several items share the MCC, the last one sets the button
        // text and mCountryCode.
        for (int i = 0; i < mCountryLists.size(); i++) {
            CountryItem cItem = mCountryLists.get(i);
            
            String mcc = cItem.getMcc();
            if (null != mccImsi && mccImsi.equals(mcc)) {
                changeSelecedCountryButtonText(cItem);
            }
        }
        startWithInputSoft();
        
    }
    
    /**
     *  延时弹出软键盘
     */
    private void startWithInputSoft() {
        // Focus is set now, but the keyboard is requested 300 ms later from a Timer thread. Each
        // call creates a new Timer.
        mEmailAddressET.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                    mInputMethodManager.showSoftInput(mEmailAddressET, InputMethodManager.SHOW_FORCED);
                    mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }
    
    /**
     * @return 是否有SIM卡
     */
    public boolean hasSim() {
        // Returns true only when the IMSI is non-empty. Otherwise it shows a toast that depends on
        // whether the phone is CDMA, or returns false silently if there is no TelephonyManager.
        TelephonyManager _telMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        Boolean result = Boolean.FALSE;
        if (_telMgr != null) {
            if (!TextUtils.isEmpty(_telMgr.getSubscriberId())) {
                result = Boolean.TRUE;
            } else if (_telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // CDMA 手机获取不到 IMSI 时的提示
                Toast.makeText(mContext, R.string.str_sim_card,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.have_no_sim,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;

    }
       
    /**
     * Also records the item's country code. The Chinese name is shown only when the locale
     * language equals Locale.CHINESE ("zh"); any other language gets the English name.
     */
    private void changeSelecedCountryButtonText(CountryItem countryItem) {
        //判断如果是中文环境才显示中文，英文环境一律英文显示
        String language = getResources().getConfiguration().locale.getLanguage();
        
        mCountryCode = countryItem.getCountryCode();
        mSelectCountryTextCh = countryItem.getChName();
        mSelectCountryTextEn = countryItem.getEnName();
        if(Locale.CHINESE.toString().equals(language)){
            mSelectedCountryButton.setText(mSelectCountryTextCh);
        }else{
            mSelectedCountryButton.setText(mSelectCountryTextEn);
        }
    }
    
    /**
     * Matches the returned "CountryName" against each item's name in the current UI language and
     * applies the first match. The keyboard is raised again even when no data came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String countryName = data.getStringExtra("CountryName");
            for (int i = 0; i < mCountryLists.size(); i++) {
                CountryItem countryItem = mCountryLists.get(i);
                String language = getResources().getConfiguration().locale
                        .getLanguage();
                String couName = null;
                if (Locale.CHINESE.toString().equals(language)) {
                    couName = countryItem.getChName();
                } else {
                    couName = countryItem.getEnName();
                }
                if (null != couName && couName.equals(countryName)) {
                    // 改变按钮显示文字
                    changeSelecedCountryButtonText(countryItem);
                    break;
                }

            }
        }
        startWithInputSoft();

    }
    
    /**
     * The checks run in order: contract box, network, then IMSI. In phone mode a country is also
     * required before the input is validated.
     */
    private void register() {
        mInputMethodManager.hideSoftInputFromWindow(
                mNextBtn.getWindowToken(), 0);
        if (!mAgreeContract.isChecked()) {
            showAlertDialog(getString(R.string.disagree_register), null);
        } else {
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (!CheckNetworkUtil.checkNetwork(this)) {
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_error_net_null), Toast.LENGTH_SHORT).show();
                return;
            } else {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                String imsi = tm.getSubscriberId();
                if (TextUtils.isEmpty(imsi)) {
                    showAlertDialog(getString(R.string.cannot_register), null);
                    return;
                } else {
                    String countryNum = "";
                    String password = mPassword.getText().toString();
                    
                    // 凭证信息
                    String userAccount = "";
                    if (mMode == EMAIL_REGISTER) {
                        // 邮箱注册
                        userAccount = mEmailAddressET.getText().toString();
                    } else {
                        // 手机号码注册
                        userAccount = mPhoneNumET.getText().toString();
                        // No country is known yet, so the user picks one first.
                        if (mCountryCode == null) {
                            onClick(mSelectedCountryButton);
                            return;
                        }
                        // Example: country code "86" and number "123" give countryNum "+86", and
                        // FusionField.userId becomes "+86123".
                        countryNum = "+" + mCountryCode;
                    }
                    // These globals are written before validation, so they hold the typed values
                    // even when verifyRegInfo rejects them.
                    FusionField.countryNum = countryNum;
                    FusionField.phoneNum = userAccount;
                    FusionField.password = password;
                    FusionField.userId = countryNum + userAccount;

                    // 判断是否符合规范之后再注册
                    if (verifyRegInfo(userAccount, password)) {
                        // The wait overlay stays visible until WSAsyncTask hides it at the end of
                        // doInBackground.
                        mRegisterWaitInfo.setVisibility(View.VISIBLE);
                        // 注册
                        RegisterLogic.getInstance().registerHandler(mRegHandler);
                        mCfBean = new CertificateBean();
                        mCfBean.setImei(imei);
                        mCfBean.setImsi(imsi);
                        mCfBean.setUserAccouont(userAccount);
                        mCfBean.setPassword(password);
                        mCfBean.setCountryNum(countryNum);
                        // The flag is set in onPreExecute on the main thread, so taps made while a
                        // check is running do not start a second task.
                        if(!verifyUserRegisterTaskIsInProgress){
                            new WSAsyncTask().execute();
                        }
                    }
                }
            }

        }
    }
    
    /**
     * 验证填写的信息
     * 
     * @return 信息无误返回true，反之返回false
     */
    private boolean verifyRegInfo(String userAccount, String password) {
        // Validates the account for the current mode with the inherited checks, then validates the
        // password only if the account passed. Returns true for the account check if mMode is
        // neither known value.
        boolean isCorrected = true;

        if (mMode == PHONE_REGISTER) {
            isCorrected = verifyPhoneNum(userAccount, mPhoneNumET);
            
        } else if (mMode == EMAIL_REGISTER) {
            isCorrected = verifyEmailAddress(userAccount, mEmailAddressET);
            
        }

        if (isCorrected) {
            isCorrected = verifyPassword(password, mPassword);
            
        }

        return isCorrected;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_country:
            // 国家选择
            mInputMethodManager.hideSoftInputFromWindow(
                    mSelectedCountryButton.getWindowToken(), 0);
            Intent intentSelectCountry = new Intent();
            intentSelectCountry.setClass(this, SelectCountryActivity.class);
            startActivityForResult(intentSelectCountry, SELECT_COUNTRY_RESLUT);
            break;
        case R.id.register_back:
            super.onBackPressed();

            break;
        case R.id.register_next:
            register();
            break;
        case R.id.email_register:
            mMode = EMAIL_REGISTER;
            setTabLayout();
            break;
        case R.id.phone_register:
            mMode = PHONE_REGISTER;
            setTabLayout();
            break;
        case R.id.agree_contract_tv:
            mInputMethodManager.hideSoftInputFromWindow(
                    mContractTv.getWindowToken(), 0);
            
            Intent agreeContractIntent = new Intent();
            agreeContractIntent.setClass(this, ShowProtocolActivity.class);
            this.startActivity(agreeContractIntent);
            break;
        default:
            break;

        }
    }
    
    
    /**
     * Switching tabs clears the password and shows only the matching account field. Any other
     * mMode value leaves the view unchanged.
     */
    private void setTabLayout() {
        switch (mMode) {
            case EMAIL_REGISTER:
                mPassword.setText("");
                mEmailRegister.setBackgroundResource(R.drawable.login_tab_selected);
                mPhoneRegister.setBackgroundResource(R.drawable.login_tab_normal);
                mEmailAddressET.setVisibility(View.VISIBLE);
                mEmailAddressET.requestFocus();
                mPhoneRegisterLayout.setVisibility(View.GONE);
                break;
            case PHONE_REGISTER:
                mPassword.setText("");
                mPhoneRegister.setBackgroundResource(R.drawable.login_tab_selected);
                mEmailRegister.setBackgroundResource(R.drawable.login_tab_normal);
                mEmailAddressET.setVisibility(View.GONE);
                mPhoneRegisterLayout.setVisibility(View.VISIBLE);
                mPhoneNumET.requestFocus();
                break;
            default:
                break;
        }
    }
    
    @Override 
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       // The framework calls this only with a non-null bundle; the mode read here is applied by
       // setTabLayout in the onResume that follows.
       super.onRestoreInstanceState(savedInstanceState);

       // Restore state members from saved instance
       mMode = savedInstanceState.getInt(MODE);
     }
    
    
    @Override 
    protected void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          outState.putInt(MODE , mMode);
     }
    
    /**
     * Finishes every VerifyAccountActivity and LoginActivity in the shared list of running account
     * activities, then this screen.
     */
    private void endRegister() {
        if (!FusionField.mRunningAccountActivitiesList.isEmpty()) {
            for (int i =  0; i < FusionField.mRunningAccountActivitiesList.size(); i++) {
                Activity callActivity = FusionField.mRunningAccountActivitiesList.get(i);
                if (callActivity instanceof VerifyAccountActivity ||  callActivity instanceof LoginActivity) {
                    callActivity.finish();
                }
            }
        }
        this.finish();
    }

    /**
     * 注册 异步操作
     */
    class WSAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the main thread before doInBackground, so the flag is already set when
         * register() checks it.
         */
        @Override
        protected void onPreExecute() {
            //标识后台校验用户是否注册接口操作正在进行
            verifyUserRegisterTaskIsInProgress = true;
        }

        @Override
        protected Void doInBackground(Void... Params) {
            // The account sent here is countryNum plus the account, with the "+" kept, unlike the
            // "00" form used in verifyUserIsRegister.
            String url = MailServerConstants.URL_UP_CHECK_ACCOUNT;
            CheckAccountHttpHellper checkAccountHttpHellper = new CheckAccountHttpHellper(mCfBean.getCountryNum()+mCfBean.getUserAccouont(), String.valueOf(mMode));
            
            Object res = checkAccountHttpHellper.sendHttpRequest(url);
            
            //返回重定向的 URL 地址
            if(res instanceof String){
                //以重定向的 URL 再次发送请求
                
                String redirectUrl = res.toString();
                RedirectUpUrlUtil.initRedirectCheckaccountUrl(redirectUrl);
                
                checkAccountHttpHellper = new CheckAccountHttpHellper(mCfBean.getCountryNum()+mCfBean.getUserAccouont(), String.valueOf(mMode));
                res = checkAccountHttpHellper.sendHttpRequest(MailServerConstants.URL_UP_CHECK_ACCOUNT);
                
            }
            
            // With result code "0", an existence flag of "0" continues to registration and "1"
            // reports REG_USER_HAS_EXISTS. Any other flag value posts no message. A non-"0" result
            // code gives REG_FAIL, and any other response gives NETWORK_ERROR.
            if (res instanceof CheckAccountRsp) {
                CheckAccountRsp car = (CheckAccountRsp) res;
                //结果码 0：成功
                if ("0".equals(car.getResultCode())) {
                    //用户账号是否存在0：为不存在，1:存在
                    if ("0".equals(car.getExistCloudAccount())){
                        //账号不存在，继续注册
                        verifyUserIsRegister();
                    } else if("1".equals(car.getExistCloudAccount())){
                        Log.i("AicoMail","RegisterActivityUser regist "+ mCfBean.getCountryNum()+ mCfBean.getUserAccouont()+ " check acount exited.");
                        mRegHandler.sendEmptyMessage(RegisterLogic.REG_USER_HAS_EXISTS);
                    }
                } else {
                    mRegHandler.sendEmptyMessage(RegisterLogic.REG_FAIL);
                }
            } else {
                mRegHandler.sendEmptyMessage(RegisterLogic.NETWORK_ERROR);
                
            }
            
            // Cleared on the worker thread only after any registration call made through
            // verifyUserIsRegister has returned.
            verifyUserRegisterTaskIsInProgress = false;
            // The overlay is a view, so hiding it is posted to the UI thread.
            mRegisterWaitInfo.post(new Runnable() {
                
                @Override
                public void run() {
                    mRegisterWaitInfo.setVisibility(View.GONE);
                }
            });
            return null;
        }
    }

}
