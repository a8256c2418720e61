package com.huawei.dsm.mail.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.huawei.dsm.mail.AicoMonitor.info.MonitorEventInfo;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.CloudAccountTest;
import com.huawei.dsm.mail.account.login.LoginActivity;
import com.huawei.dsm.mail.contacts.activity.BackupRecoverActivity;
import com.huawei.dsm.mail.contacts.pim.PimTask;
import com.huawei.dsm.mail.contacts.pim.TaskHelper;
import com.huawei.dsm.mail.stubs.CabServer;
import com.huawei.dsm.mail.stubs.ContactsProviderStandIn;
import com.huawei.dsm.mail.stubs.SyncMLServer;
import com.huawei.dsm.mail.util.FusionField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts backup, restore and two-way sync from the backup screen, against the SyncML server's
 * stand-in, and the JSON backup against the CAB stand-in; the phone's contacts are the contacts
 * provider stand-in.
 */
public class BackupRecoverTest extends CloudAccountTest {

    private SyncMLServer syncml;
    private ContentResolver resolver;

    /**
     * Each test starts its own SyncML server and contacts provider, so contacts and cloud data
     * never carry over between tests.
     */
    @Before
    public void phone() throws Exception {
        syncml = SyncMLServer.start();
        ContactsProviderStandIn.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The screen records a usage event in the process-wide list, which outlives the test's app. */
    @After
    public void endUsageSession() {
        MonitorEventInfo.getInstance().destoryEventInfoObject();
    }

    /**
     * Logs in through the login screen, as the backup screen requires. The cloud contacts are then
     * kept under `FusionField.dsmID`.
     */
    private void login() throws Exception {
        server.addAccount("ann@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email_address_input, "ann@example.com");
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
    }

    /**
     * Adds one raw contact with a name row, a mobile-number row and a work-email row, and returns
     * the raw contact id. The display name is "given family".
     */
    private long addContact(String given, String family, String mobile, String email) {
        long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = row(raw, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.GIVEN_NAME, given);
        v.put(StructuredName.FAMILY_NAME, family);
        v.put(StructuredName.DISPLAY_NAME, given + " " + family);
        resolver.insert(Data.CONTENT_URI, v);
        v = row(raw, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, mobile);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(Data.CONTENT_URI, v);
        v = row(raw, Email.CONTENT_ITEM_TYPE);
        v.put(Email.ADDRESS, email);
        v.put(Email.TYPE, Email.TYPE_WORK);
        resolver.insert(Data.CONTENT_URI, v);
        return raw;
    }

    /**
     * Each data row must name its raw contact and its kind; the rest of the values are added per
     * kind.
     */
    private static ContentValues row(long raw, String mime) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, mime);
        return v;
    }

