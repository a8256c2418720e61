/*
 * Shows the members of one contact group, whose id comes from the "_id" intent extra, in a
 * multi-choice list with a search header, and lets the user mail, view mail from, remove or edit
 * members. Each onResume starts QueryTask, which reads the members from DSMMailDatabaseUtil off
 * the UI thread and hands the list to ContactsAdapter; typing in the search box starts a separate
 * filter task that swaps in listFilter. Batch mode is state shared by the adapter flag, the
 * adapter's emailSelected list, currentListCheckedCount and isMarkAll: group_batch enters it, row
 * clicks and select-all fill the selection, send and remove consume it, and colseBatchManage
 * resets it. Removal always passes through a confirmation dialog whose listener deletes the
 * selected members, requeries and calls ContactsUtil.exportContacts. ListView positions count one
 * header row, so every adapter lookup subtracts getHeaderViewsCount.
 */
package com.huawei.dsm.mail.contacts.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.activity.K9ListActivity;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.activity.MessageList;
import com.huawei.dsm.mail.activity.setup.Prefs;
import com.huawei.dsm.mail.contacts.bean.Contact;
import com.huawei.dsm.mail.contacts.bean.Emails;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.contacts.db.DSMMailDatabaseUtil;
import com.huawei.dsm.mail.contacts.util.ContactsUtil;
import com.huawei.dsm.mail.contacts.util.WeakAsyncTask;
import com.huawei.dsm.mail.download.DownloadManagerActivity;
import com.huawei.dsm.mail.widget.IndexerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class <code>ContactsGroupActivity.java</code> description: class for
 * contacts group activity
 *
 */
