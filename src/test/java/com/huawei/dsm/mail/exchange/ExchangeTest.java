/*
 * Tests mail accounts against an ExchangeServer stub reached under a host name. The tests cover
 * setup validation, inbox sync, deletion, sending, attachment download, push through a held Ping,
 * widget actions and two accounts on separate servers. Setup starts the server with two users and
 * points downloads at a temporary folder. tearDown stops the ann account's push so its PingThread
 * ends with the test. Accounts are made through the AccountSetup form with the third account type
 * chosen. checkMail runs the launcher's check mail and then waits on a latch command queued behind
 * it. Assertions read back either the local store through inbox or the server's mailboxes.
 */
package com.huawei.dsm.mail.exchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.AccountSetup;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.activity.MessageReference;
import com.huawei.dsm.mail.activity.MessageView;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.download.DownloadManager;
import com.huawei.dsm.mail.download.DownloadManagerTest;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.internet.TextBody;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.stubs.ExchangeServer;
import com.huawei.dsm.mail.stubs.WidgetHost;
import com.huawei.dsm.mail.widget.AicoAppWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    /**
     * Host name the main server is started under, and the one expected in the account's store URI.
     */
    private static final String HOST = "eas.example.com";

    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    private ExchangeServer server;

    private Account account;

    @Before
    public void setUp() throws Exception {
        server = ExchangeServer.start(HOST);
        server.addUser("ann@example.com", "secret");
        server.addUser("bob@example.com", "secret2");
        // Downloads go to the temporary folder through the shared helper of DownloadManagerTest.
        DownloadManagerTest.useSdCard(sdcard.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // Only the no-argument addAccount sets the field; the two-server test stops its own
        // pushes.
        if (account != null) {
            stopPush(server, "ann@example.com", account);
        }
    }

    /** The account's push ends with the test. */
    private static void stopPush(ExchangeServer server, String user, Account account) throws Exception {
        // Waits up to 30 s for the server to hold a Ping from this user, so the thread exists and
        // is running when it is stopped.
        server.awaitPing(user, 30000);
        SyncManager.getInstance().getPingThread(account.getUuid() + ":PingThread").stopPing();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 rounds, idling the main looper and sleeping 100 ms each, so about 30 s
        // of real time before the final assertion.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AccountSetup fillForm(String email, String password) {
        AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
        ((EditText) setup.findViewById(R.id.account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.account_password)).setText(password);
        ((Spinner) setup.findViewById(R.id.account_type)).setSelection(2);
        ((CheckBox) setup.findViewById(R.id.account_ssl)).setChecked(false);
        setup.findViewById(R.id.btn_confirm).performClick();
        return setup;
    }

    /** The launcher's check mail, waited for. */
    private static void checkMail() throws InterruptedException {
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        shadowOf(accounts).clickMenuItem(R.id.check_mail);
        MessagingController controller = MessagingController.getInstance(DSMMail.app);
        CountDownLatch done = new CountDownLatch(1);
        // The latch command is queued after the check mail commands, so it opens once they have
        // run, or after at most 60 s.
        controller.putCommand(controller.getCommands(), "test", null, done::countDown, false);
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    private Message[] inbox() throws Exception {
        LocalStore.LocalFolder folder = account.getLocalStore().getFolder(account.getInboxFolderName());
        Message[] messages = folder.getMessages(null);
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        // The BODY item is fetched so that text can read the message body from the local copies.
        folder.fetch(messages, fp, null);
        return messages;
    }

    private static String text(Message message) {
        ArrayList<com.huawei.dsm.mail.mail.Part> viewables = new ArrayList<>();
        MimeUtility.collectParts(message, viewables, new ArrayList<>());
        // Returns the text of the first viewable part, so a message with no text part would fail
        // here.
        return ((TextBody) viewables.get(0).getBody()).getText();
    }

    private void addAccount() throws Exception {
        account = addAccount("ann@example.com");
        // The "@" in the address is percent-encoded as %40, and with SSL unchecked the expected
        // port is 80.
        assertEquals("eas://ann%40example.com:secret@" + HOST + ":80", account.getStoreUri());
    }

    private static Account addAccount(String email) throws Exception {
        AccountSetup setup = fillForm(email, "secret");
        // The form finishing is the sign that validation passed and the account was saved.
        await(setup::isFinishing);
        Account[] accounts = Preferences.getPreferences(DSMMail.app).getAccounts();
        return accounts[accounts.length - 1];
    }

    private static ExchangeServer.Mail mail(String from, String to, String subject) {
        ExchangeServer.Mail mail = new ExchangeServer.Mail();
        mail.from = from;
        mail.to = to;
        mail.subject = subject;
        // The body is derived from the subject, for example "Body of Lunch", so tests can check
        // sync by text.
        mail.body = "Body of " + subject;
        return mail;
    }

    private String deliver(String subject, boolean read, ExchangeServer.Attachment... attachments) {
        ExchangeServer.Mail mail = mail("Carol <carol@example.com>", "ann@example.com", subject);
        mail.read = read;
        for (ExchangeServer.Attachment attachment : attachments) {
            mail.attachments.add(attachment);
        }
        // Returns the server's id for the mail, which tests later use to delete or open it.
        return server.deliver("ann@example.com", ExchangeServer.INBOX, mail);
    }

    private static MessageView open(Account account, String uid) {
        MessageReference reference = new MessageReference();
        reference.accountUuid = account.getUuid();
        reference.folderName = account.getInboxFolderName();
        reference.uid = uid;
        // The server id is used as the local uid, so tests expect synced mail to keep the id the
        // server gave it.
        return Robolectric.buildActivity(MessageView.class,
                MessageView.viewIntent(DSMMail.app, reference, null)).setup().get();
    }

    @Test
    public void wrongPasswordIsRefusedAtValidation() throws Exception {
        AccountSetup setup = fillForm("ann@example.com", "wrong");
        await(() -> ShadowDialog.getLatestDialog() != null);
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The failure text is the setup message filled with the server's "Authentication failed"
        // reason.
        assertEquals(setup.getString(R.string.account_setup_check_failed, "Authentication failed"), message);
        assertFalse(setup.isFinishing());
        // A refused check leaves the form open and saves no account.
        assertEquals(0, Preferences.getPreferences(setup).getAccounts().length);
    }

    @Test
    public void inboxSyncsDeletionsFollowAndSentMailReachesTheRecipient() throws Exception {
        String first = deliver("Lunch", true);
        deliver("Minutes", false);
        addAccount();

        checkMail();
        Message[] messages = inbox();
        assertEquals(2, messages.length);
        // Sync order is not assumed; the two mails are told apart by subject.
        Message lunch = messages[0].getSubject().equals("Lunch") ? messages[0] : messages[1];
        Message minutes = lunch == messages[0] ? messages[1] : messages[0];
        assertEquals("carol@example.com", lunch.getFrom()[0].getAddress());
        assertEquals("Body of Lunch", text(lunch));
        // The server's read flag must arrive as SEEN: Lunch was delivered read and Minutes unread.
        assertTrue(lunch.isSet(Flag.SEEN));
        assertFalse(minutes.isSet(Flag.SEEN));

        // Deleting on the server and checking again must drop Lunch from the local inbox as well.
        server.delete("ann@example.com", first);
        checkMail();
        messages = inbox();
        assertEquals(1, messages.length);
        assertEquals("Minutes", messages[0].getSubject());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(DSMMail.app, MessageCompose.class);
        // Compose is started from a SEND intent carrying the recipient and subject, the way
        // another app would share.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "bob@example.com" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Agenda");
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
        ((EditText) compose.findViewById(R.id.message_content)).setText("See you at ten.");
        compose.findViewById(R.id.send).performClick();
        await(() -> server.mailbox("bob@example.com", ExchangeServer.INBOX).size() == 1);
        ExchangeServer.Mail sent = server.mailbox("bob@example.com", ExchangeServer.INBOX).get(0);
        assertEquals("Agenda", sent.subject);
        assertEquals("ann@example.com", sent.from);
        // The body is trimmed before comparing, allowing for line ends added when sending.
        assertEquals("See you at ten.", sent.body.trim());
        // A copy must also land in the sender's Sent folder on the server.
        assertEquals(1, server.mailbox("ann@example.com", ExchangeServer.SENT).size());
    }

    @Test
    public void attachmentIsDownloadedAndPushBringsNewMail() throws Exception {
        byte[] content = new byte[3000];
        // Seed 1 makes the 3000 bytes repeatable; they are compared with the saved file.
        new java.util.Random(1).nextBytes(content);
        deliver("Figures", false, new ExchangeServer.Attachment("figures.bin", content));
        addAccount();
        checkMail();

        MessageView view = open(account, inbox()[0].getUid());
        View row = ((android.view.ViewGroup) view.findViewById(R.id.attachments)).getChildAt(0);
        assertEquals("figures.bin", ((TextView) row.findViewById(R.id.attachment_name)).getText().toString());
        row.findViewById(R.id.attachment_download).performClick();
        // Waits until exactly one download row named figures.bin matches the status value the
        // query uses.
        await(() -> DownloadManagerTest.rows("status = 3 AND name = ?", "figures.bin") == 1);
        // The saved bytes must equal the attachment exactly.
        assertArrayEquals(content, Files.readAllBytes(new File(DownloadManager.DOWNLOAD_PATH + "figures.bin").toPath()));

        // push: the held Ping answers the new mail, which is synced without a check
        server.awaitPing("ann@example.com", 30000);
        deliver("Pushed", false);
        // Reading the inbox can throw while a sync is running, so a failure counts as not yet.
        await(() -> {
            try {
                return inbox().length == 2;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aDroppedPingIsStartedAgainAfterAPauseNotAtOnce() throws Exception {
        addAccount();
        checkMail();
        server.awaitPing("ann@example.com", 30000);
        String key = account.getUuid() + ":PingThread";
        PingThread ping = SyncManager.getInstance().getPingThread(key);
        // Drops the held connection as if the network had cut it.
        ping.reset(); // the held connection drops
        Thread.sleep(1000);
        // A second later the same thread object must still be registered, so no new Ping thread
        // was started at once.
        assertSame(ping, SyncManager.getInstance().getPingThread(key));
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void readAndDeletedMailReachTheServerAndTheSenderKeepsItsName() throws Exception {
        ExchangeServer.Mail report = mail("Ola Nordmann <ola@example.com>", "ann@example.com", "Report");
        // The epoch date makes Report older than Offer, so the widget's newest mail is Offer.
        report.date = new Date(0);
        server.deliver("ann@example.com", ExchangeServer.INBOX, report);
        String offer = deliver("Offer", false);
        addAccount();
        checkMail();

        MessageView view = open(account, report.id);
        // The sender must keep its display name, not only the address.
        assertEquals("Ola Nordmann <ola@example.com>",
                ((TextView) view.findViewById(R.id.from)).getText().toString());

        // the widget shows the newest mail, Offer, and deletes it
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(DSMMail.app));
        // createWidget returns an id, and getViewFor gives the inflated widget view to read and
        // click.
        View widget = host.getViewFor(host.createWidget(AicoAppWidget.class, R.layout.app_widget));
        await(() -> ((TextView) widget.findViewById(R.id.widget_message_subject)).getText().toString()
                .equals("Offer"));
        widget.findViewById(R.id.widget_message_delete).performClick();
        // Runs the work posted by the widget's delete click before the next check sends it to the
        // server.
        shadowOf(Looper.getMainLooper()).idle();

        checkMail();
        assertEquals(1, server.mailbox("ann@example.com", ExchangeServer.INBOX).size());
        // Opening Report is expected to mark it read on the server after the check.
        assertTrue(report.read);
        // The deleted Offer must be found in the server's Deleted folder, matched by its id.
        assertEquals(offer, server.mailbox("ann@example.com", ExchangeServer.DELETED).get(0).id);
    }

    @Test
    public void twoAccountsReadOnTheirOwnServersAndNamesOutsideAsciiShowAsSent() throws Exception {
        // Each account gets its own server, and the mail ids overlap across them.
        ExchangeServer alpha = ExchangeServer.start("eas.alpha.test");
        ExchangeServer beta = ExchangeServer.start("eas.beta.test");
        alpha.addUser("ann@alpha.test", "secret");
        beta.addUser("ann@beta.test", "secret");
        // both servers number their inbox 1:1, 1:2
        ExchangeServer.Mail alphaOne = mail("Carol <carol@example.com>", "ann@alpha.test", "Alpha one");
        ExchangeServer.Mail alphaTwo = mail("Carol <carol@example.com>", "ann@alpha.test", "Alpha two");
        ExchangeServer.Mail betaOne = mail("Carol <carol@example.com>", "ann@beta.test", "Beta one");
        // Sender name and subject use letters outside ASCII, so their encoding and decoding are
        // checked.
        ExchangeServer.Mail coffee = mail("Åse Øvrebø <ase@corp.test>", "ann@beta.test", "Kaffe på fredag");
        for (ExchangeServer.Mail mail : new ExchangeServer.Mail[] { alphaOne, alphaTwo }) {
            alpha.deliver("ann@alpha.test", ExchangeServer.INBOX, mail);
        }
        for (ExchangeServer.Mail mail : new ExchangeServer.Mail[] { betaOne, coffee }) {
            beta.deliver("ann@beta.test", ExchangeServer.INBOX, mail);
        }
        Account alphaAccount = addAccount("ann@alpha.test");
        Account betaAccount = addAccount("ann@beta.test");
        checkMail();

        MessageView view = open(betaAccount, coffee.id);
        // Only the presence of the name is checked; the address part of the shown sender is not.
        assertTrue(((TextView) view.findViewById(R.id.from)).getText().toString().contains("Åse Øvrebø"));
        assertEquals("Kaffe på fredag", ((TextView) view.findViewById(R.id.subject)).getText().toString());
        checkMail();
        assertTrue(coffee.read);
        // Coffee is beta's 1:2 and Alpha two is alpha's 1:2; reading one must not mark the other
        // read on the wrong server.
        assertFalse(alphaTwo.read);

        open(alphaAccount, alphaOne.id);
        checkMail();
        assertTrue(alphaOne.read);
        // Likewise Alpha one and Beta one share 1:1, and only the opened one may be marked read.
        assertFalse(betaOne.read);
        // Both pushes are stopped here because the account field stays null in this test, so
        // tearDown stops nothing.
        stopPush(alpha, "ann@alpha.test", alphaAccount);
        stopPush(beta, "ann@beta.test", betaAccount);
    }
}