    /** Each phone contact as "given family|mobile|email", sorted. */
    private List<String> phoneContacts() {
        List<String> list = new ArrayList<String>();
        // Deleting without the sync-adapter flag only marks a raw contact with DELETED=1, so those
        // contacts are skipped here.
        try (Cursor raws = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                RawContacts.DELETED + "=0", null, null)) {
            while (raws.moveToNext()) {
                String name = "", phone = "", email = "";
                try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, "data1", "data2", "data3" },
                        Data.RAW_CONTACT_ID + "=?", new String[] { raws.getString(0) }, null)) {
                    while (c.moveToNext()) {
                        String mime = c.getString(0);
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                            // For a name row, data2 and data3 are the given and family names; for
                            // phone and email rows, data1 is the number or address.
                            name = c.getString(2) + " " + c.getString(3);
                        } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                            phone = c.getString(1);
                        } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                            email = c.getString(1);
                        }
                    }
                }
                list.add(name + "|" + phone + "|" + email);
            }
        }
        // Sorting removes any dependence on the provider's row order, so whole lists can be
        // compared.
        Collections.sort(list);
        return list;
    }

    private void deleteAll() {
        // With caller_is_syncadapter the raw contacts are removed outright, not marked deleted.
        // The restore then starts from an empty phone, and no deletions are left for a later sync
        // to send.
        resolver.delete(RawContacts.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build(),
                null, null);
    }

    /** Clicks a button of the screen, confirms, and waits for the task's toast. */
    private String run(BackupRecoverActivity screen, int button) throws Exception {
        // The toast is reset first so the wait sees this task's toast, not the previous run's.
        ShadowToast.reset();
        click(screen, button);
        // Every button asks for confirmation before its task runs.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backupRestoreAndTwoWaySync() throws Exception {
        login();
        long wei = addContact("Wei", "Li", "13800000001", "wei@example.com");
        addContact("Ann", "Lee", "13800000002", "ann@example.com");
        BackupRecoverActivity screen = Robolectric.buildActivity(BackupRecoverActivity.class).setup().get();

        assertEquals(screen.getString(R.string.pim_backup_suc), run(screen, R.id.backup_contacts));
        List<String> cloud = syncml.contacts(FusionField.dsmID);
        assertEquals(2, cloud.size());
        // Names are stored family-first in the vCard, so "Wei Li" appears as "N:Li;Wei;".
        assertTrue(String.valueOf(cloud), String.join("", cloud).contains("N:Li;Wei;"));
        assertTrue(String.valueOf(cloud), String.join("", cloud).contains("TEL;CELL:13800000002"));
        assertTrue(String.valueOf(cloud), String.join("", cloud).contains("EMAIL;WORK:wei@example.com"));
        // A successful backup shows its time on the screen.
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.backup_contacts_last)).getText().length() > 0);

        deleteAll();
        assertEquals(screen.getString(R.string.pim_restore_suc), run(screen, R.id.recover_contacts));
        assertEquals(List.of("Ann Lee|13800000002|ann@example.com", "Wei Li|13800000001|wei@example.com"),
                phoneContacts());

        // one change on the phone, one on the server
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                v.put(Phone.NUMBER, "13900000009");
                resolver.update(Data.CONTENT_URI, v, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=? and data1=?",
                        new String[] { c.getString(0), Phone.CONTENT_ITEM_TYPE, "13800000001" });
            }
        }
        assertTrue(syncml.change(FusionField.dsmID, "ann@example.com", "ann@cloud.example"));
        assertEquals(screen.getString(R.string.friend_syncml_success), run(screen, R.id.sync_contacts));
        assertEquals(List.of("Ann Lee|13800000002|ann@cloud.example", "Wei Li|13900000009|wei@example.com"),
                phoneContacts());
        String all = String.join("", syncml.contacts(FusionField.dsmID));
        assertTrue(all, all.contains("TEL;CELL:13900000009") && all.contains("ann@cloud.example"));
    }

    @Test
    public void nonAsciiNameRestoredAndPhoneDeleteSynced() throws Exception {
        login();
        // The non-ASCII name must survive the vCard round trip. It sorts after "Ann Lee" because
        // its characters compare higher than ASCII letters.
        addContact("敏", "周", "13800000003", "min@example.com");
        addContact("Ann", "Lee", "13800000002", "ann@example.com");
        BackupRecoverActivity screen = Robolectric.buildActivity(BackupRecoverActivity.class).setup().get();
        run(screen, R.id.backup_contacts);
        deleteAll();
        run(screen, R.id.recover_contacts);
        assertEquals(List.of("Ann Lee|13800000002|ann@example.com", "敏 周|13800000003|min@example.com"),
                phoneContacts());

        // Deleting without the sync-adapter flag leaves Ann marked deleted, so the sync sends the
        // deletion and the server keeps only one contact.
        resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " in (select raw_contact_id from data where data1=?)",
                new String[] { "ann@example.com" });
        assertEquals(screen.getString(R.string.friend_syncml_success), run(screen, R.id.sync_contacts));
        assertEquals(1, syncml.contacts(FusionField.dsmID).size());
    }

    @Test
    public void homeAddressFromTheServerIsStored() throws Exception {
        login();
        long wei = addContact("Wei", "Li", "13800000001", "wei@example.com");
        BackupRecoverActivity screen = Robolectric.buildActivity(BackupRecoverActivity.class).setup().get();
        run(screen, R.id.backup_contacts);
        // The address is added to Wei's vCard just before its END line. vCard ADR fields are
        // box;extended;street;city;region;postcode;country, so the street is "1 Main Street" and
        // the city is "Springfield".
        assertTrue(syncml.change(FusionField.dsmID, "END:VCARD",
                "ADR;HOME:;;1 Main Street;Springfield;;12345;USA\t\nEND:VCARD"));
        // The sync must store the address as a home postal row on the existing raw contact, not as
        // a new contact.
        assertEquals(screen.getString(R.string.friend_syncml_success), run(screen, R.id.sync_contacts));
        try (Cursor c = resolver.query(Data.CONTENT_URI,
                new String[] { StructuredPostal.TYPE, StructuredPostal.STREET, StructuredPostal.CITY },
                Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
                new String[] { String.valueOf(wei), StructuredPostal.CONTENT_ITEM_TYPE }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(StructuredPostal.TYPE_HOME, c.getInt(0));
            assertEquals("1 Main Street", c.getString(1));
            assertEquals("Springfield", c.getString(2));
        }
    }

    @Test
    public void backupWithoutContactsFailsAndNoLoginOpensLogin() throws Exception {
        BackupRecoverActivity screen = Robolectric.buildActivity(BackupRecoverActivity.class).setup().get();
        // Without a login, each of the three buttons opens the login screen directly, with no
        // confirmation.
        for (int button : new int[] { R.id.backup_contacts, R.id.recover_contacts, R.id.sync_contacts }) {
            click(screen, button);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        login();
        // A new screen is built after logging in. Backing up an empty phone then fails with its
        // own message instead of uploading nothing.
        screen = Robolectric.buildActivity(BackupRecoverActivity.class).setup().get();
        assertEquals(screen.getString(R.string.pim_backup_fail_empty), run(screen, R.id.backup_contacts));
    }

    @Test
    public void jsonBackupAndRestore() throws Exception {
        CabServer cab = CabServer.start();
        login();
        addContact("Wei", "Li", "13800000001", "wei@example.com");
        addContact("Ann", "Lee", "13800000002", "ann@example.com");
        BackupRecoverActivity screen = Robolectric.buildActivity(BackupRecoverActivity.class).setup().get();
        ShadowToast.reset();
        // The task is run directly through TaskHelper, not from a button, so no confirmation
        // dialog is involved.
        TaskHelper.getInstance().runTaskImmediately(new PimTask(screen, PimTask.TaskTypeOfPim.TASK_BACKUP, true));
        waitFor(() -> screen.getString(R.string.pim_backup_suc).equals(ShadowToast.getTextOfLatestToast()));
        // The JSON backup is kept under the dsmid that login saved in "pref_login".
        String dsmid = screen.getSharedPreferences("pref_login", 0).getString("dsmid", "");
        assertEquals(2, cab.contacts(dsmid).size());

        deleteAll();
        ShadowToast.reset();
        TaskHelper.getInstance().runTaskImmediately(new PimTask(screen, PimTask.TaskTypeOfPim.TASK_RECOVERY, true));
        waitFor(() -> screen.getString(R.string.pim_restore_suc).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Ann Lee|13800000002|ann@example.com", "Wei Li|13800000001|wei@example.com"),
                phoneContacts());
    }
}