public class ContactsGroupActivity extends K9ListActivity implements OnClickListener, TextWatcher,
        OnCreateContextMenuListener, OnGestureListener, OnTouchListener {
    /**
     * Passed as the second argument of databaseUtil.filter in startQueryOrDoFilter; the group id
     * is not passed there.
     */
    private static final int CONTACTS_ALL = 1;
    /**
     * Minimum vertical travel in pixels between the down and up events before onFling reacts;
     * velocity only has to be non-zero.
     */
    private final static int FLING_DISTANCE = 50;
    /**
     * Request code for the contact editor started from the context menu, matched again in
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_CONTACT_MANUALLY = 100;
    /**
     * Context menu item ids start at Menu.FIRST and go up by one, so onContextItemSelected can
     * tell the four items apart.
     */
    private static final int MENU_ITEM_SEND_MAIL = Menu.FIRST;
    private static final int MENU_ITEM_VIEW_MAIL = Menu.FIRST + 1;
    private static final int MENU_ITEM_REMOVE_CONTACT = Menu.FIRST + 2;
    private static final int MENU_ITEM_EDIT_CONTACT = Menu.FIRST + 3;
    /**
     * Column order matters: queryContactById reads index 1 as the address, 2 as the display name
     * and 4 as the photo id.
     */
    private static final String[] EMAIL_PROJECTION = {"_id", "data1", "display_name", "raw_contact_id", "photo_id"};
    private static final int INDEX_SECOND = 2;

    /**
     * Dialog id.
     */
    private static final int DIALOG_REMOVE = 10;

    /**
     * Defaults to 0 when the intent has no "_id" extra; used for the member query, for removal and
     * forwarded to ContactPickActivity.
     */
    private long mGroupId = 0;

    private EditText searchBox;

    private ListView mListView;

    private ListAdapter mAdapter;

    private TextView mEmptyView = null;

    private LinearLayout mGroupEmpty, mSearchBar, mGroupTools;

    private ImageButton mGroupBack, mGroupSelectAll, mGroupSend, mGroupBacth, mGroupRemove, mGroupClose;

    private Button mAddButton;

    /**
     * Argument the select-all button passes to checkAllItems: true means the next press checks
     * every row, false unchecks them; only updateButtonState changes it.
     */
    private boolean isMarkAll = true;

    /**
     * Only checkAllItems sets this and colseBatchManage zeroes it; single row clicks leave it
     * unchanged, so it reflects the last select-all action.
     */
    private int currentListCheckedCount = 0;

    /**
     * ListView position of the last context menu item, header row included.
     */
    private int contactPosition = 0;

    /**
     * Full member list; QueryTask refills this same object, and it is put back into the adapter
     * when batch mode closes or the options menu opens.
     */
    private List<ListItems> contactsList = new ArrayList<ListItems>();

    /**
     * Search results; one object is cleared and refilled by each filter task so the adapter can
     * keep pointing at it.
     */
    private List<ListItems> listFilter = new ArrayList<ListItems>();

    private GestureDetector detector;

    private DSMMailDatabaseUtil databaseUtil;

    /**
     * Callback handed to the adapter; its noContacts override shows or hides the empty-group
     * panel.
     */
    private ContactsListener mListener;

    /**
     * Constructor
     */
    public ContactsGroupActivity() {
        // Created in the constructor, before onCreate, with the activity as its context; onDestroy
        // closes it.
        databaseUtil = new DSMMailDatabaseUtil(this);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_group_list);
        mGroupId = getIntent().getLongExtra("_id", 0);
        mListView = getListView();
        // Multiple-choice mode makes the ListView keep a checked state per position, which
        // onListItemClick and checkAllItems read and set.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setLongClickable(true);
        mListView.setOnCreateContextMenuListener(this);
        mListener = new ContactsGroupListener();
        final ContactsAdapter adapter = new ContactsAdapter(this, mListener);
        // The header holds the search bar and becomes ListView position 0; it is added before
        // setListAdapter, as older Android versions require.
        View view = getLayoutInflater().inflate(R.layout.contacts_list_header, null);
        mListView.addHeaderView(view);
        // Gesture events reach this detector only through onTouch, which forwards them to the
        // onFling handling below.
        detector = new GestureDetector(this);
        mSearchBar = (LinearLayout) view.findViewById(R.id.list_searchbar);
        // The search bar starts hidden; fling handling and batch mode also hide it.
        mSearchBar.setVisibility(View.GONE);
        searchBox = (EditText) view.findViewById(R.id.contacts_list_searchbox);
        // Every edit of the search text calls onTextChanged, which starts a filter query.
        searchBox.addTextChangedListener(this);
        mGroupEmpty = (LinearLayout) findViewById(R.id.group_empty);
        mEmptyView = (TextView) findViewById(R.id.group_emptyText);
        mEmptyView.setText(getText(R.string.noGroupMembers));
        View searchIcon = findViewById(R.id.contact_list_search);
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves focus to the search box and scrolls to position 0, which is the header row
                // holding the box.
                searchBox.requestFocus();
                mListView.setSelection(0);
            }
        });

        setListAdapter(adapter);
        // ListActivity returns the adapter given to setListAdapter rather than the header wrapper
        // the ListView uses, so the casts to ContactsAdapter hold and its indexes exclude the
        // header.
        mAdapter = getListAdapter();
        IndexerView letterList = (IndexerView) findViewById(R.id.letterlist);
        letterList.setOnTouchingLetterChangedListener(new IndexrViewListener());
        mGroupBacth = (ImageButton) findViewById(R.id.group_batch);
        mGroupBack = (ImageButton) findViewById(R.id.group_back);
        mGroupSend = (ImageButton) findViewById(R.id.group_batch_send);
        mGroupRemove = (ImageButton) findViewById(R.id.group_batch_remove);
        mGroupSelectAll = (ImageButton) findViewById(R.id.group_batch_select_all);
        mGroupClose = (ImageButton) findViewById(R.id.group_batch_close);
        mGroupTools = (LinearLayout) findViewById(R.id.group_batch_tools);
        mAddButton = (Button) findViewById(R.id.group_add_button);
        // One onClick handles all seven buttons by switching on the view id.
        mGroupBacth.setOnClickListener(this);
        mGroupBack.setOnClickListener(this);
        mGroupSend.setOnClickListener(this);
        mGroupRemove.setOnClickListener(this);
        mGroupSelectAll.setOnClickListener(this);
        mGroupClose.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requerying on every resume means membership changes made in ContactPickActivity or the
        // contact editor show up when the user returns.
        startQuery();
    }

    /**
     * Builds one recipient string from the selected Contacts, joined with ", " through each
     * Contact's toString; items that are not Contacts are skipped.
     */
    private void groupBatchSend(List<ListItems> emailSelected) {
        if (emailSelected.size() > 0) {
            String recipientAddresses = "";
            StringBuilder sb = new StringBuilder();
            for (ListItems listItem : emailSelected) {
                if (listItem instanceof Contact) {
                    Contact contact = (Contact) listItem;
                    sb.append(", ").append(contact);
                }
            }
            if (sb.length() != 0) {
                // Drops the leading separator: for contacts A and B the builder holds ", A, B" and
                // the result is "A, B". With no Contact in the selection the empty string is
                // passed on.
                recipientAddresses = sb.toString().substring(2);
            }
            MessageCompose.actionCompose(this, null, recipientAddresses);
            // Leaves batch mode after composing; with an empty selection only the toast is shown
            // and batch mode stays open.
            colseBatchManage();
        } else {
            Toast.makeText(this, R.string.contacts_group_please_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // This is the adapter's own selection list, so clearing it here also clears what the
        // adapter treats as selected.
        List<ListItems> emailSelected = ((ContactsAdapter) mAdapter).getEmailSelected();
        switch (v.getId()) {
            case R.id.group_back:
                finish();
                break;
            // Entering batch mode clears old selections and checks, swaps the search bar for the
            // tool bar, then checks every row, because isBatchOption is now true.
            case R.id.group_batch:
                ((ContactsAdapter) mAdapter).setBatchOption(true);
                emailSelected.clear();
                mListView.clearChoices();
                mSearchBar.setVisibility(View.GONE);
                mGroupTools.setVisibility(View.VISIBLE);
                checkAllItems(((ContactsAdapter) mAdapter).isBatchOption());
                break;
            case R.id.group_add_button:
                Intent intent = new Intent(this, ContactPickActivity.class);
                intent.putExtra("_id", mGroupId);
                intent.putExtra("from", "ContactsGroupActivity");
                startActivity(intent);
                break;
            case R.id.group_batch_send:
                groupBatchSend(emailSelected);
                break;
            case R.id.group_batch_remove:
                // The confirmation dialog opens only when something is selected;
                // RemoveContactsListener acts on this same list.
                if (emailSelected.size() > 0) {
                    createDialog(DIALOG_REMOVE);
                } else {
                    Toast.makeText(this, R.string.contacts_group_please_selected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.group_batch_select_all:
                // isMarkAll alternates between checking and unchecking all rows, as
                // updateButtonState sets it after each call.
                checkAllItems(isMarkAll);
                break;
            case R.id.group_batch_close:
                colseBatchManage();
                // Restores the full member list in case search results were showing.
                if (contactsList != null) {
                    ((ContactsAdapter) mAdapter).changeList(contactsList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adapter callback: shows the empty panel when the adapter has no rows, with a "no members"
     * message for an empty search box and a "no matches" message otherwise.
     */
    private class ContactsGroupListener extends ContactsListener {
        @Override
        public void noContacts() {
            if (((ContactsAdapter) mAdapter).getCount() > 0) {
                mGroupEmpty.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(searchBox.getText().toString())) {
                    mEmptyView.setText(R.string.noGroupMembers);
                } else {
                    mEmptyView.setText(R.string.noMatchingContacts);
                }
                mGroupEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startQuery() {
        new QueryTask(this).execute();
    }

    /**
     * Holds the activity through WeakAsyncTask's target; the query runs in the background and the
     * list swap in onPostExecute runs on the UI thread.
     */
    private class QueryTask extends WeakAsyncTask<Void, Void, Void, ContactsGroupActivity> {
        private List<ListItems> mResult;

        public QueryTask(ContactsGroupActivity target) {
            super(target);
        }

        @Override
        protected Void doInBackground(ContactsGroupActivity target, Void... params) {
            // The members are read here; the list is refilled in place on the UI thread, so the
            // adapter, which is handed this same list, keeps a valid reference.
            mResult = databaseUtil.queryContactsByGroupId(mGroupId);
            return null;
        }

        @Override
        protected void onPostExecute(ContactsGroupActivity target, Void result) {
            if (contactsList == null) {
                contactsList = mResult;
            } else {
                contactsList.clear();
                contactsList.addAll(mResult);
            }
            // Replaces whatever the adapter shows, including search results, with the full member
            // list.
            if (contactsList != null) {
                ((ContactsAdapter) target.mAdapter).changeList(contactsList);
            }
        }
    }

    /**
     * Resets all batch state: adapter flag off, count 0, selection emptied and tools hidden;
     * updateButtonState then sets isMarkAll back to true because the count is 0.
     */
    private void colseBatchManage() {
        ((ContactsAdapter) mAdapter).setBatchOption(false);
        currentListCheckedCount = 0;
        ((ContactsAdapter) mAdapter).getEmailSelected().clear();
        mGroupTools.setVisibility(View.GONE);
        updateButtonState();
    }

    /**
     * Positive-button handler of the remove dialog. It removes whatever emailSelected holds, which
     * is either a batch selection or the single contact put there by the context menu.
     */
    class RemoveContactsListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean result =
                    databaseUtil.removeContactsFromGroup(mGroupId, ((ContactsAdapter) mAdapter).getEmailSelected());
            // Only on success are the members requeried and the contacts exported; batch mode is
            // closed in both cases.
            if (result) {
                startQuery();
                ContactsUtil.exportContacts();
                Toast.makeText(ContactsGroupActivity.this, R.string.contacts_group_remove_success, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(ContactsGroupActivity.this, R.string.contacts_group_remove_failure, Toast.LENGTH_SHORT)
                        .show();
            }
            colseBatchManage();
        }
    }

    /**
     * DIALOG_REMOVE is the only id handled; the cancel button has no listener, so it only
     * dismisses the dialog.
     */
    private void createDialog(int id) {
        switch (id) {
            case DIALOG_REMOVE:
                new AlertDialog.Builder(this).setTitle(R.string.contact_item_menu_remove_from_group)
                        .setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.contacts_group_remove_dialog_message)
                        .setPositiveButton(R.string.okay_action, new RemoveContactsListener())
                        .setNegativeButton(R.string.cancel, null).create().show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs every time the menu is shown: the menu is rebuilt from XML, batch mode is cancelled
        // and the full member list replaces any search results.
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        getMenuInflater().inflate(R.menu.group_list_option, menu);
        colseBatchManage();
        if (contactsList != null) {
            ((ContactsAdapter) mAdapter).changeList(contactsList);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids return false so the framework can pass the item on to other handlers.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.group_compose: {
                Intent contact = new Intent(this, MessageCompose.class);
                startActivity(contact);
                break;
            }

            case R.id.group_add_members: {
                Intent intent = new Intent(this, ContactPickActivity.class);
                intent.putExtra("_id", mGroupId);
                intent.putExtra("from", "ContactsGroupActivity");
                startActivity(intent);
                break;
            }

            case R.id.group_accounts:
                // The account list is opened and this activity finishes, so Back does not return
                // to the group.
                Accounts.listAccounts(this, false);
                finish();
                break;
            case R.id.group_edit_prefs:
                Prefs.actionPrefs(this);
                break;
            case R.id.group_download_manage:
                Intent downloadIntent = new Intent();
                downloadIntent.setClass(this, DownloadManagerActivity.class);
                startActivity(downloadIntent);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Subtracting the header count turns the ListView position into an adapter index; with one
        // header, position 3 reads adapter item 2.
        Contact contact = (Contact) mAdapter.getItem(position - mListView.getHeaderViewsCount());
        String contactName = contact.getContactName();
        String emailAddress = contact.getEmails().getEmailAddress();
        if (!((ContactsAdapter) mAdapter).isBatchOption()) {
            // Outside batch mode the row must not stay checked, as multiple-choice mode checks it
            // on every click; the click opens that contact's mail instead.
            l.setItemChecked(position, false);
            viewMessages(contactName, emailAddress);
        } else {
            // By now the ListView has already toggled the row, so isItemChecked is the new state;
            // the selection is kept in step, and contains guards against duplicates through
            // Contact's equals.
            boolean isChecked = l.isItemChecked(position);
            List<ListItems> emailSelected = ((ContactsAdapter) mAdapter).getEmailSelected();
            if (isChecked) {
                if (!emailSelected.contains(contact)) {
                    emailSelected.add(contact);
                }
            } else {
                if (emailSelected.contains(contact)) {
                    emailSelected.remove(contact);
                }
            }
            updateButtonState();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // No context menu is built in batch mode.
        if (!((ContactsAdapter) mAdapter).isBatchOption()) {
            AdapterContextMenuInfo info;
            try {
                info = (AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                return;
            }
            // Position 0 is the header row, which has no contact behind it.
            if (info.position != 0) {
                Contact contact = (Contact) mAdapter.getItem(info.position - mListView.getHeaderViewsCount());
                if (contact != null) {
                    menu.add(
                                    Menu.NONE,
                                    MENU_ITEM_SEND_MAIL,
                                    Menu.NONE,
                                    R.string.contact_item_menu_send_mail);
                    menu.add(Menu.NONE, MENU_ITEM_VIEW_MAIL, Menu.NONE, R.string.contact_item_menu_view_mail);
                    menu.add(
                                    Menu.NONE,
                                    MENU_ITEM_REMOVE_CONTACT,
                                    Menu.NONE,
                                    R.string.contact_item_menu_remove_from_group);
                    long rawContactId = contact.getRawContactId();
                    Cursor c = null;
                    try {
                        // The edit item is offered only when the system provider still has a raw
                        // contact row with this contact's raw id.
                        c = getContentResolver().query(RawContacts.CONTENT_URI, null, RawContacts._ID + "=?",
                                new String[] {String.valueOf(rawContactId)}, null);
                        if (c.moveToFirst()) {
                            menu.add(Menu.NONE, MENU_ITEM_EDIT_CONTACT, Menu.NONE, R.string.contact_item_menu_edit_contact);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        AdapterContextMenuInfo info;
        try {
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return handled;
        }

        // Negative positions are left to the superclass.
        contactPosition = info.position;
        if (contactPosition < 0) {
            return super.onContextItemSelected(item);
        }

        Contact contact = (Contact) mAdapter.getItem(contactPosition - mListView.getHeaderViewsCount());
        String contactName = contact.getContactName();
        String emailAddress = contact.getEmails().getEmailAddress();

        switch (item.getItemId()) {
            case MENU_ITEM_SEND_MAIL: {
                String recipientAddresses = "";
                StringBuilder sb = new StringBuilder();
                // Same join as groupBatchSend for one contact: ", X" becomes "X".
                sb.append(", ").append(contact);
                if (sb.length() != 0) {
                    recipientAddresses = sb.toString().substring(2);
                }
                MessageCompose.actionCompose(this, null, recipientAddresses);
                handled = true;
                break;
            }
            case MENU_ITEM_VIEW_MAIL: {
                viewMessages(contactName, emailAddress);
                handled = true;
                break;
            }
            case MENU_ITEM_REMOVE_CONTACT: {
                ((ContactsAdapter) mAdapter).getEmailSelected().clear();
                ((ContactsAdapter) mAdapter).getEmailSelected().add(contact);
                createDialog(DIALOG_REMOVE);
                handled = true;
                break;
            }
            case MENU_ITEM_EDIT_CONTACT: {
                long rawContactId = contact.getRawContactId();
                // Builds the raw contact URI from the stored raw id and opens the system editor;
                // the result comes back in onActivityResult.
                Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
                startActivityForResult(new Intent(Intent.ACTION_EDIT, rawContactUri), REQUEST_EDIT_CONTACT_MANUALLY);
                handled = true;
                break;
            }
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        return handled;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed edit changes nothing locally.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EDIT_CONTACT_MANUALLY:
                if (resultCode == RESULT_OK && data != null) {
                    // The returned URI's last segment is read as a contact id, and the local
                    // database maps it to its raw contact ids.
                    long contactId = ContentUris.parseId(data.getData());
                    ArrayList<Long> rawContactIds = databaseUtil.queryForRawContactIds(contactId);
                    for (int i = 0; i < rawContactIds.size(); i++) {
                        // Each raw contact is read again from the provider: with no email rows its
                        // local copy is deleted, otherwise the local rows are updated; contacts
                        // are exported after each one.
                        List<ListItems> list = queryContactById(rawContactIds.get(i));
                        if (list.size() == 0) {
                            databaseUtil.deleteContactByRawId(rawContactIds.get(i));
                        } else if (list.size() > 0) {
                            databaseUtil.update(list);
                        }
                        ContactsUtil.exportContacts();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one Contact per email row of the raw contact. Name and photo come from the first row
     * and are shared by all; the list is empty when there are no rows or the cursor is null.
     */
    private List<ListItems> queryContactById(long rawContactId) {
        ContentResolver resolver = getContentResolver();
        List<ListItems> list = new ArrayList<ListItems>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Email.CONTENT_URI, EMAIL_PROJECTION, Email.RAW_CONTACT_ID + "=?",
                    new String[] {String.valueOf(rawContactId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // column indexes follow EMAIL_PROJECTION
                String name = cursor.getString(2);
                int photoId = cursor.getInt(4);
                byte[] photo = null;
                // A photo is read only when photo_id is positive; its contact URI uses the contact
                // id the local database holds for this raw id.
                if (photoId > 0) {
                    Uri uri =
                            ContentUris.withAppendedId(Contacts.CONTENT_URI,
                                    databaseUtil.queryForContactId(rawContactId));
                    InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
                    if (input != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int bytes = -1;
                        try {
                            // Copies the photo one byte at a time into memory; if an IOException
                            // is thrown first, photo stays null and the contacts are built without
                            // one.
                            while ((bytes = input.read()) != -1) {
                                baos.write(bytes);
                            }
                            photo = baos.toByteArray();
                            input.close();
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                do {
                    String emailAddress = cursor.getString(1);
                    Emails email = new Emails();
                    email.setEmailAddress(emailAddress);
                    Contact contact = new Contact(rawContactId, name, 0, photo, email);
                    list.add(contact);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Changes isMarkAll only at the two ends: with 5 rows, a count of 0 gives true and a count of
     * 5 gives false, while 1 to 4 keep the previous value.
     */
    private void updateButtonState() {
        if (currentListCheckedCount == 0) {
            isMarkAll = true;
        } else if (currentListCheckedCount == mAdapter.getCount()) {
            isMarkAll = false;
        }
    }

    private final void checkAllItems(boolean check) {
        // set current checked
        currentListCheckedCount = 0;
        // ListView positions first to size-1 are contact rows; with one header and 4 contacts size
        // is 5, so positions 1 to 4 map to adapter indexes 0 to 3.
        int first = mListView.getHeaderViewsCount();
        int size = mListView.getCount();

        List<ListItems> emailSelected = ((ContactsAdapter) mAdapter).getEmailSelected();
        // The selection is rebuilt from scratch, so when unchecking it simply stays empty.
        emailSelected.clear();

        if (check) {
            // Checking all sets the count to the number of contact rows, which makes
            // updateButtonState flip isMarkAll to false.
            currentListCheckedCount = size - first;
        }

        for (int i = first; i < size; i++) {
            mListView.setItemChecked(i, check);
            Contact contact = (Contact) mAdapter.getItem(i - first);
            if (check) {
                if (!emailSelected.contains(contact)) {
                    emailSelected.add(contact);
                }
            } else {
                if (emailSelected.contains(contact)) {
                    emailSelected.remove(contact);
                }
            }
        }
        updateButtonState();
    }

    private void startQueryOrDoFilter() {
        // An empty box starts no task, so the adapter keeps its current list until something else
        // swaps in contactsList.
        final String filter = searchBox.getText().toString();
        if (!TextUtils.isEmpty(filter)) {
            new AsyncTask<Void, Void, Void>() {
                private List<ListItems> mFiltered;

                @Override
                protected Void doInBackground(Void... params) {
                    // The results come from databaseUtil.filter with CONTACTS_ALL; mGroupId is not
                    // passed.
                    mFiltered = databaseUtil.filter(filter, CONTACTS_ALL);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // listFilter is refilled in place on the UI thread before it is handed to the
                    // adapter.
                    listFilter.clear();
                    listFilter.addAll(mFiltered);
                    if (!TextUtils.isEmpty(filter)) {
                        ((ContactsAdapter) mAdapter).changeList(listFilter);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs a new background filter for every text change.
        startQueryOrDoFilter();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event can be null, so nothing is done without both.
        if (e2 == null || e1 == null) {
            return false;
        }

        // A downward fling of more than 50 pixels hides the search bar only outside batch mode; an
        // upward one hides it always. False is returned, so the event is never consumed.
        if (e2.getY() - e1.getY() > FLING_DISTANCE && Math.abs(velocityY) > 0) {
            if (!((ContactsAdapter) mAdapter).isBatchOption()) {
                mSearchBar.setVisibility(View.GONE);
            }
        } else if (e1.getY() - e2.getY() > FLING_DISTANCE && Math.abs(velocityY) > 0) {
            mSearchBar.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Implement the listener.
     * 
     */
    private class IndexrViewListener implements IndexerView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // The alpha indexer maps a letter to an adapter index; adding the header count gives
            // the ListView position. Letters with no entry give null, and no scroll happens.
            Integer index = ((ContactsAdapter) mAdapter).getAlphaIndexer().get(s);
            if (index != null) {
                mListView.setSelection(index + mListView.getHeaderViewsCount());
            }
        }
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private void viewMessages(String contactName, String emailAddress) {
        // Opens MessageList titled "From " plus the address, passing the address with the single
        // field name "sender_list".
        String title = "From " + emailAddress;
        MessageList.actionHandle(this, title, emailAddress, new String[]{"sender_list"}, true, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in the constructor and has the adapter release its bitmaps.
        databaseUtil.closeDatabase();
        ((ContactsAdapter) mAdapter).recycleBitmap();
    }
}
