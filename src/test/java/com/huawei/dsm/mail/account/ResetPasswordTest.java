package com.huawei.dsm.mail.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.ResetPasswordActivity;
import com.huawei.dsm.mail.account.login.VerifyAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ResetPasswordTest extends CloudAccountTest {

    /** The verification screen the reset screen went on to. */
    private static VerifyAccountActivity verify(ResetPasswordActivity reset) {
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals("com.huawei.dsm.messenger.ui.reset.password.verificode", next.getAction());
        return Robolectric.buildActivity(VerifyAccountActivity.class, next).setup().get();
    }

    private static String waitDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.verify_info)).getText().toString();
    }

    @Test
    public void emailResetSendsALink() throws Exception {
        server.addAccount("dave@example.com", "secret5");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.email_address, "dave@example.com");
        click(reset, R.id.reset_next);
        waitFor(reset::isFinishing);
        VerifyAccountActivity verify = verify(reset);
        assertTrue(((TextView) verify.findViewById(R.id.user_account)).getText().toString().contains("dave@example.com"));
        assertEquals(Arrays.asList("dave@example.com"), server.resetMails());
        click(verify, R.id.verify_next);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void phoneResetTakesOnlyTheSmsCode() throws Exception {
        server.addAccount("008613800000002", "oldpass1");
        AccountManager accounts = AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication());
        Account saved = new Account("008613800000002", "com.huawei.dsm.aicomail");
        accounts.addAccountExplicitly(saved, "oldpass1", null);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        click(reset, R.id.phone_reset);
        type(reset, R.id.phone_num, "13800000002");
        type(reset, R.id.login_password, "newpass1");
        click(reset, R.id.reset_next);
        assertTrue(reset.isFinishing());
        VerifyAccountActivity verify = verify(reset);
        waitFor(() -> server.smsCode("008613800000002") != null);
        String code = server.smsCode("008613800000002");

        type(verify, R.id.verification_code, code.equals("000000") ? "111111" : "000000");
        click(verify, R.id.verify_next);
        waitFor(() -> verify.getString(R.string.reset_fail).equals(waitDialogText()));
        assertTrue(server.hasPassword("008613800000002", "oldpass1"));

        type(verify, R.id.verification_code, code);
        click(verify, R.id.verify_next);
        waitFor(verify::isFinishing);
        assertTrue(server.hasPassword("008613800000002", "newpass1"));
        assertEquals("newpass1", accounts.getPassword(accounts.getAccountsByType("com.huawei.dsm.aicomail")[0]));
    }
}
