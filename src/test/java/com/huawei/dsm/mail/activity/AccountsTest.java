package com.huawei.dsm.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.LoginActivity;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static String rowText(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId))
                .getText().toString();
    }

    private static AccountSetup fillForm(String email) {
        AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
        ((EditText) setup.findViewById(R.id.account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.account_password)).setText("secret:1");
        ((Spinner) setup.findViewById(R.id.account_type)).setSelection(1);
        ((CheckBox) setup.findViewById(R.id.account_ssl)).setChecked(true);
        ((EditText) setup.findViewById(R.id.account_server)).setText("127.0.0.1:3995");
        setup.findViewById(R.id.btn_confirm).performClick();
        return setup;
    }

    @Test
    public void launcherListsSavedAccounts() {
        Preferences prefs = Preferences.getPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        for (String email : new String[] { "ann@example.com", "bob@example.com" }) {
            Account account = prefs.newAccount();
            account.setDescription(email.substring(0, 3));
            account.setEmail(email);
            account.save(prefs);
        }
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        ListView list = accounts.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ann", rowText(list, 0, android.R.id.text1));
        assertEquals("bob@example.com", rowText(list, 1, android.R.id.text2));
    }

    @Test
    public void addedAccountIsSavedAndListedAfterRestart() {
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        assertEquals(0, accounts.getListView().getAdapter().getCount());
        shadowOf(accounts).clickMenuItem(R.id.add_new_account);
        Intent next = shadowOf(accounts).getNextStartedActivity();
        assertEquals(AccountSetup.class.getName(), next.getComponent().getClassName());

        AccountSetup setup = fillForm("carol@example.com");
        assertTrue(setup.isFinishing());

        ActivityController<Accounts> restarted = Robolectric.buildActivity(Accounts.class).setup();
        ListView list = restarted.get().getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("carol@example.com", rowText(list, 0, android.R.id.text2));
        Account saved = Preferences.getPreferences(restarted.get()).getAccounts()[0];
        assertEquals("pop3+ssl://carol%40example.com:secret%3A1@127.0.0.1:3995", saved.getStoreUri());
        assertEquals("smtp+ssl://carol%40example.com:secret%3A1@smtp.example.com:465",
                saved.getTransportUri());
    }

    @Test
    public void menuOpensTheAppsScreens() {
        Preferences prefs = Preferences.getPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail("ann@example.com");
        account.save(prefs);
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        int[] items = { R.id.integrated_inbox, R.id.compose, R.id.member_login, R.id.handwrite_signature, R.id.about };
        Class<?>[] screens = { MessageList.class, MessageCompose.class, LoginActivity.class,
                FingerpaintActivity.class, AboutActivity.class };
        for (int i = 0; i < items.length; i++) {
            shadowOf(accounts).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void badEmailIsRefused() {
        AccountSetup setup = fillForm("carol.example.com");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(setup.getString(R.string.email_format),
                shadowOf(alert).getMessage().toString());
        assertEquals(false, setup.isFinishing());
        assertEquals(0, Preferences.getPreferences(setup).getAccounts().length);
    }
}
