package com.huawei.dsm.mail.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.activity.MessageCompose;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final int[] BOXES = { R.id.password_crypto_first, R.id.password_crypto_second,
            R.id.password_crypto_thirth, R.id.password_crypto_fourth };

    @Before
    public void lockWithPassword() {
        Preferences prefs = Preferences.getPreferences(DSMMail.app);
        prefs.getStorage().edit().putString("settingPassword", "true")
                .putString("cryptoPassword", "ab12").commit();
        DSMMail.loadPrefs(prefs);
        DSMMail.setLockApplication(true);
    }

    /** Resumes the launcher and opens the password screen it starts. */
    private static PasswordVerifyActivity resumeLauncher() {
        Accounts launcher = Robolectric.buildActivity(Accounts.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PasswordVerifyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PasswordVerifyActivity.class, next).setup().get();
    }

    private static void type(PasswordVerifyActivity screen, String password) {
        for (int i = 0; i < BOXES.length; i++) {
            EditText box = (EditText) screen.findViewById(BOXES[i]);
            box.requestFocus();
            box.setText(password.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void lockedLauncherAsksForPasswordUntilTheRightOneIsTyped() {
        PasswordVerifyActivity screen = resumeLauncher();
        type(screen, "ab13");
        assertEquals(screen.getString(R.string.input_password_error),
                ((TextView) screen.findViewById(R.id.password_crypto)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(BOXES[0])).getText().toString());
        assertFalse(screen.isFinishing());

        type(screen, "AB12");
        assertTrue(screen.isFinishing());
        assertFalse(DSMMail.isLockApplication());
        Accounts launcher = Robolectric.buildActivity(Accounts.class).setup().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsMailedToTheDefaultAccount() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP) }));
        greenMail.start();
        try {
            greenMail.setUser("annie@example.com", "annie@example.com", "secret");
            Preferences prefs = Preferences.getPreferences(DSMMail.app);
            Account account = prefs.newAccount();
            account.setEmail("annie@example.com");
            account.setTransportUri("smtp://annie%40example.com:secret@127.0.0.1:"
                    + greenMail.getSmtp().getPort());
            account.save(prefs);

            PasswordVerifyActivity screen = resumeLauncher();
            screen.findViewById(R.id.password_forget).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.send_password, "an**e@example.com"),
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent compose = shadowOf(screen).getNextStartedActivity();
            assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
            assertTrue(Robolectric.buildActivity(MessageCompose.class, compose).create().get()
                    .isFinishing());

            assertTrue(greenMail.waitForIncomingEmail(30000, 1));
            MimeMessage mail = greenMail.getReceivedMessages()[0];
            assertEquals("annie@example.com", mail.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(mail).contains("ab12"));
            assertTrue(DSMMail.isLockApplication());
        } finally {
            greenMail.stop();
        }
    }
}
