package com.huawei.dsm.mail.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.AicoMonitor.info.MonitorEventInfo;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.LocalEmailAddrAdapter;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.AccountSetup;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.activity.MessageView;
import com.huawei.dsm.mail.contacts.activity.ContactPickActivity;
import com.huawei.dsm.mail.contacts.activity.ContactsGroupActivity;
import com.huawei.dsm.mail.contacts.activity.ContactsListActivity;
import com.huawei.dsm.mail.contacts.activity.GroupDialogActivity;
import com.huawei.dsm.mail.contacts.bean.Contact;
import com.huawei.dsm.mail.contacts.bean.Emails;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.contacts.db.DSMMailDatabaseUtil;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.stubs.ContactsProviderStandIn;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private GreenMail greenMail;

    private Account account;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // Both protocols are requested on port 0 through ServerSetup.dynamicPort; the real ports
        // are read back from getImap and getSmtp when the account form is filled.
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
        greenMail.start();
        // This account receives storeMails' deliveries and is the one expected back in the backup
        // tests.
        account = addAccount("me@example.com");
    }

    private Account addAccount(String email) {
        // The server user's login and password match what the form is given, so the account
        // validates.
        greenMail.setUser(email, email, "secret");
        AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
        ((EditText) setup.findViewById(R.id.account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.account_password)).setText("secret");
        ((EditText) setup.findViewById(R.id.account_server)).setText("127.0.0.1:"
                + greenMail.getImap().getPort());
        ((EditText) setup.findViewById(R.id.outgoing_server)).setText("127.0.0.1:"
                + greenMail.getSmtp().getPort());
        ((android.widget.CheckBox) setup.findViewById(R.id.account_ssl)).setChecked(false);
        // The new account is taken as the last one in the preferences, which assumes accounts are
        // listed in the order they were added.
        setup.findViewById(R.id.btn_confirm).performClick();
        Account[] accounts = Preferences.getPreferences(DSMMail.app).getAccounts();
        return accounts[accounts.length - 1];
    }

    @After
    public void tearDown() {
        greenMail.stop();
        // the invite's usage event stays in the app's static event list otherwise
        MonitorEventInfo.getInstance().destoryEventInfoObject();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 rounds, advancing the main looper 50 ms and sleeping 20 ms each round,
        // then asserts once more so a timeout fails the test.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static Intent next(Activity activity) throws Exception {
        // Waits until an intent has been recorded, then consumes it, so the following call returns
        // the next intent started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Subtracts header views only. For example, a pick list adapter with one header and two
        // contacts gives 3 - 1 = 2.
        return adapter.getCount() - list.getHeaderViewsCount();
    }

    private static void addLocalContact(String name, String address) {
        List<ListItems> contacts = new ArrayList<ListItems>();
        contacts.add(new Contact(0, name, Contact.CONTACT_GMAIL, null, new Emails(address)));
        // Writes straight into the app database, so no screen is involved in seeding the contact.
        new DSMMailDatabaseUtil(DSMMail.app).insertContacts(contacts);
    }

    /** Delivers the mails to the account and stores them through a check of its inbox. */
    private Message[] storeMails(String... froms) throws Exception {
        for (String from : froms) {
            // Each mail is a minimal message with CRLF line ends and a blank line before the body;
            // the sender is the given From value.
            greenMail.getManagers().getUserManager().getUser("me@example.com").deliver(
                    GreenMailUtil.newMimeMessage("From: " + from
                            + "\r\nTo: me@example.com\r\nSubject: Hi\r\n\r\nHi\r\n"));
        }
        MessagingController controller = MessagingController.getInstance(DSMMail.app);
        // Folders are listed synchronously first so the inbox sync that follows has a local INBOX
        // to fill.
        controller.listFoldersSynchronous(account, true, null);
        controller.synchronizeMailbox(account, "INBOX", null, null);
        CountDownLatch done = new CountDownLatch(1);
        // Queues a command that only counts down the latch. The test relies on the controller
        // running its commands in order, so the latch opens after the sync.
        controller.putCommand(controller.getCommands(), "test", null, done::countDown, false);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Returns the messages from the local store, not the server, so they can be opened by
        // reference.
        return account.getLocalStore().getFolder("INBOX").getMessages(null);
    }

    private static String rowText(ListView list, int position, int id) {
        // Reads a laid-out child, so the position is a child index and the row must already be on
        // screen.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void groupIsDeletedFromItsContextMenu() throws Exception {
        Group friends = new Group();
        friends.setGroupName("Friends");
        new DSMMailDatabaseUtil(DSMMail.app).insertGroup(friends);
        ContactsListActivity contacts = start(ContactsListActivity.class, new Intent());
        ListView list = contacts.getListView();
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).showContextMenu();
        // Picks the first context-menu entry, then confirms it with the positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(() -> list.getCount() == 0);
        // The group must be gone from the database too, not only from the list.
        assertEquals(0, new DSMMailDatabaseUtil(DSMMail.app).queryGroup().size());
    }

    @Test
    public void senderIsBlacklistedFromTheMessageView() throws Exception {
        Message mail = storeMails("Eve Ross <eve@example.com>")[0];
        MessageView view = start(MessageView.class, MessageView.viewIntent(DSMMail.app,
                mail.makeMessageReference(), null));
        view.openOptionsMenu();
        Menu menu = shadowOf(view).getOptionsMenu();
        // Runs the blacklist action through the options menu just as a menu tap would.
        menu.performIdentifierAction(R.id.add_address_to_black, 0);

        ContactsListActivity contacts = start(ContactsListActivity.class, new Intent());
        contacts.findViewById(R.id.contacts_tab_blacklist).performClick();
        ListView list = contacts.getListView();
        waitFor(() -> list.getChildCount() == 1);
        // The blacklist row shows the bare address, without the sender's display name.
        assertEquals("eve@example.com", rowText(list, 0, R.id.list_item_data));
    }

    @Test
    public void suggestedTabListsMailAddressesAndAddsOneToTheContacts() throws Exception {
        storeMails("Carol Diaz <carol@example.com>", "Dave Eng <dave@example.com>");
        ContactsListActivity contacts = start(ContactsListActivity.class, new Intent());
        contacts.findViewById(R.id.contacts_tab_suggest).performClick();
        ListView list = contacts.getListView();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("carol@example.com", rowText(list, 0, R.id.list_item_data));
        // The row's alpha header is the upper-case first letter, "C" for carol.
        assertEquals("C", rowText(list, 0, R.id.list_item_alpha));
        assertEquals("dave@example.com", rowText(list, 1, R.id.list_item_data));

        // Adding the first suggestion must remove it from the suggested tab (two rows become one)
        // and put it on the All tab.
        list.getChildAt(0).findViewById(R.id.button).performClick();
        waitFor(() -> list.getChildCount() == 1);
        contacts.findViewById(R.id.contacts_tab_all).performClick();
        waitFor(() -> list.getChildCount() == 1 && rowText(list, 0, R.id.list_item_data).equals("carol@example.com"));
    }

    @Test
    public void phoneContactsAreImportedAndInvited() throws Exception {
        ContactsProviderStandIn phone = ContactsProviderStandIn.install();
        // Of three phone contacts only two have an address; the import is expected to bring in
        // just those two.
        phone.addContact("Ann Lee", "ann@example.com");
        phone.addContact("Bob Wu", "bob@example.com");
        phone.addContact("No Mail");

        ContactsListActivity contacts = start(ContactsListActivity.class, new Intent());
        shadowOf(contacts).clickMenuItem(R.id.contacts_import_phone);
        waitFor(() -> contacts.getListView().getCount() == 2);

        shadowOf(contacts).clickMenuItem(R.id.contacts_invite);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Intent pickIntent = next(contacts);
        assertEquals("invite_friends", pickIntent.getStringExtra(ContactPickActivity.ACTION));
        ContactPickActivity pick = start(ContactPickActivity.class, pickIntent);
        // No row is clicked before confirming, yet both addresses are expected in the To field
        // below.
        waitFor(() -> rows(pick.getListView()) == 2 && pick.findViewById(R.id.btn_confirm).isEnabled());
        pick.findViewById(R.id.btn_confirm).performClick();

        MessageCompose compose = start(MessageCompose.class, next(pick));
        // Recipients are expected as "Name <address>" joined by a comma and a space.
        assertEquals("Ann Lee <ann@example.com>, Bob Wu <bob@example.com>",
                ((EditText) compose.findViewById(R.id.to)).getText().toString());
        assertEquals(compose.getString(R.string.recommend_to_friends_subject),
                ((EditText) compose.findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void inviteNamesAGroupMemberOnce() throws Exception {
        addLocalContact("Carl Diaz", "carl@example.com");
        Group friends = new Group();
        friends.setGroupName("Friends");
        DSMMailDatabaseUtil db = new DSMMailDatabaseUtil(DSMMail.app);
        // insertGroup's return value is passed as the group for the contact's address. The
        // assertion checks that the link was made.
        assertTrue(db.insertContactGroup(db.insertGroup(friends), "carl@example.com"));

        Intent pickIntent = new Intent(DSMMail.app, ContactPickActivity.class);
        pickIntent.putExtra(ContactPickActivity.ACTION, "invite_friends");
        ContactPickActivity pick = start(ContactPickActivity.class, pickIntent);
        // Carl appears both among all contacts and as a member of Friends, so there are two rows;
        // the To field must still name him once.
        waitFor(() -> rows(pick.getListView()) == 2 && pick.findViewById(R.id.btn_confirm).isEnabled());
        pick.findViewById(R.id.btn_confirm).performClick();

        MessageCompose compose = start(MessageCompose.class, next(pick));
        assertEquals("Carl Diaz <carl@example.com>", ((EditText) compose.findViewById(R.id.to)).getText().toString());
    }

    @Test
    public void groupIsMadeFilledMailedAndEmptied() throws Exception {
        addLocalContact("Carl Diaz", "carl@example.com");
        ContactsListActivity contacts = start(ContactsListActivity.class, new Intent());
        shadowOf(contacts).clickMenuItem(R.id.contacts_add_group);
        Intent dialogIntent = next(contacts);
        GroupDialogActivity dialog = start(GroupDialogActivity.class, dialogIntent);
        EditText name = (EditText) dialog.findViewById(R.id.new_group_name);
        name.setText("   ");
        dialog.findViewById(R.id.btn_add_new_group).performClick();
        // A name of only spaces must be refused with the failure toast.
        assertEquals(dialog.getString(R.string.contacts_new_group_failure), ShadowToast.getTextOfLatestToast());
        name.setText("Friends");
        dialog.findViewById(R.id.btn_add_new_group).performClick();
        waitFor(() -> ((ListView) dialog.findViewById(R.id.group_list)).getCount() == 1);
        dialog.findViewById(R.id.ok).performClick();
        Intent result = shadowOf(dialog).getResultIntent();
        long groupId = result.getLongExtra("groupId", -1);
        // Confirming returns the new group's id; -1 is the default when the extra is missing, so
        // any id above 0 means it was returned.
        assertTrue(groupId > 0);

        // Hands the dialog's result back to the contacts list as if the dialog had returned, which
        // should start the pick screen.
        shadowOf(contacts).receiveResult(dialogIntent, Activity.RESULT_OK, result);
        ContactPickActivity pick = start(ContactPickActivity.class, next(contacts));
        waitFor(() -> rows(pick.getListView()) == 1);
        ListView pickList = pick.getListView();
        // The position is the header count, so the first contact row below any headers is clicked.
        shadowOf(pickList).performItemClick(pickList.getHeaderViewsCount());
        pick.findViewById(R.id.btn_confirm).performClick();

        ContactsGroupActivity group = start(ContactsGroupActivity.class, next(pick));
        waitFor(() -> rows(group.getListView()) == 1);
        // Batch mode is entered first; the send action then opens compose with the group's
        // addresses.
        group.findViewById(R.id.group_batch).performClick();
        group.findViewById(R.id.group_batch_send).performClick();
        MessageCompose compose = start(MessageCompose.class, next(group));
        ((EditText) compose.findViewById(R.id.subject)).setText("Dinner");
        compose.findViewById(R.id.send).performClick();
        // Sending goes through the account's SMTP settings; GreenMail waits up to 30 s for one
        // message.
        assertTrue(greenMail.waitForIncomingEmail(30000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        // The recipient keeps the contact's display name in the sent mail.
        assertEquals("Carl Diaz <carl@example.com>", mail.getAllRecipients()[0].toString());

        group.findViewById(R.id.group_batch).performClick();
        group.findViewById(R.id.group_batch_remove).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(() -> rows(group.getListView()) == 0);
        // The member links must be removed for this group id, not just hidden from the screen.
        assertEquals(0, new DSMMailDatabaseUtil(DSMMail.app).queryContactsByGroupId(groupId).size());
    }

    @Test
    public void toFieldSuggestsSavedAddress() throws Exception {
        // LocalEmailAddrAdapter keeps a static instance that would otherwise belong to an earlier
        // test's application.
        Field shared = LocalEmailAddrAdapter.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null); // the adapter of an earlier test's application
        addLocalContact("Dana Fox", "dana@example.com");
        MessageCompose compose = start(MessageCompose.class, new Intent());
        MultiAutoCompleteTextView to = (MultiAutoCompleteTextView) compose.findViewById(R.id.to);
        to.requestFocus();
        to.getText().insert(to.getSelectionStart(), "da"); // typed: the cursor follows
        // Waits for the typed text to filter the saved addresses down to one match.
        waitFor(() -> to.getAdapter().getCount() == 1);
        LocalEmailAddrAdapter adapter = (LocalEmailAddrAdapter) to.getAdapter();
        // The suggestion must turn into "Name <address>" when chosen.
        assertEquals("Dana Fox <dana@example.com>",
                adapter.convertToString((android.database.Cursor) adapter.getItem(0)));
    }

    /** The launcher, started after the accounts' settings are gone, once it offers the backup. */
    private static Accounts startWithoutAccounts(Preferences prefs) throws Exception {
        // Clears the stored settings and the in-memory accounts, so the launcher starts as if no
        // account existed.
        prefs.getPreferences().edit().clear().commit();
        prefs.clearAccounts();
        Accounts launcher = start(Accounts.class, new Intent());
        // The offer is recognised by its backup_text view. It is expected without any user action
        // once the launcher starts.
        waitFor(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.backup_text) != null);
        return launcher;
    }

    @Test
    public void backedUpAccountIsRestoredOnAStartWithoutAccounts() throws Exception {
        // The backup file is expected to exist already, written when setUp added the account.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "aico_mail/mailBackup/storageDB.xml")
                .exists());
        Preferences prefs = Preferences.getPreferences(DSMMail.app);
        Accounts launcher = startWithoutAccounts(prefs);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("me@example.com",
                ((android.widget.TextView) offer.findViewById(R.id.backup_text)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the offer is expected to start the launcher again once the restore is done.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(Accounts.class.getName(), next(launcher).getComponent().getClassName());
        Account[] restored = prefs.getAccounts();
        assertEquals(1, restored.length);
        // The restored account keeps its UUID, so it is the same account rather than a new one
        // with the same address.
        assertEquals(account.getUuid(), restored[0].getUuid());
        assertEquals("me@example.com", restored[0].getEmail());
    }

    @Test
    public void aBackedUpAccountUncheckedInTheOfferIsNotRestored() throws Exception {
        Account other = addAccount("you@example.com");
        Preferences prefs = Preferences.getPreferences(DSMMail.app);
        Accounts launcher = startWithoutAccounts(prefs);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The backup_text view found is a row inside the list of names, so its parent is that
        // list.
        ListView names = (ListView) offer.findViewById(R.id.backup_text).getParent();
        waitFor(() -> names.getChildCount() == 2);
        int you = ((TextView) names.getChildAt(0)).getText().toString().equals("you@example.com") ? 0 : 1;
        // Clicking the row unchecks that account before the offer is confirmed.
        names.performItemClick(names.getChildAt(you), you, you);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Account[] restored = prefs.getAccounts();
        assertEquals(1, restored.length);
        assertEquals(account.getUuid(), restored[0].getUuid());
        assertNull(prefs.getAccount(other.getUuid()));
    }
}
