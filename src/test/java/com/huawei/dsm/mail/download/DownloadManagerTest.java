/*
 * Tests the download manager from start to finish in a Robolectric sandbox, with a temporary
 * folder as the SD card. The first test runs a GreenMail server that delivers a message with a
 * binary attachment to one IMAP and one POP3 account, both set up through the account screen. It
 * saves each attachment from the message view and then lists and deletes them in the downloads
 * screen. The other tests point the downloads screen at a FileServer for an APK, checking the byte
 * ranges fetched, a cancel and a server that ignores ranges. Downloads finish on other threads, so
 * the tests poll the download table through rows and await.
 */
package com.huawei.dsm.mail.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.AccountSetup;
import com.huawei.dsm.mail.activity.MessageReference;
import com.huawei.dsm.mail.activity.MessageView;
import com.huawei.dsm.mail.advanced.HttpServerResultEntity;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.stubs.FileServer;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets a fresh temporary root and a manager singleton
        // cleared before its first use.
        useSdCard(sdcard.getRoot());
    }

    /** A mounted SD card in the folder, for downloads of a manager built anew for the test. */
    public static void useSdCard(File root) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadow StatFs reports 100000 blocks in total, free and available for the external
        // storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Tests build file paths by appending a name to this string, so it must end with a slash.
        DownloadManager.DOWNLOAD_PATH = root + "/aico_mail/download/";
        // each test's app has its own database: the manager is built anew at its first use
        Field instance = DownloadManager.class.getDeclaredField("downloadManager");
        instance.setAccessible(true);
        // The target is null because the field is static; setAccessible lets this reflective write
        // pass Java access checks.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Only the attachment test starts a GreenMail server, so the field stays null in the
        // others.
        if (greenMail != null) {
            greenMail.stop();
        }
    }

    /**
     * Polls up to 600 times at 100 ms, about 60 seconds, then asserts the condition once more, so
     * a timeout fails the test instead of letting it go on.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The number of download rows that match. */
    public static int rows(String selection, String... args) {
        // Passes a null projection with the caller's selection and arguments; the finally block
        // closes the cursor even if getCount throws.
        Cursor c = DownloadManager.getInstance().query(null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Fills in the account setup form with SSL off and servers given as loopback host:port. The
     * outgoing server is GreenMail's SMTP port, so the server must already be running. The type is
     * a spinner position: the test passes 0 for the IMAP account and 1 for the POP3 one.
     */
    private Account addAccount(String email, int type, int port) {
        AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
        ((EditText) setup.findViewById(R.id.account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.account_password)).setText("secret");
        ((Spinner) setup.findViewById(R.id.account_type)).setSelection(type);
        ((CheckBox) setup.findViewById(R.id.account_ssl)).setChecked(false);
        ((EditText) setup.findViewById(R.id.account_server)).setText("127.0.0.1:" + port);
        ((EditText) setup.findViewById(R.id.outgoing_server)).setText(
                "127.0.0.1:" + greenMail.getSmtp().getPort());
        setup.findViewById(R.id.btn_confirm).performClick();
        Account[] accounts = Preferences.getPreferences(DSMMail.app).getAccounts();
        // Takes the last account in preferences, so this relies on the confirm click having
        // appended the new account.
        return accounts[accounts.length - 1];
    }

    /** Syncs the account's inbox and opens its one message. */
    private MessageView openMessage(Account account) throws Exception {
        MessagingController controller = MessagingController.getInstance(DSMMail.app);
        controller.synchronizeMailbox(account, account.getInboxFolderName(), null, null);
        CountDownLatch done = new CountDownLatch(1);
        // Queues a command labelled "test" whose runnable counts the latch down, so the 60 second
        // wait ends once the controller reaches it after the sync request.
        controller.putCommand(controller.getCommands(), "test", null, done::countDown, false);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        MessageReference reference = new MessageReference();
        reference.accountUuid = account.getUuid();
        reference.folderName = account.getInboxFolderName();
        // The inbox holds only the one delivered message, so the first local message is the one to
        // open.
        reference.uid = account.getLocalStore().getFolder(reference.folderName)
                .getMessages(null)[0].getUid();
        return Robolectric.buildActivity(MessageView.class,
                MessageView.viewIntent(DSMMail.app, reference, null)).setup().get();
    }

    /**
     * Delivers a raw multipart/mixed message with boundary b1: a short text part, then the content
     * as a base64 attachment carrying the given name in both the type and the disposition. The
     * MIME encoder wraps base64 lines at 76 characters with CRLF.
     */
    private static void deliver(GreenMailUser user, String name, byte[] content) {
        user.deliver(GreenMailUtil.newMimeMessage("From: carol@example.com\r\nTo: " + user.getEmail()
                + "\r\nSubject: Figures\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=b1\r\n\r\n--b1\r\n"
                + "Content-Type: text/plain\r\n\r\nAttached.\r\n--b1\r\n"
                + "Content-Type: application/octet-stream; name=" + name + "\r\n"
                + "Content-Disposition: attachment; filename=" + name + "\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n"
                + Base64.getMimeEncoder().encodeToString(content) + "\r\n--b1--\r\n"));
    }

    @Test
    public void attachmentsFromTheMessageViewAreSavedListedAndDeleted() throws Exception {
        // Port 0 in each setup lets GreenMail pick a free port; all three servers bind to loopback
        // only.
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
        greenMail.start();
        // The fixed seed makes the 3000 bytes the same on every run; 3000 / 1024 is about 2.93,
        // which the views show as "2.9 KB".
        byte[] content = new byte[3000];
        new Random(1).nextBytes(content);
        // The login is the email address, matching what addAccount types into the email field, and
        // the password matches its "secret".
        deliver(greenMail.setUser("ann@example.com", "ann@example.com", "secret"), "imap.bin", content);
        deliver(greenMail.setUser("bob@example.com", "bob@example.com", "secret"), "pop.bin", content);
        Account imap = addAccount("ann@example.com", 0, greenMail.getImap().getPort());
        Account pop = addAccount("bob@example.com", 1, greenMail.getPop3().getPort());

        for (Account account : new Account[] { imap, pop }) {
            // Each account's message carries its own attachment name, so the row and file checks
            // for one account cannot match the other.
            String name = account == imap ? "imap.bin" : "pop.bin";
            MessageView view = openMessage(account);
            View row = ((android.view.ViewGroup) view.findViewById(R.id.attachments)).getChildAt(0);
            assertEquals(name, ((TextView) row.findViewById(R.id.attachment_name)).getText().toString());
            assertEquals("2.9 KB", ((TextView) row.findViewById(R.id.attachment_size)).getText().toString());
            row.findViewById(R.id.attachment_download).performClick();
            // The save runs off the main thread, so the table is polled until exactly one row with
            // status 3 and this name appears.
            await(() -> rows("status = 3 AND name = ?", name) == 1);
            // Comparing the file with the original bytes checks both the base64 decoding and the
            // write.
            assertArrayEquals(content, Files.readAllBytes(new File(DownloadManager.DOWNLOAD_PATH + name).toPath()));

            // A second click for a name already saved must not start another download; idling the
            // main looper lets the posted toast show.
            row.findViewById(R.id.attachment_download).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(view.getString(R.string.download_exist), ShadowToast.getTextOfLatestToast());
        }

        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.downloaded_list);
        // Idles the looper so the list can load before the adapter is counted: one row per
        // account, with imap.bin first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("imap.bin", ((TextView) first.findViewById(R.id.downloaded_name)).getText().toString());
        assertEquals("2.9 KB", ((TextView) first.findViewById(R.id.downloaded_size)).getText().toString());
        assertEquals(screen.getString(R.string.download_open),
                ((TextView) first.findViewById(R.id.downloaded_button)).getText().toString());

        // The long click marks row 0 as the context menu's target before the delete item is
        // chosen; after idling, the file is gone and one row remains.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        screen.onContextItemSelected(new RoboMenuItem(R.id.downloaded_delete));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(DownloadManager.DOWNLOAD_PATH + "imap.bin").exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Builds the downloads screen intent with the entity in the "load_entity" extra and "checkDB"
     * false; the tests expect the file to be saved as the name plus ".apk".
     */
    private static Intent apkIntent(String name, String url) {
        HttpServerResultEntity entity = new HttpServerResultEntity();
        entity.setName(name);
        entity.setUrl(url);
        entity.setVersion("1.0");
        return new Intent(DSMMail.app, DownloadManagerActivity.class)
                .putExtra("load_entity", entity).putExtra("checkDB", false);
    }

    @Test
    public void apkIsFetchedInThreeRangesAndACancelRemovesFileAndRow() throws Exception {
        FileServer server = new FileServer();
        // 3 MiB is 3145728 bytes, so the last range must end at 3145727, the final byte index;
        // containsAll ignores order and any other requests.
        byte[] apk = new byte[3 * 1024 * 1024];
        new Random(2).nextBytes(apk);
        server.put("/notepad.apk", apk);
        // only created: a shown Downloading tab polls the task on the main thread
        Robolectric.buildActivity(DownloadManagerActivity.class,
                apkIntent("Notepad", server.url("/notepad.apk"))).create();
        await(() -> rows("status = 3 AND name = ?", "Notepad.apk") == 1);
        assertArrayEquals(apk, Files.readAllBytes(new File(DownloadManager.DOWNLOAD_PATH + "Notepad.apk").toPath()));
        assertTrue(server.ranges.containsAll(java.util.Arrays.asList(
                "bytes=0-1048576", "bytes=1048576-2097152", "bytes=2097152-3145727")));

        server.put("/big.apk", apk);
        // Pausing the server before Big starts lets the cancel land while the task has written
        // some bytes but is still listed.
        server.pause();
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                apkIntent("Big", server.url("/big.apk"))).create().get();
        File file = new File(DownloadManager.DOWNLOAD_PATH + "Big.apk");
        java.util.List<DownloadTask> tasks = DownloadManager.getInstance().getDownloadTaskList();
        // The newest task is last in the list, so its row sits at the same position in the
        // downloading adapter.
        final DownloadTask task = tasks.get(tasks.size() - 1);
        await(() -> task.getDownloadedSize() > 0);
        assertTrue(file.exists());
        ListView list = (ListView) screen.findViewById(R.id.downloading_list);
        list.getAdapter().getView(tasks.size() - 1, null, list).findViewById(R.id.download_cancel)
                .performClick();
        server.stop();
        // Right after the cancel click, both the partial file and its table row must be gone.
        assertFalse(file.exists());
        assertEquals(0, rows("name = ?", "Big.apk"));
    }

    @Test
    public void apkFromAServerWithoutRangesIsSavedWhole() throws Exception {
        FileServer server = new FileServer();
        // The server then answers without honouring Range headers, so the whole 3 MiB body comes
        // back as one response and must still be saved intact.
        server.ignoreRanges();
        byte[] apk = new byte[3 * 1024 * 1024];
        new Random(3).nextBytes(apk);
        server.put("/plain.apk", apk);
        Robolectric.buildActivity(DownloadManagerActivity.class,
                apkIntent("Plain", server.url("/plain.apk"))).create();
        await(() -> rows("status = 3 AND name = ?", "Plain.apk") == 1);
        assertArrayEquals(apk, Files.readAllBytes(new File(DownloadManager.DOWNLOAD_PATH + "Plain.apk").toPath()));
        server.stop();
    }
}
