package com.huawei.dsm.mail.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.password.PasswordVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private static final int[] BOXES = { R.id.password_crypto_first, R.id.password_crypto_second,
            R.id.password_crypto_thirth, R.id.password_crypto_fourth };

    /**
     * Types the password on the screen the launcher's resume started; true if that closed it
     * (the screen is then stopped, as the system does with a finished screen).
     */
    private static boolean unlock(Accounts launcher, String password) {
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PasswordVerifyActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PasswordVerifyActivity> controller = Robolectric.buildActivity(
                PasswordVerifyActivity.class, next).setup();
        PasswordVerifyActivity screen = controller.get();
        for (int i = 0; i < BOXES.length; i++) {
            EditText box = (EditText) screen.findViewById(BOXES[i]);
            box.requestFocus();
            box.setText(password.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean finished = screen.isFinishing();
        controller.pause().stop().destroy();
        return finished;
    }

    @Test
    public void savedPasswordLocksTheAppNowAndWhenTheUserComesBack() {
        ActivityController<Accounts> controller = Robolectric.buildActivity(Accounts.class).setup();
        Accounts launcher = controller.get();
        shadowOf(launcher).clickMenuItem(R.id.app_settings);
        Intent prefsIntent = shadowOf(launcher).getNextStartedActivity();
        ActivityController<Prefs> prefsScreen = Robolectric.buildActivity(Prefs.class, prefsIntent)
                .setup();
        Prefs prefs = prefsScreen.get();
        ((EditText) prefs.findViewById(R.id.prefs_password)).setText("k9k9");
        prefs.findViewById(R.id.prefs_save).performClick();
        assertTrue(prefs.isFinishing());
        prefsScreen.pause().stop().destroy();
        assertTrue(DSMMail.isSettingPassword());

        controller.pause().resume();
        assertTrue(unlock(launcher, "K9K9"));
        assertFalse(DSMMail.isLockApplication());
        controller.pause().resume();
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // the user leaves the app and comes back
        controller.pause().stop().restart().start().resume();
        assertTrue(unlock(launcher, "k9k9"));
    }
}
