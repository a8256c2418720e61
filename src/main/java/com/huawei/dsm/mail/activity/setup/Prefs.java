package com.huawei.dsm.mail.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.util.FusionCode;

/**
 * The app's settings: the app-lock password and its switch, and whether a new photo gets the
 * place it was taken. Saving a password turns the lock on.
 */
public class Prefs extends K9Activity implements View.OnClickListener {

    private EditText mPassword;

    private CheckBox mLock;

    private CheckBox mAutoGps;

    public static void actionPrefs(Context context) {
        context.startActivity(new Intent(context, Prefs.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prefs_title);
        setContentView(R.layout.prefs);
        mPassword = (EditText) findViewById(R.id.prefs_password);
        mLock = (CheckBox) findViewById(R.id.prefs_lock);
        mAutoGps = (CheckBox) findViewById(R.id.prefs_auto_gps);
        mPassword.setText(DSMMail.getCryptoPassword());
        mLock.setChecked(DSMMail.isSettingPassword());
        mAutoGps.setChecked(FusionCode.autoInsertGPS);
        findViewById(R.id.prefs_save).setOnClickListener(this);
    }

    public void onClick(View v) {
        String password = mPassword.getText().toString().trim();
        boolean lock = mLock.isChecked();
        boolean newPassword = !password.equals(DSMMail.getCryptoPassword()) && password.length() > 0;
        if (newPassword) {
            // A new password turns the lock on: the next screen asks for it.
            lock = true;
        }
        if (lock && password.length() != 4) {
            Toast.makeText(this, R.string.prefs_password_length, Toast.LENGTH_LONG).show();
            return;
        }
        Preferences prefs = Preferences.getPreferences(this);
        prefs.getStorage().edit().putBoolean("settingPassword", lock)
                .putString("cryptoPassword", password)
                .putBoolean("autoInsertGPS", mAutoGps.isChecked()).commit();
        DSMMail.loadPrefs(prefs);
        DSMMail.setLockApplication(lock && (newPassword || DSMMail.isLockApplication()));
        finish();
    }
}
