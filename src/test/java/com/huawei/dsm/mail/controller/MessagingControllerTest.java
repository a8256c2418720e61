package com.huawei.dsm.mail.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.AccountStats;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.AccountSetup;
import com.huawei.dsm.mail.activity.ActivityListener;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.internet.TextBody;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.provider.AttachmentProvider;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the Android framework on the JVM, so the setup screen, preferences and
 * content resolver used below work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingControllerTest {

    /**
     * A two-part MIME message: a plain text part and one base64 attachment, with CRLF line ends.
     * The %s slot takes the recipient address. The searches below rely on the sender's name and
     * the subject.
     */
    private static final String REPORT = "From: Carol Day <carol@example.com>\r\n"
            + "To: %s\r\nSubject: Quarterly report\r\nDate: Tue, 1 Oct 2024 10:00:00 +0000\r\n"
            + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b1\r\n\r\n"
            + "--b1\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nFigures attached.\r\n"
            + "--b1\r\nContent-Type: application/octet-stream; name=figures.bin\r\n"
            + "Content-Disposition: attachment; filename=figures.bin\r\n"
            + "Content-Transfer-Encoding: base64\r\n\r\nAAECAwQ=\r\n--b1--\r\n";

    /**
     * The bytes the attachment in REPORT must come back as. If the base64 body in REPORT changes,
     * this must change with it.
     */
    private static final byte[] FIGURES = { 0, 1, 2, 3, 4 };

    private GreenMail greenMail;

    private GreenMailUser ann;

    private GreenMailUser bob;

    private MessagingController controller;

    @Before
    public void setUp() {
        // Port 0 with dynamicPort lets each server take a free port, so runs don't clash. The real
        // ports are read back with getImap(), getPop3() and getSmtp().
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
        greenMail.start();
        // The login name is the full address because the setup screen asks only for email and
        // password. The two passwords differ, so an account wired to the wrong user cannot log in.
        ann = greenMail.setUser("ann@example.com", "ann@example.com", "secret:1");
        bob = greenMail.setUser("bob@example.com", "bob@example.com", "secret:2");
        controller = MessagingController.getInstance(DSMMail.app);
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** Adds an account through the setup screen; type 0 is IMAP, 1 POP3. */
    private Account addAccount(String email, String password, int type, int port) {
        // Goes through the real setup screen rather than building an Account directly. SSL is
        // switched off because the GreenMail servers here speak plain protocols.
        AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
        ((EditText) setup.findViewById(R.id.account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.account_password)).setText(password);
        ((Spinner) setup.findViewById(R.id.account_type)).setSelection(type);
        ((CheckBox) setup.findViewById(R.id.account_ssl)).setChecked(false);
        ((EditText) setup.findViewById(R.id.account_server)).setText("127.0.0.1:" + port);
        ((EditText) setup.findViewById(R.id.outgoing_server)).setText(
                "127.0.0.1:" + greenMail.getSmtp().getPort());
        // After the confirm click the new account is taken to be the last one in preferences, and
        // every caller relies on that.
        setup.findViewById(R.id.btn_confirm).performClick();
        Account[] accounts = Preferences.getPreferences(DSMMail.app).getAccounts();
        return accounts[accounts.length - 1];
    }

    /** Waits until the controller has done the work queued so far. */
    private void awaitCommands() throws InterruptedException {
        // A no-op command whose completion counts the latch down. Since it is queued behind the
        // earlier commands, the latch opens only after they are done.
        final CountDownLatch done = new CountDownLatch(1);
        controller.putCommand(controller.getCommands(), "test", null, done::countDown, false);
        // The timeout makes a stuck queue fail the test instead of hanging it.
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    /**
     * Checks the message's shape on the way: the text must be the viewable part, and there must be
     * exactly one attachment.
     */
    private static Part attachment(Message message) {
        ArrayList<Part> viewables = new ArrayList<Part>();
        ArrayList<Part> attachments = new ArrayList<Part>();
        MimeUtility.collectParts(message, viewables, attachments);
        assertEquals("Figures attached.", ((TextBody) viewables.get(0).getBody()).getText().trim());
        assertEquals(1, attachments.size());
        return attachments.get(0);
    }

    /**
     * The part must come from the local store: the cast fails for any other part. The bytes are
     * read back through AttachmentProvider, the same way the app reads them.
     */
    private static byte[] readAttachment(Account account, Part part) throws Exception {
        InputStream in = DSMMail.app.getContentResolver().openInputStream(
                AttachmentProvider.getAttachmentUri(account,
                        ((LocalStore.LocalAttachmentBodyPart) part).getAttachmentId()));
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private List<Message> search(String query) throws InterruptedException {
        final List<Message> found = new ArrayList<Message>();
        final CountDownLatch done = new CountDownLatch(1);
        // Results come through the listener. searchStats is taken as the end signal, and its count
        // must match the messages handed over.
        controller.searchLocalMessages(null, null, null, query, null, true, null, null,
                new ActivityListener() {
                    @Override
                    public void listLocalMessagesAddMessages(Account account, String folder,
                            List<Message> messages) {
                        found.addAll(messages);
                    }

                    @Override
                    public void searchStats(AccountStats stats) {
                        assertEquals(found.size(), stats.totleMessageCount);
                        done.countDown();
                    }
                });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return found;
    }

    @Test
    public void imapInboxSynchronizesSearchesLoadsAttachmentAndDeletes() throws Exception {
        ann.deliver(GreenMailUtil.newMimeMessage(String.format(REPORT, "ann@example.com")));
        ann.deliver(GreenMailUtil.newMimeMessage("From: dave@example.com\r\nTo: ann@example.com\r\n"
                + "Subject: Lunch on Friday\r\n\r\nAt noon?\r\n"));
        // Index 1 is the second delivered message, the lunch note. It is marked seen on the server
        // only, so the asserts below show whether synchronization carried the flag across. The
        // report stays unseen.
        greenMail.getManagers().getImapHostManager().getInbox(ann).getMessages().get(1)
                .setFlag(Flags.Flag.SEEN, true);
        Account account = addAccount("ann@example.com", "secret:1", 0, greenMail.getImap().getPort());

        // Folders are listed first so INBOX exists in the local store before it is synchronized.
        controller.listFoldersSynchronous(account, true, null);
        assertEquals("INBOX", account.getLocalStore().getPersonalNamespaces(false).get(0).getName());
        controller.synchronizeMailbox(account, "INBOX", null, null);
        awaitCommands();

        List<Message> byCarol = search("carol");
        assertEquals(1, byCarol.size());
        LocalStore.LocalMessage report = (LocalStore.LocalMessage) byCarol.get(0);
        assertEquals("Quarterly report", report.getSubject());
        assertEquals("Carol Day <carol@example.com>", report.getFrom()[0].toString());
        assertTrue(report.hasAttachments());
        assertFalse(report.isSet(Flag.SEEN));
        Message lunch = search("Friday").get(0);
        assertEquals("At noon?", ((LocalStore.LocalMessage) lunch).getPreview());
        assertTrue(lunch.isSet(Flag.SEEN));

        // the attachment stays on the server until it is loaded
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        report.getFolder().fetch(new Message[] { report }, fp, null);
        Part part = attachment(report);
        // With the body structure fetched, the attachment part is present but still has no
        // content.
        assertNull(part.getBody());
        final CountDownLatch loaded = new CountDownLatch(1);
        controller.loadAttachment(account, report, part, null, new MessagingListener() {
            @Override
            public void loadAttachmentFinished(Account a, Message m, Part p) {
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(60, TimeUnit.SECONDS));
        assertArrayEquals(FIGURES, readAttachment(account, part));

        // The local copy disappears at once, as the search straight after shows. The server-side
        // delete is queued, so it is awaited before checking the server, where only the lunch
        // message is left.
        controller.deleteMessages(new Message[] { report }, null);
        assertTrue(search("carol").isEmpty());
        awaitCommands();
        assertNull(report.getFolder().getMessage(report.getUid()));
        assertEquals(1, greenMail.getManagers().getImapHostManager().getInbox(ann)
                .getMessageCount());
    }

    @Test
    public void messageSentOverSmtpArrivesInPop3Inbox() throws Exception {
        // The sender account is needed only for its outgoing server. Both accounts point at the
        // same GreenMail SMTP port.
        Account sender = addAccount("ann@example.com", "secret:1", 0, greenMail.getImap().getPort());
        Account account = addAccount("bob@example.com", "secret:2", 1, greenMail.getPop3().getPort());
        MimeMessage message = new MimeMessage();
        message.parse(new ByteArrayInputStream(String.format(REPORT, "bob@example.com").getBytes()));
        controller.sendMessage(sender, message, null);
        awaitCommands();
        // Confirms SMTP delivery finished before the POP3 account synchronizes. Otherwise the
        // inbox could still be empty.
        assertTrue(greenMail.waitForIncomingEmail(1));

        controller.synchronizeMailbox(account, "INBOX", null, null);
        awaitCommands();
        LocalStore.LocalFolder inbox = account.getLocalStore().getFolder("INBOX");
        Message[] messages = inbox.getMessages(null);
        assertEquals(1, messages.length);
        assertEquals("Quarterly report", messages[0].getSubject());
        // Over POP3 the whole message is downloaded during sync. That is why the attachment can be
        // read below without calling loadAttachment, unlike the IMAP test.
        assertTrue(messages[0].isSet(Flag.X_DOWNLOADED_FULL));
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        inbox.fetch(messages, fp, null);
        assertArrayEquals(FIGURES, readAttachment(account, attachment(messages[0])));

        controller.deleteMessages(messages, null);
        awaitCommands();
        assertEquals(0, inbox.getMessages(null).length);
        // GreenMail keeps one mailbox per user for both protocols, so the IMAP manager shows what
        // the POP3 delete did.
        assertEquals(0, greenMail.getManagers().getImapHostManager().getInbox(bob)
                .getMessageCount());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The account is saved with the wrong password. The refusal is expected only when the
        // remote folder is opened.
        Account account = addAccount("ann@example.com", "wrong", 0, greenMail.getImap().getPort());
        Folder inbox = account.getRemoteStore().getFolder("INBOX");
        try {
            inbox.open(Folder.OpenMode.READ_WRITE);
            fail("opened with a wrong password");
        } catch (MessagingException e) {
            // refused
        }
    }
}
