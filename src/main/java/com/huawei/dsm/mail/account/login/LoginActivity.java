/*
 * Drives the sign-in screen. The user picks email or phone mode with two tabs, then enters an
 * account and a password. login() checks the input, builds the account string and runs
 * authentication on a worker thread. That thread follows a possible redirect, stores the session
 * values in FusionField, runs an account-sync request, and reports each outcome to
 * mLoginResultHandler as a numeric message code. The handler then shows an error dialog or
 * registers the sync account. mCountryCode is shared by the SIM preselection, the country picker,
 * login() and the handler, and mMode survives recreation through the saved instance state.
 */
package com.huawei.dsm.mail.account.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.register.RegisterActivity;
import com.huawei.dsm.mail.account.xml.LoginAuthRsq;
import com.huawei.dsm.mail.account.xml.ReplenishAccountSynHttpHelper;
import com.huawei.dsm.mail.activity.AccountMainActivity;
import com.huawei.dsm.mail.contacts.pim.syncml.SessionManager;
import com.huawei.dsm.mail.util.FusionField;
import com.huawei.dsm.mail.util.MailServerConstants;
import com.huawei.dsm.mail.util.RedirectUpUrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends AccountMainActivity implements
        View.OnClickListener {

	
    /**
     * Bundle key under which the handler passes msdn on a successful login.
     */
    public static final String INTENT_MSDN = "msdn";
    
    
    public static final String INTENT_PASSWORD = "password";
    
    public static final String INTENT_PHONE = "phone";
    
    /**
     * Request code used both by the country button and by login() when no country is known yet.
     */
    public final static int SELECT_COUNTRY_RESLUT = 1;
    
    /**
     * Key under which mMode is saved and restored across recreation.
     */
    private static final String MODE = "mode";

    private static final String TAG = "LoginActivity";

	/**
	 * Loaded in initLayouts; the SIM preselection and onActivityResult both search it to set
	 * mCountryCode.
	 */
	private List<CountryItem> mCountryLists = new ArrayList<CountryItem>();

	/**
	 * Either EMAIL_LOGIN or PHONE_LOGIN. It chooses which field login() reads and is sent to the
	 * server as the account type.
	 */
	private int mMode;

	/**
	 * Dialing code of the selected country. It stays null until a country is chosen, and while it
	 * is null a phone login opens the picker instead of proceeding.
	 */
	private String mCountryCode;

	private String mSelectCountryTextCh;

	private String mSelectCountryTextEn;

	private EditText mEmailAddressET;

	private EditText mPhoneEditText;

	private EditText mPasswordEditText;

	private Button mGotoRegister;

	private Button mLoginButton;

	private Button mSelectedCountryButton;

	private ImageButton mBack;

	private RelativeLayout mEmailLogin,mPhoneLogin,mPhoneLoginLayout;

	private TextView mResetPassword;
	
	/**
	 * Reset to "" on each login and set to "+" plus the country code for phone logins. It is then
	 * copied to FusionField.countryNum and into the success bundle.
	 */
	private String msdn;
	
	/**
	 * In phone mode this becomes "00" + country code + number after validation, e.g. code 44 and
	 * number 7700 give 00447700.
	 */
	private String mUserAccount; 
	
	private String mPassword;
	
    private ProgressDialog mWaitDialog;
	
	/**
	 * Replenish-sync return code that counts as success, like SUCCESS.
	 */
	private static final String USER_EXISTS = "30200003";
        
    private static final String SUCCESS = "00000000";
	
    /**
     * Number of leading IMSI digits compared with each country's MCC.
     */
    private static final int MCC_LENGTH = 3;
    
    private static final int EMAIL_LOGIN = 1;

    private static final int PHONE_LOGIN = 2;
    
   private static final String PREFIX_CELLPHONE_ACCOUNT = "00";
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.huawei.dsm.mail.R.layout.aico_login);
        // Must follow setContentView, since every findViewById here depends on the inflated
        // layout.
        initLayouts();
        // Default mode. onRestoreInstanceState may override it before onResume applies the tab.
        mMode = EMAIL_LOGIN;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the tab for mMode on every resume, which also clears the password field.
        setTabLayout();
    }
    
    private void initLayouts() {
    	    	
    	mBack = (ImageButton)findViewById(R.id.login_back);
    	mBack.setOnClickListener(this);
    	
    	mEmailLogin = (RelativeLayout)findViewById(R.id.email_login);
    	mPhoneLogin = (RelativeLayout)findViewById(R.id.phone_login);
    	mEmailLogin.setOnClickListener(this);
    	mPhoneLogin.setOnClickListener(this);
    	
    	mEmailAddressET = (EditText)findViewById(R.id.email_address_input);
    			
    	mPhoneLoginLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
    	mSelectedCountryButton = (Button)findViewById(R.id.select_country);
    	mSelectedCountryButton.setOnClickListener(this);
    	
    	// Loaded before the IMSI loop below, which needs the list to preselect a country.
    	mCountryLists = LoginLogic.getInstance().getCountryCode(DSMMail.app);
    	
    	// Preselect the country whose MCC matches the SIM's IMSI
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		String mccImsi  = null;
		// A missing IMSI, or one of three characters or fewer, leaves mccImsi null so no country
		// is preselected.
		if(null != imsi && imsi.length() > MCC_LENGTH){
			mccImsi = imsi.substring(0, MCC_LENGTH);
		}
		// An MCC of 310 is looked up as 460.
		if("310".equals(mccImsi)){
			mccImsi = "460";
		}
		// There is no break here, so if several items share the MCC the last match is the one
		// shown.
		for(int i = 0; i < mCountryLists.size(); i++){
			CountryItem countryItem = mCountryLists.get(i);
			String mcc = countryItem.getMcc();
			if(null != mccImsi && mccImsi.equals(mcc)){
				
				changeSelecedCountryEditText(countryItem);
			}
		}
	
    	mPhoneEditText = (EditText)findViewById(R.id.phone_num);
    	mPhoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Returning false lets the default IME handling run as well as the focus move.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					mPasswordEditText.requestFocus();
				}
				
				return false;
			}
		});
    	
    	mPasswordEditText = (EditText)findViewById(R.id.login_password);
    	mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// The keyboard's send action starts the same path as the login button.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					login();
				}
				
				return false;
			}
		});
    	  	
    	mGotoRegister = (Button)findViewById(R.id.goto_register);
    	mGotoRegister.setOnClickListener(this);
    	
    	mLoginButton = (Button)findViewById(R.id.login_btn);
    	mLoginButton.setOnClickListener(this);
    	
    	mResetPassword = (TextView)findViewById(R.id.reset_password);
    	mResetPassword.setOnClickListener(this);
    	
    }
   
    
    private void login() {
		// Hides the soft keyboard before the progress dialog appears.
		if (null != getCurrentFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}
		
		// Cleared so that an email login never carries a code from an earlier phone attempt.
		msdn = "";
    	mPassword = mPasswordEditText.getText().toString();   	
    	if(EMAIL_LOGIN == mMode){       			
    		mUserAccount = mEmailAddressET.getText().toString();
    	} else {	
    		mUserAccount = mPhoneEditText.getText().toString();
    		if (null == mCountryCode) {
    			// No country is known yet, so ask the user to pick one before logging in.
    			Intent countryIntent = new Intent();
    			countryIntent.setClass(this, SelectCountryActivity.class);
    			startActivityForResult(countryIntent, SELECT_COUNTRY_RESLUT);
    			return;
    		}
    		// For example, country code 44 gives msdn "+44".
    		msdn = "+"+mCountryCode;
    	}
    	
    	// Validation sees the raw number. Only after it passes is the account rewritten with the
    	// "00" prefix.
    	if(verifyLoginInfo(mUserAccount, mPassword)){ 
    	    
            if(PHONE_LOGIN == mMode){
                mUserAccount = PREFIX_CELLPHONE_ACCOUNT+mCountryCode+mUserAccount;
            }    			
            
            // This cancelable dialog is dismissed both in the thread's finally block and at the
            // start of handleMessage.
            mWaitDialog = new ProgressDialog(this);
            mWaitDialog.setMessage(getString(R.string.login_wait));
            mWaitDialog.setCancelable(true);
            mWaitDialog.show();
    		
			// The network calls run off the UI thread, and every reported result goes through
			// mLoginResultHandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Object object = new LoginHttpHelper(mUserAccount, String.valueOf(mMode), mPassword,LoginActivity.this).sendHttpRequest(MailServerConstants.URL_UP_LOGIN_AUTH);
						// A String answer is a redirect URL; retry the login against it
						if (object instanceof String) {
							String redirectUrl = object.toString();
							RedirectUpUrlUtil.initRedirectUpLoginurl(redirectUrl);
							// The second request is sent after RedirectUpUrlUtil has been given
							// the returned URL.
							object = new LoginHttpHelper(mUserAccount, String.valueOf(mMode), mPassword,LoginActivity.this).sendHttpRequest(MailServerConstants.URL_UP_LOGIN_AUTH);
						} 
						// A null response is reported as code 500, a network error.
						if (object == null) {
							Log.e("AicoMail", "LoginActivity User Login:"+mUserAccount+" Network Error.");						
							LoginActivity.this.mLoginResultHandler.sendEmptyMessage(500);
							return;
						}
						if (object instanceof LoginAuthRsq) {                        	
							LoginAuthRsq lar = (LoginAuthRsq) object;
							
								// Result code "0" is a successful authentication.
								if("0".equals(lar.getResultCode())) {        
				      				 				      					
					        	 	// The account, password, msdn, user id and token are stored
					        	 	// globally before the session query and the sync request run.
					        	 	FusionField.phoneNum = mUserAccount;
					        	 	FusionField.password = mPassword;
					        	 	FusionField.countryNum = msdn;
				      				FusionField.dsmID = lar.getUserId();
				      				FusionField.serviceToken = lar.getServiceToken();
				      				SessionManager.getInstance().querySessionWait();
				      				RedirectUpUrlUtil.initRedirectUpUrl(lar.getSiteId());
        			            	// The session is saved and code 0 is sent only if the sync
        			            	// returns SUCCESS or USER_EXISTS. Otherwise code 1001 is sent
        			            	// and the id and token are cleared.
        			            	if(replenishAccountSync())
        			            	{
    				                	savedLoginResult();
    				                	LoginActivity.this.mLoginResultHandler.sendEmptyMessage(0);
				      				
    				                } else {				      								     				                	
				      					LoginActivity.this.mLoginResultHandler.sendEmptyMessage(1001);
										FusionField.dsmID = "";
				      					FusionField.serviceToken = "";
				      				
				      				}
								}else {
					             // Server code 70002001 becomes 1003. Code 70002003 is sent
					             // unchanged as the message code, and any other code becomes 1001.
					             if ("70002001".equals(lar.getResultCode())) {
					            	 LoginActivity.this.mLoginResultHandler.sendEmptyMessage(1003);	

					             }else if("70002003".equals(lar.getResultCode())) {
					            	 LoginActivity.this.mLoginResultHandler.sendEmptyMessage(70002003);	
								
					             }else {
					            	 LoginActivity.this.mLoginResultHandler.sendEmptyMessage(1001);	


					             }
		                        }
						
											
						}
				} catch (Exception e) {
						// No message is sent after an exception. Only the dialog is closed, in the
						// finally block.
						e.printStackTrace();
			            
				} finally{
	                if (mWaitDialog != null) {
	                	mWaitDialog.dismiss();
	                }
	            }
				}				
			}).start();
    		 }   
    }
    
    
	/**
	 * Stores the item's code and both names. The button shows the Chinese name when the device
	 * language is Chinese and the English name otherwise.
	 */
	private void changeSelecedCountryEditText(CountryItem countryItem) {
		String strLocalLanguage = getResources().getConfiguration().locale.getLanguage();
		mCountryCode = countryItem.getCountryCode();
		mSelectCountryTextCh = countryItem.getChName();
		mSelectCountryTextEn = countryItem.getEnName();
        // Locale.CHINESE.toString() is "zh", which is compared with the bare language code.
        if(Locale.CHINESE.toString().equals(strLocalLanguage)){
        	mSelectedCountryButton.setText(mSelectCountryTextCh);
        }else {
        	mSelectedCountryButton.setText(mSelectCountryTextEn);
        }
	}
    
    /**
     * Checks the account field for the current mode, then checks the password only if the account
     * check passed. It returns false on the first failure.
     */
    private boolean verifyLoginInfo(String userAccount, String password){
    	
		boolean flag = true;
		if(PHONE_LOGIN == mMode){
			flag = verifyPhoneNum(userAccount, mPhoneEditText);
		} else if (EMAIL_LOGIN == mMode){
			flag = verifyEmailAddress(userAccount,mEmailAddressET);
		}
		if(flag){
			flag = verifyPassword(password, mPasswordEditText);
		}
		
		return flag;
		
	}
    
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that returns no intent leaves the current country unchanged.
		if(null != data){
			String countryName = data.getStringExtra("CountryName");
			 			
			for(int i = 0; i < mCountryLists.size(); i++){			
				CountryItem countryItem = mCountryLists.get(i);							
				// The returned CountryName is compared with the name in the current language, so
				// it must match the name the picker showed.
				String strLocalLanguage = getResources().getConfiguration().locale.getLanguage();
				String itemName ;			
				if(Locale.CHINESE.toString().equals(strLocalLanguage)){
					itemName = countryItem.getChName();
				}else {
					itemName = countryItem.getEnName();
				}
				if(null != itemName && itemName.equals(countryName)){
					
					changeSelecedCountryEditText(countryItem);
					// Stops at the first item whose name matches.
					break;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.email_login:
			// Switching tabs changes mMode first, so setTabLayout draws the newly chosen mode.
			mMode = EMAIL_LOGIN;
			setTabLayout();
			break;
		case R.id.phone_login:
			mMode = PHONE_LOGIN;
			setTabLayout();
			break;
		case R.id.select_country:
			Intent intent = new Intent();
			intent.setClass(this, SelectCountryActivity.class);
			startActivityForResult(intent, SELECT_COUNTRY_RESLUT);
			break;
		case R.id.goto_register:
			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.reset_password:
			Intent resetPwdIntent = new Intent();
			resetPwdIntent.setClass(this, ResetPasswordActivity.class);
			startActivity(resetPwdIntent);
			break;

		default:
			break;
		}
		
	}
	
	 /**
	  * Persists the id and token in private prefs "pref_login". commit() writes synchronously on
	  * the calling login thread.
	  */
	 public void savedLoginResult(){
       	SharedPreferences sharedPreferences = this.getSharedPreferences("pref_login", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = sharedPreferences.edit();
         
         editor.putString("dsmid", FusionField.dsmID);
         editor.putString("serviceToken", FusionField.serviceToken);
         editor.commit();
	 }

    /**
     * Created as a field on the UI thread, so messages posted from the login thread are handled on
     * the UI thread.
     */
    private Handler mLoginResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                	// On success the bundle carries msdn and the user id to setSyncAccount, and
                	// this handler is passed along with them.
                	Bundle bundle = new Bundle();
                    bundle.putString(INTENT_MSDN, msdn);
                    bundle.putString("dsmid", FusionField.dsmID);
                    Log.v("AicoMail", "LoginActivity登录成功 dsmId == " + FusionField.dsmID);
                    
                	String password = mPassword;
                    try {
                        LoginLogic.getInstance().setSyncAccount(mUserAccount,
                                password, bundle, LoginActivity.this, mLoginResultHandler);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.save_account_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 500:
                    showAlertDialog(getString(R.string.login_error500), null);
                	break;
            	case 1001:
	            	 showAlertDialog(getString(R.string.login_error001), null);    
	               	break;
            	case 1003:
                    showAlertDialog(getString(R.string.login_error003), null);
                	break;
                case 1002:
	            	 showAlertDialog(getString(R.string.login_error002), null);   
	               	break; 
                case 70002003:
	            	 showAlertDialog(getString(R.string.login_error004), null);   
	               	break;   
	            case 1032:
		        	 showAlertDialog(getString(R.string.login_error032), null);
	            	break;
                // Code 1010 closes any open register screens and then this one.
                case 1010:
                    Log.v("AicoMail", "LoginActivity ACCOUNT_MANAGER_UPDATED");
                    finishAccount();
                    break;
                default:
                    break;
            }
        }
    };
    
    private void finishAccount() {
        // Finishes each RegisterActivity in the shared list of running account activities, then
        // finishes this activity.
        if (!FusionField.mRunningAccountActivitiesList.isEmpty()) {
            for (int i = 0; i < FusionField.mRunningAccountActivitiesList.size(); i++) {
                Activity activity = FusionField.mRunningAccountActivitiesList.get(i);
                if (activity instanceof RegisterActivity) {
                    activity.finish();
                }
            }
        }
        finish();
    }

	private void setTabLayout() {
		switch (mMode) {
		case EMAIL_LOGIN:
			// Both branches clear the password, so switching modes never keeps a password typed
			// for the other account kind.
			mPasswordEditText.setText("");
			mEmailLogin.setBackgroundResource(R.drawable.login_tab_selected);
			mPhoneLogin.setBackgroundResource(R.drawable.login_tab_normal);
			mEmailAddressET.setVisibility(View.VISIBLE);
			mEmailAddressET.requestFocus();
			mPhoneLoginLayout.setVisibility(View.GONE);
			break;
		case PHONE_LOGIN:
			mPasswordEditText.setText("");
			mEmailLogin.setBackgroundResource(R.drawable.login_tab_normal);
			mPhoneLogin.setBackgroundResource(R.drawable.login_tab_selected);
			mEmailAddressET.setVisibility(View.GONE);
			mPhoneLoginLayout.setVisibility(View.VISIBLE);

			mPhoneEditText.requestFocus();
			break;

		default:
			break;
		}
	}
	
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onResume, so setTabLayout shows the restored mode.
        mMode = savedInstanceState.getInt(MODE);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MODE, mMode);
    }
    
    /**
     * Sends a blocking sync request with mMode as the type. It returns true only for the SUCCESS
     * or USER_EXISTS codes, and false for any other code, including null.
     */
    private boolean replenishAccountSync(){
    	
    	ReplenishAccountSynHttpHelper replenishAccount = new ReplenishAccountSynHttpHelper(String.valueOf(mMode));
		replenishAccount.sendHttpRequest(MailServerConstants.URL_TPF_REPLENISH_ACCOUNT_SYNC);	
		String returnCode = replenishAccount.getReturnCode();
		if(SUCCESS.equals(returnCode) || USER_EXISTS.equals(returnCode)){			
			return true;
		} else {
			return false;
		}
    }
    
}
