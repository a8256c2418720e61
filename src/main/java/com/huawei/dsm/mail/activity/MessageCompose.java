package com.huawei.dsm.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Identity;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.mail.internet.TextBody;
import com.huawei.dsm.mail.util.FusionField;

import jakarta.mail.internet.MailDateFormat;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Writes a mail (recipients, subject, text) and sends it from an account through its outgoing
 * server. The recipients, subject and text can come with the intent as EXTRA_EMAIL,
 * EXTRA_SUBJECT and EXTRA_TEXT.
 */
public class MessageCompose extends K9Activity implements View.OnClickListener {

    private static final String TAG = "MessageCompose";

    private static final String ACTION_COMPOSE_PASSWORD = "com.huawei.dsm.mail.intent.action.COMPOSE_PASSWORD";

    private static final String EXTRA_ACCOUNT = "account";

    private static final String EXTRA_MODE = "mode";

    /** Compose modes: each opens its insert screen at once. */
    public static final int MODE_PHOTO = 1;

    public static final int MODE_VOICE = 2;

    public static final int MODE_VIDEO = 3;

    public static final int MODE_HAND_WRITE = 4;

    public static final int MODE_HAND_DRAWING = 5;

    private Account mAccount;

    private EditText mToView;

    private EditText mSubjectView;

    private EditText mMessageContentView;

    /**
     * Sends the app-lock password to the default account's own address. No screen shows it, so
     * the app stays locked.
     */
    public static void actionComposePassword(Context context) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(ACTION_COMPOSE_PASSWORD);
        context.startActivity(intent);
    }

    /**
     * Opens the compose screen from the account (the default account for null) to the
     * recipients (addresses separated by commas).
     */
    public static void actionCompose(Context context, Account account, String recipients) {
        context.startActivity(composeIntent(context, account, recipients));
    }

    /**
     * Opens the compose screen with an invitation to the app for the recipients.
     */
    public static void actionComposeInvite(Context context, Account account, String recipients) {
        Intent intent = composeIntent(context, account, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.recommend_to_friends_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.recommend_to_friends_content));
        context.startActivity(intent);
    }

    /**
     * Opens the compose screen in a mode (MODE_PHOTO, MODE_VOICE, MODE_VIDEO, MODE_HAND_WRITE,
     * MODE_HAND_DRAWING), which starts its insert screen at once.
     */
    public static void actionCompose(Context context, Account account, int mode) {
        Intent intent = composeIntent(context, account, null);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    private static Intent composeIntent(Context context, Account account, String recipients) {
        Intent intent = new Intent(context, MessageCompose.class);
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        }
        if (!TextUtils.isEmpty(recipients)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipients });
        }
        return intent;
    }

    /**
     * The screen that replies from the account to the sender of a message, and with replyAll to
     * its other recipients too (not to the account's own address).
     *
     * @param messageBody the text to start with, or null
     */
    public static Intent getReplyIntent(Context context, Account account, Message message,
            boolean replyAll, String messageBody) {
        List<Address> addresses = new ArrayList<Address>(Arrays.asList(message.getFrom()));
        if (replyAll) {
            addresses.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.TO)));
            addresses.addAll(Arrays.asList(message.getRecipients(Message.RecipientType.CC)));
        }
        ArrayList<String> to = new ArrayList<String>();
        for (Address address : addresses) {
            if (!address.getAddress().equalsIgnoreCase(account.getEmail())
                    && !to.contains(address.toString())) {
                to.add(address.toString());
            }
        }
        String subject = message.getSubject() == null ? "" : message.getSubject();
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        intent.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[to.size()]));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject.toLowerCase().startsWith("re:") ? subject
                : "Re: " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Preferences prefs = Preferences.getPreferences(this);
        String uuid = intent.getStringExtra(EXTRA_ACCOUNT);
        mAccount = uuid != null ? prefs.getAccount(uuid) : prefs.getDefaultAccount();
        if (mAccount == null || ACTION_COMPOSE_PASSWORD.equals(intent.getAction())) {
            if (mAccount != null) {
                sendMessage(mAccount.getEmail(), getString(R.string.password_mail_subject),
                        getString(R.string.password_mail_text, DSMMail.getCryptoPassword()));
            }
            finish();
            return;
        }
        setTitle(R.string.compose_title);
        setContentView(R.layout.message_compose);
        if (!FusionField.mRunningAccountActivitiesList.contains(this)) {
            FusionField.mRunningAccountActivitiesList.add(this);
        }
        mToView = (EditText) findViewById(R.id.to);
        mSubjectView = (EditText) findViewById(R.id.subject);
        mMessageContentView = (EditText) findViewById(R.id.message_content);
        findViewById(R.id.send).setOnClickListener(this);

        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (to != null) {
            mToView.setText(TextUtils.join(", ", to));
        }
        mSubjectView.setText(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        mMessageContentView.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    public void onClick(View v) {
        String to = mToView.getText().toString();
        if (Address.parse(to).length == 0) {
            Toast.makeText(this, R.string.message_compose_error_no_recipients, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        sendMessage(to, mSubjectView.getText().toString(), mMessageContentView.getText()
                .toString());
        finish();
    }

    /**
     * Sends a plain text mail from the account's first identity, in the background.
     *
     * @param to the recipients, separated by commas
     */
    private void sendMessage(String to, String subject, String text) {
        Identity identity = mAccount.getIdentity(0);
        List<String> recipients = new ArrayList<String>();
        for (Address address : Address.parse(to)) {
            recipients.add(address.toInternetAddress().toString());
        }
        MimeMessage message = new MimeMessage();
        message.setFrom(new Address(identity.getEmail(), identity.getName()));
        message.setHeader("To", TextUtils.join(", ", recipients));
        try {
            message.setHeader("Subject", jakarta.mail.internet.MimeUtility.encodeText(subject,
                    "UTF-8", null));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UTF-8 missing", e);
        }
        message.setHeader("Date", new MailDateFormat().format(new Date()));
        message.setBody(new TextBody(text));
        MessagingController.getInstance(getApplication()).sendMessage(mAccount, message, null);
    }

    @Override
    protected void onDestroy() {
        FusionField.mRunningAccountActivitiesList.remove(this);
        super.onDestroy();
    }
}
