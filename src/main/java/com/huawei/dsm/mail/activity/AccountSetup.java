/*
 * Turns a form into a saved Account. onClick checks the address, then builds the incoming and
 * outgoing server URIs from the chosen type, the SSL box and the optional host fields, and takes
 * the check interval from a spinner. For imap and pop3 the account is saved at once and the mail
 * services are enabled. For eas the settings are first tried on a background thread. The account
 * is saved only if that check passes; otherwise a dialog shows the error and the form stays open.
 */
package com.huawei.dsm.mail.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.exchange.SyncManager;
import com.huawei.dsm.mail.mail.MessagingException;

/**
 * Adds a mail account: email, password, the incoming server (imap, pop3 or eas, with or
 * without SSL) and the outgoing smtp server, each as host or host:port, and how often its mail
 * is checked (the check is scheduled on saving).
 */
public class AccountSetup extends AccountMainActivity implements View.OnClickListener {

    /**
     * SCHEMES, PORTS and SSL_PORTS are indexed by the type spinner's position, so their order must
     * match the spinner's entries. For example, position 1 gives pop3 on port 110, or 995 with
     * SSL.
     */
    private static final String[] SCHEMES = { "imap", "pop3", "eas" };

    private static final int[] PORTS = { 143, 110, 80 };

    private static final int[] SSL_PORTS = { 993, 995, 443 };

    /** The app's default mail check: the form's choice of every 15 minutes. */
    private static final int DEFAULT_CHECK_FREQUENCY = 2;

    private EditText mEmail;

    private EditText mPassword;

    private Spinner mType;

    private CheckBox mSsl;

    private EditText mServer;

    private EditText mOutgoingServer;

    private Spinner mCheckFrequency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup);
        mEmail = (EditText) findViewById(R.id.account_email);
        mPassword = (EditText) findViewById(R.id.account_password);
        mType = (Spinner) findViewById(R.id.account_type);
        mSsl = (CheckBox) findViewById(R.id.account_ssl);
        mServer = (EditText) findViewById(R.id.account_server);
        mOutgoingServer = (EditText) findViewById(R.id.outgoing_server);
        mCheckFrequency = (Spinner) findViewById(R.id.account_check_frequency);
        mCheckFrequency.setSelection(DEFAULT_CHECK_FREQUENCY);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = mEmail.getText().toString().trim();
        // On false nothing is built or saved, and the form stays open.
        if (!verifyEmailAddress(email, mEmail)) {
            return;
        }
        int type = mType.getSelectedItemPosition();
        boolean ssl = mSsl.isChecked();
        String userInfo = Uri.encode(email) + ":" + Uri.encode(mPassword.getText().toString());
        // This is the text after the first @, used to build the default hosts. With no @, indexOf
        // gives -1 and the whole address would be used.
        String domain = email.substring(email.indexOf('@') + 1);

        Preferences preferences = Preferences.getPreferences(this);
        Account account = preferences.newAccount();
        account.setDescription(email);
        account.setEmail(email);
        account.setStoreUri(serverUri(SCHEMES[type], ssl, userInfo, mServer,
                SCHEMES[type] + "." + domain, ssl ? SSL_PORTS[type] : PORTS[type]));
        // Outgoing mail uses the same SSL box and credentials, on port 465 with SSL or port 25
        // without.
        account.setTransportUri(serverUri("smtp", ssl, userInfo, mOutgoingServer,
                "smtp." + domain, ssl ? 465 : 25));
        // The spinner position indexes the values array, so the spinner's entries and this array
        // must keep the same order and length.
        account.setSyncInterval(getResources().getIntArray(R.array.account_check_frequency_values)[
                mCheckFrequency.getSelectedItemPosition()]);
        if (SCHEMES[type].equals("eas")) {
            // Exchange pushes new mail; the server must take the settings before they are saved
            account.setSyncInterval(SyncManager.CHECK_INTERVAL_PUSH);
            // This returns at once. Saving, enabling the services and finishing happen later, on
            // the UI thread, and only if the check succeeds.
            checkAndSave(account, preferences);
            return;
        }
        account.save(preferences);
        DSMMail.setServicesEnabled(this, null);
        finish();
    }

    private void checkAndSave(final Account account, final Preferences preferences) {
        // checkSettings contacts the server, so it runs off the UI thread while the form stays on
        // screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    account.getRemoteStore().checkSettings();
                } catch (MessagingException e) {
                    error = e.getMessage();
                }
                // Copied into a final local so the inner Runnable can capture it.
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            account.save(preferences);
                            DSMMail.setServicesEnabled(AccountSetup.this, null);
                            finish();
                        } else {
                            new AlertDialog.Builder(AccountSetup.this)
                                    .setMessage(getString(R.string.account_setup_check_failed, failure))
                                    .setPositiveButton(android.R.string.ok, null).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * scheme[+ssl]://user:password@host:port, the host and port from the field or the defaults.
     */
    private static String serverUri(String scheme, boolean ssl, String userInfo, EditText field,
            String defaultHost, int defaultPort) {
        // A value containing a colon is taken as host:port and used as is. Otherwise the default
        // port is appended; for example, mail.example.com becomes mail.example.com:993.
        String server = field.getText().toString().trim();
        if (server.length() == 0) {
            server = defaultHost;
        }
        if (server.indexOf(':') < 0) {
            server = server + ":" + defaultPort;
        }
        return scheme + (ssl ? "+ssl" : "") + "://" + userInfo + "@" + server;
    }
}
