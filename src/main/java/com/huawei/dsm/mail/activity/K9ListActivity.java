/*
 * List-screen form of the same lock logic: it sets the theme before onCreate builds views, and on
 * resume opens the password check when a password is set and the app is locked. Otherwise it
 * clears the need-password flag, and onPause raises it again.
 */
package com.huawei.dsm.mail.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.password.PasswordVerifyActivity;

public class K9ListActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the list's views take the theme.
        setTheme(DSMMail.getK9Theme());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DSMMail.isSettingPassword() && DSMMail.isLockApplication()) {
            Intent intent = new Intent(this, PasswordVerifyActivity.class);
            startActivity(intent);
        } else {
            DSMMail.setNeedInputPassword(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DSMMail.setNeedInputPassword(true);
    }
}
