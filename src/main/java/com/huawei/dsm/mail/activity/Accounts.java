/*
 * onCreate starts a login usage event, makes the add-account view the list's empty view and, with
 * no saved accounts, offers backed-up ones through ReductionDialog. onResume rebuilds the adapter
 * from Preferences, so changes made on other screens appear on return. onResume also registers
 * mListener with MessagingController, and onPause removes it again. The logout event is sent only
 * when the activity is finishing, not on every pause.
 */
package com.huawei.dsm.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.AicoMonitor.MonitorControlor;
import com.huawei.dsm.mail.AicoMonitor.info.ActionEvent;
import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.SearchAccount;
import com.huawei.dsm.mail.backup.PullXMLDB;
import com.huawei.dsm.mail.backup.ReductionDialog;
import com.huawei.dsm.mail.account.login.LoginActivity;
import com.huawei.dsm.mail.advanced.AdvancedFeatures;
import com.huawei.dsm.mail.activity.setup.Prefs;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;

import java.util.List;

/**
 * The launcher: the saved accounts (a tap opens the account's inbox), with the app's screens in
 * its options menu. With no account it offers to add one. A failed mail check is shown. Opening
 * it starts a usage session; leaving it ends the session and uploads its records.
 */
public class Accounts extends K9ListActivity {

    private static final String EXTRA_STARTUP = "startup";

    /**
     * Live only between onResume and onPause. The toast goes through runOnUiThread so it works
     * whatever thread the controller calls back on.
     */
    private final ActivityListener mListener = new ActivityListener() {
        @Override
        public void synchronizeMailboxFailed(Account account, String folder, final Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(Accounts.this, failureText(Accounts.this, t),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * Shows the accounts list on top of the app's screens.
     *
     * @param startup whether the app is starting
     */
    public static void listAccounts(Context context, boolean startup) {
        Intent intent = new Intent(context, Accounts.class);
        // CLEAR_TOP closes the screens above an existing Accounts so that one comes to the front.
        // NEW_TASK lets a Context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_STARTUP, startup);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts);
        setTitle(R.string.accounts_title);
        // Starts the usage session; the matching logout event is sent from onPause when finishing.
        new MonitorControlor(getApplicationContext(), ActionEvent.USER_LOGIN_REQUEST).start();
        View addAccount = findViewById(R.id.add_new_account);
        // The add-account view shows only while the adapter is empty, so it serves as the list's
        // empty state.
        getListView().setEmptyView(addAccount);
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Accounts.this, AccountSetup.class));
            }
        });
        // With no account, offer the accounts backed up on the SD card
        if (Preferences.getPreferences(this).getAccounts().length == 0) {
            // This runs once per creation of the activity. new Handler() binds to the UI thread's
            // looper, because onCreate runs there.
            List<String> backedUp = PullXMLDB.getRecoverAccounts();
            if (!backedUp.isEmpty()) {
                new ReductionDialog(this, backedUp, new Handler()).show();
            }
        }
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from AccountsAdapter, so each one is an Account.
                Account account = (Account) parent.getItemAtPosition(position);
                startActivity(MessageList.actionHandleFolderIntent(Accounts.this, account,
                        account.getInboxFolderName()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on each resume picks up accounts added or removed meanwhile, for example
        // after returning from AccountSetup.
        setListAdapter(new AccountsAdapter(Preferences.getPreferences(this).getAccounts()));
        MessagingController.getInstance(getApplication()).addListener(mListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessagingController.getInstance(getApplication()).removeListener(mListener);
        // isFinishing is false when another screen only covers this one, so the session ends only
        // when the activity itself is closing.
        if (isFinishing()) {
            new MonitorControlor(getApplicationContext(), ActionEvent.USER_LOGOUT_REQUEST).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.accounts_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_new_account:
                startActivity(new Intent(this, AccountSetup.class));
                return true;
            case R.id.check_mail:
                // Each call only starts a sync of that account's inbox and the loop does not wait;
                // with no accounts it does nothing.
                for (Account account : Preferences.getPreferences(this).getAccounts()) {
                    MessagingController.getInstance(getApplication()).synchronizeMailbox(account,
                            account.getInboxFolderName(), null, null);
                }
                return true;
            case R.id.integrated_inbox:
                // Opens a message list over a SearchAccount instead of a single account, titled
                // with integrated_inbox_title.
                startActivity(MessageList.actionHandleIntent(this, getString(R.string.integrated_inbox_title),
                        new SearchAccount(this, true, null, null), null));
                return true;
            case R.id.compose:
                startActivity(new Intent(this, MessageCompose.class));
                return true;
            case R.id.member_login:
                startActivity(new Intent(this, LoginActivity.class));
                return true;
            case R.id.handwrite_signature:
                // Signature drawing needs an account, so with no default account the user is sent
                // to add one instead.
                Account account = Preferences.getPreferences(this).getDefaultAccount();
                if (account == null) {
                    startActivity(new Intent(this, AccountSetup.class));
                } else {
                    FingerpaintActivity.actionView(this, false, account);
                }
                return true;
            case R.id.advanced:
                AdvancedFeatures.actionAdvancedFeatures(this);
                return true;
            case R.id.app_settings:
                Prefs.actionPrefs(this);
                return true;
            case R.id.about:
                AboutActivity.actionAboutActivity(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each row uses the platform's two-line item: the description on top, the email address below.
     */
    private class AccountsAdapter extends ArrayAdapter<Account> {

        AccountsAdapter(Account[] accounts) {
            super(Accounts.this, android.R.layout.simple_list_item_2, accounts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, and only new rows are inflated. Passing parent
            // with false gives layout params without attaching the row.
            View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            Account account = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(account.getDescription());
            ((TextView) view.findViewById(android.R.id.text2)).setText(account.getEmail());
            return view;
        }
    }
}
