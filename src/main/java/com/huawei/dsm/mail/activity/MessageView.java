package com.huawei.dsm.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.advanced.DownloadMessageEntity;
import com.huawei.dsm.mail.contacts.db.DSMMailDatabaseUtil;
import com.huawei.dsm.mail.contacts.util.ContactsUtil;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.download.DownloadManager;
import com.huawei.dsm.mail.download.DownloadTask;
import com.huawei.dsm.mail.download.EasDownloadTask;
import com.huawei.dsm.mail.download.ImapDownloadTask;
import com.huawei.dsm.mail.download.Pop3DownloadTask;
import com.huawei.dsm.mail.download.util.FileInfo;
import com.huawei.dsm.mail.helper.DateFormatter;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.internet.TextBody;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.util.FusionField;
import com.huawei.dsm.mail.widget.AicoAppWidget;

import java.util.ArrayList;

/**
 * One stored message: sender, subject, date and text. Opening it marks it read, here and on
 * the server. Its menu adds the sender to the contacts' blacklist.
 */
public class MessageView extends K9Activity {

    private static final String TAG = "MessageView";

    private static final String EXTRA_MESSAGE_REFERENCE = "messageReference";

    private static final String EXTRA_MESSAGE_REFERENCES = "messageReferences";

    private Account mAccount;

    private MessageReference mReference;

    private Message mMessage;

    /**
     * The screen that shows a message.
     *
     * @param messageReferences the list the message was opened from
     */
    public static Intent viewIntent(Context context, MessageReference messageReference,
            ArrayList<MessageReference> messageReferences) {
        Intent intent = new Intent(context, MessageView.class);
        intent.putExtra(EXTRA_MESSAGE_REFERENCE, messageReference);
        intent.putExtra(EXTRA_MESSAGE_REFERENCES, messageReferences);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_view);
        if (!FusionField.mRunningAccountActivitiesList.contains(this)) {
            FusionField.mRunningAccountActivitiesList.add(this);
        }
        MessageReference reference = (MessageReference) getIntent().getSerializableExtra(
                EXTRA_MESSAGE_REFERENCE);
        Account account = Preferences.getPreferences(this).getAccount(reference.accountUuid);
        mAccount = account;
        mReference = reference;
        try {
            LocalStore.LocalFolder folder = account.getLocalStore().getFolder(reference.folderName);
            LocalStore.LocalMessage message = folder.getMessage(reference.uid);
            if (message == null) {
                finish();
                return;
            }
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            folder.fetch(new Message[] { message }, fp, null);
            showMessage(message);
            mMessage = message;
            MessagingController.getInstance(getApplication()).setFlag(new Message[] { message },
                    Flag.SEEN, true);
            AicoAppWidget.researchMessage();
        } catch (MessagingException e) {
            Log.e(TAG, "Unable to load message " + reference.uid, e);
            finish();
        }
    }

    private void showMessage(Message message) {
        StringBuilder text = new StringBuilder();
        String html = null;
        ArrayList<Part> viewables = new ArrayList<Part>();
        ArrayList<Part> attachments = new ArrayList<Part>();
        MimeUtility.collectParts(message, viewables, attachments);
        showAttachments(attachments);
        for (Part part : viewables) {
            String content = ((TextBody) part.getBody()).getText();
            if (part.getContentType().toLowerCase().startsWith("text/html")) {
                html = content;
            } else {
                text.append(content);
            }
        }
        String subject = message.getSubject();
        ((TextView) findViewById(R.id.from)).setText(Address.toString(message.getFrom()));
        ((TextView) findViewById(R.id.subject)).setText(TextUtils.isEmpty(subject)
                ? getString(R.string.general_no_subject) : subject);
        ((TextView) findViewById(R.id.date)).setText(DateFormatter.getDateFormat(this).format(
                message.getSentDate()));
        ((TextView) findViewById(R.id.message_content)).setText(text.length() > 0 || html == null
                ? text : Html.fromHtml(html));
    }

    /**
     * Lists the attachments with their name and size, each with its download to the SD card.
     */
    private void showAttachments(ArrayList<Part> attachments) {
        LinearLayout list = (LinearLayout) findViewById(R.id.attachments);
        int index = 0;
        for (Part part : attachments) {
            if (!(part instanceof LocalStore.LocalAttachmentBodyPart)) {
                continue;
            }
            final LocalStore.LocalAttachmentBodyPart attachment = (LocalStore.LocalAttachmentBodyPart) part;
            final String name = MimeUtility.getFileName(attachment);
            final int number = ++index;
            View row = getLayoutInflater().inflate(R.layout.message_view_attachment, list, false);
            ((TextView) row.findViewById(R.id.attachment_name)).setText(name);
            ((TextView) row.findViewById(R.id.attachment_size)).setText(
                    FileInfo.sizeString(attachment.getSize()));
            row.findViewById(R.id.attachment_download).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadAttachment(attachment, name, number);
                        }
                    });
            list.addView(row);
        }
    }

    /**
     * Saves an attachment to the SD card through the download manager, with the task of the
     * account's kind of store.
     *
     * @param index the attachment's place among the message's attachments, from 1
     */
    private void downloadAttachment(LocalStore.LocalAttachmentBodyPart attachment, String name,
            int index) {
        DownloadMessageEntity entity = new DownloadMessageEntity(mAccount, name,
                mReference.folderName, mReference.uid, index, attachment.getAttachmentId(), null,
                null);
        entity.setFileSize(attachment.getSize());
        String storeUri = mAccount.getStoreUri();
        DownloadTask task;
        if (storeUri.startsWith("pop")) {
            task = new Pop3DownloadTask(entity);
        } else if (storeUri.startsWith("imap")) {
            task = new ImapDownloadTask(entity);
        } else {
            task = new EasDownloadTask(entity);
        }
        task.setContext(getApplicationContext());
        MessagingController controller = MessagingController.getInstance(getApplication());
        DownloadManager.getInstance(getApplicationContext(), controller).addDownloadTask(task, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.message_view_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.add_address_to_black) {
            return super.onOptionsItemSelected(item);
        }
        Address[] from = mMessage.getFrom();
        if (from.length > 0 && new DSMMailDatabaseUtil(this).addToBlack(from[0])) {
            ContactsUtil.exportContacts();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        FusionField.mRunningAccountActivitiesList.remove(this);
        super.onDestroy();
    }
}
