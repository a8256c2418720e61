package com.huawei.dsm.mail.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.VerifyAccountActivity;
import com.huawei.dsm.mail.account.register.RegisterActivity;
import com.huawei.dsm.mail.account.register.ShowProtocolActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration screen tests against the same account server as the login tests.
 */
public class RegisterTest extends CloudAccountTest {

    /**
     * `agree` sets the contract box before submitting, so a test can register without agreeing.
     */
    private RegisterActivity register(boolean phone, String account, String password, boolean agree) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        if (phone) {
            click(register, R.id.phone_register);
        }
        type(register, phone ? R.id.phone_num : R.id.email_address_input, account);
        type(register, R.id.register_password, password);
        ((CheckBox) register.findViewById(R.id.agree_contract)).setChecked(agree);
        click(register, R.id.register_next);
        return register;
    }

    @Test
    public void emailRegistrationCreatesTheAccount() throws Exception {
        RegisterActivity register = register(false, "bob@example.com", "secret2", true);
        waitFor(register::isFinishing);
        // Email registration completes on this screen, with a success toast and the password
        // stored on the server.
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.hasPassword("bob@example.com", "secret2"));
    }

    @Test
    public void phoneRegistrationEndsWithTheSmsCode() throws Exception {
        // Phone registration does not finish here. It opens the verification screen, and the
        // account exists only after the SMS code is entered there.
        RegisterActivity register = register(true, "13800000001", "secret3", true);
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the started intent but never starts the activity, so the test builds
        // it from that intent.
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class, next).setup().get();
        // The server holds a code only once the verification screen has asked for one.
        waitFor(() -> server.smsCode("008613800000001") != null);
        type(verify, R.id.verification_code, server.smsCode("008613800000001"));
        click(verify, R.id.verify_next);
        waitFor(verify::isFinishing);
        // Finishing the verification also closes the registration screen behind it.
        assertTrue(register.isFinishing());
        assertTrue(server.hasPassword("008613800000001", "secret3"));
    }

    @Test
    public void failedPhoneRegistrationClosesItsWaitDialog() throws Exception {
        RegisterActivity register = register(true, "13800000003", "secret6", true);
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        VerifyAccountActivity verify = Robolectric.buildActivity(VerifyAccountActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        waitFor(() -> server.smsCode("008613800000003") != null);
        type(verify, R.id.verification_code, server.smsCode("008613800000003"));
        // The server stops answering after the code is typed, so the failure happens on the verify
        // request and not on the code request.
        server.setAnswering(false);
        click(verify, R.id.verify_next);
        waitFor(() -> verify.getString(R.string.login_error500).equals(ShadowToast.getTextOfLatestToast()));
        // The wait dialog opened for the request must be dismissed when the request fails, not
        // only when it succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registrationRefusals() throws Exception {
        server.addAccount("carol@example.com", "secret4");
        // Not agreeing is refused on the phone with an alert, even with a valid address.
        RegisterActivity register = register(false, "dave@example.com", "secret4", false);
        assertEquals(register.getString(R.string.disagree_register), alert());
        register(false, "", "secret4", true);
        assertEquals(register.getString(R.string.login_email_address_not_null), alert());
        // An address already on the server is refused by the server, shown as a toast rather than
        // an alert, and its stored password stays "secret4".
        register(false, "carol@example.com", "secret5", true);
        waitFor(() -> register.getString(R.string.verify_user_has_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.hasPassword("carol@example.com", "secret4"));

        // Tapping the contract text opens the protocol screen instead of ticking the box.
        click(register, R.id.agree_contract_tv);
        assertEquals(ShowProtocolActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
