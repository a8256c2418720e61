package com.huawei.dsm.mail.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.LoginActivity;
import com.huawei.dsm.mail.account.login.LoginLogic;
import com.huawei.dsm.mail.account.login.SelectCountryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends CloudAccountTest {

    private LoginActivity login(boolean phone, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (phone) {
            // The phone tab is chosen before typing, because the number goes into a different
            // field than the email does.
            click(login, R.id.phone_login);
        }
        type(login, phone ? R.id.phone_num : R.id.email_address_input, account);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void emailLoginSavesTheAccountAndCloses() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        LoginActivity login = login(false, "ann@example.com", "secret1");
        // A successful login closes the screen, so isFinishing marks the end of the worker
        // thread's work.
        waitFor(login::isFinishing);
        ContentValues saved = LoginLogic.getInstance().getSyncAccount(login);
        assertEquals("ann@example.com", saved.getAsString("username"));
        assertEquals("secret1", saved.getAsString("password"));
        SharedPreferences prefs = login.getSharedPreferences("pref_login", 0);
        // The saved account and pref_login share one dsmid, and the service token only has to be
        // non-empty.
        assertEquals(saved.getAsString("dsmid"), prefs.getString("dsmid", null));
        assertFalse(prefs.getString("serviceToken", "").isEmpty());
    }

    @Test
    public void phoneLoginUsesTheSimCountry() throws Exception {
        // The user types the national number; with the base class's subscriber id (mobile country
        // code 460), the login sends it as 0086 plus the number and stores +86 as msdn.
        server.addAccount("008613800000000", "secret1");
        LoginActivity login = login(true, "13800000000", "secret1");
        waitFor(login::isFinishing);
        ContentValues saved = LoginLogic.getInstance().getSyncAccount(login);
        assertEquals("008613800000000", saved.getAsString("username"));
        assertEquals("+86", saved.getAsString("msdn"));
    }

    @Test
    public void phoneLoginWithAnUnlistedSimCountryAsksForTheCountry() throws Exception {
        // This subscriber id is from a country the login has no prefix for, so instead of logging
        // in the screen asks for a country.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSubscriberId("214011234567890");
        LoginActivity login = login(true, "13800000000", "secret1");
        assertEquals(SelectCountryActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void refusedLoginsShowTheirErrors() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        LoginActivity login = login(false, "", "secret1");
        // An empty email is refused before any request is made, so the alert is there straight
        // after the click, with no wait.
        assertEquals(login.getString(R.string.login_email_address_not_null), alert());
        login(false, "ann@example.com", "secret9");
        waitFor(() -> login.getString(R.string.login_error004).equals(alert()));
        login(false, "bob@example.com", "secret1");
        waitFor(() -> login.getString(R.string.login_error003).equals(alert()));
        server.setAnswering(false);
        login(false, "ann@example.com", "secret1");
        waitFor(() -> login.getString(R.string.login_error500).equals(alert()));
        assertNull(LoginLogic.getInstance().getSyncAccount(login));
    }
}
