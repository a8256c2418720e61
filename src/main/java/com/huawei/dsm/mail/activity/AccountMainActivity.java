/*
 * Base activity for the account screens. It hides the title bar and keeps each live instance in
 * the shared FusionField.mRunningAccountActivitiesList while it exists. It also offers input
 * checks for a phone number, an email address and a password. Each check returns false after
 * opening a modal warning dialog whose confirm button either returns focus to the field or clears
 * it.
 */
package com.huawei.dsm.mail.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.huawei.dsm.mail.EmailAddressValidator;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.util.FusionField;

public class AccountMainActivity extends K9Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        // The contains check keeps the same activity from being listed twice.
        if (!FusionField.mRunningAccountActivitiesList.contains(this)) {
        	FusionField.mRunningAccountActivitiesList.add(this);
        }
    }
    @Override
    protected void onDestroy() {
    	// Removing the activity before super.onDestroy keeps the shared list from holding it after
    	// destruction.
    	if (FusionField.mRunningAccountActivitiesList.contains(this)) {
    		FusionField.mRunningAccountActivitiesList.remove(this);
    	}
    	super.onDestroy();
    }
    
    public boolean verifyPhoneNum(String aPhoneNum, final EditText aEditText) {
    	boolean bRet = true;
    	if (TextUtils.isEmpty(aPhoneNum)) {
    		showAlertDialog(getString(R.string.login_phone_number_not_null),
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						aEditText.requestFocus();
    					}
    				});
    		bRet = false;
    	} else if (!aPhoneNum.matches("[\\d]*")) {
    		showAlertDialog(getString(R.string.phone_format),
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						aEditText.requestFocus();
    					}
    				});
    		bRet = false;
    	}
		
		return bRet;
	}

    public boolean verifyEmailAddress(String aEmailAddress, final EditText aEditText) {
    	boolean bRet = true;
    	EmailAddressValidator emailAddressValidator = new EmailAddressValidator();
		
		if (TextUtils.isEmpty(aEmailAddress)) {
			showAlertDialog(getString(R.string.login_email_address_not_null),
    				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							aEditText.requestFocus();
						}
					});
			bRet = false;
		} else if (!emailAddressValidator.isValidAddressOnly(aEmailAddress)) {
			showAlertDialog(getString(R.string.email_format),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							aEditText.requestFocus();
						}
					});
			bRet = false;
		}
		
		return bRet;
	}
    
    public boolean verifyPassword(String aPassword, final EditText aEditText) {
    	boolean bRet = true;
		
		if (TextUtils.isEmpty(aPassword)) {
			showAlertDialog(getString(R.string.login_pass_null),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A rejected password is cleared instead of refocused.
							aEditText.setText("");
						}
					});
			bRet = false;
		} else if (!aPassword.matches("[a-zA-Z0-9\\_]{6,15}")) {
			showAlertDialog(getString(R.string.pass_nomatch_rules),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							aEditText.setText("");
						}
					});
			bRet = false;
		}
		
		return bRet;
	}
    
	public void showAlertDialog(String aMessage, android.content.DialogInterface.OnClickListener aActionListener) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.scan_warn).setMessage(aMessage)
				.setPositiveButton(R.string.confirm, aActionListener)
				.create();
		// Non-cancelable, so the dialog closes only through the confirm button, which always runs
		// the given listener.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
}
