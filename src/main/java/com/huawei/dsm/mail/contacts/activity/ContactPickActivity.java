/*
 * Shows contacts, and contact groups when no group id is given, as a multi-select list. The
 * checked set lives in the adapter's emailSelected list, and the row check marks are rebuilt from
 * it after every change. Each resume, QueryTask reloads the lists from the database, and typing in
 * the header search box swaps in filtered results from a background query. Done does one of three
 * things: it returns the selection to the caller, opens a composed invitation, or rewrites the
 * members of group groupId. Cancel and Done set needFinish, so onStop closes this screen once
 * another activity covers it.
 */
package com.huawei.dsm.mail.contacts.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9ListActivity;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.contacts.bean.Contact;
import com.huawei.dsm.mail.contacts.bean.Emails;
import com.huawei.dsm.mail.contacts.bean.Group;
import com.huawei.dsm.mail.contacts.bean.GroupContacts;
import com.huawei.dsm.mail.contacts.bean.ListItems;
import com.huawei.dsm.mail.contacts.db.DSMMailDatabaseUtil;
import com.huawei.dsm.mail.contacts.util.ContactsUtil;
import com.huawei.dsm.mail.contacts.util.WeakAsyncTask;
import com.huawei.dsm.mail.util.MonitorUtil;
import com.huawei.dsm.mail.widget.IndexerView;

import java.util.ArrayList;
import java.util.List;

public class ContactPickActivity extends K9ListActivity implements View.OnClickListener, TextWatcher {
    private ListView mList;
    private TextView mEmptyView = null;
    private EditText searchBox;
    private Button mDoneButton;
    private Button mCancelButton;
    private Button mMarkAllButton;
    private ContactsListener mListener;
    private ListAdapter mAdapter;
    /**
     * Rows shown when groupId is 0 and the search box is empty: every group from listGroup
     * followed by every contact from listAll.
     */
    private List<ListItems> mListItems = new ArrayList<ListItems>();
    private List<ListItems> listGroup = new ArrayList<ListItems>();
    private List<ListItems> listAll = new ArrayList<ListItems>();
    /**
     * Recipients for an invitation, gathered by returnPickResult from the selected contacts and
     * the members of the selected groups, with duplicates skipped.
     */
    private List<ListItems> contactsList = new ArrayList<ListItems>();
    public static final String PICK_CONTACTS = "pick_contacts";
    public static final String PICK_RECIPIENT = "pick_recipient";
    private static final String INVITE_FRIENDS = "invite_friends";
    public static final String CONTACTS_PICK_TAG = "ContactPickActivity";
    private static final String CONTACTS_GROUP_TAG = "ContactsGroupActivity";
    private final String emailSelected = "emailSelected";
    public static final String ACTION = "action";
    public static final String SELECTED = "selected";
    public static final String FROM = "from";
    public static final String ERRORFLAG = "ErrorFlag";
    /**
     * Holds what the mark-all button does on its next press: true checks every row, false unchecks
     * them. updateButtonState flips it when the checked-row count reaches the row count.
     */
    private boolean isMarkAll = true;
    /**
     * Set before leaving through Cancel or Done, so onStop finishes this activity behind the one
     * just started.
     */
    private boolean needFinish = false;

    private DSMMailDatabaseUtil databaseUtil = new DSMMailDatabaseUtil(this);
    /**
     * Number of adapter rows found in the selection by the last updateCheckedState run.
     * updateButtonState compares it with the adapter count.
     */
    private int currentListCheckedCount = 0;
    /**
     * Read from the "_id" extra, with 0 as the default. A value above 0 preselects that group's
     * members and restricts the list to contacts only.
     */
    private long groupId = 0;

    private String fromClass = null;
    private String mAction = "";
    /**
     * Stays true until the first QueryTask finishes. Until then noContacts leaves the empty view
     * alone, and an invitation uses the first load to check every row.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.contact_picker_list);
        mList = getListView();
        // In multiple-choice mode the ListView toggles a row's check state itself, so
        // onListItemClick can read the new state with isItemChecked.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        View layoutView = getLayoutInflater().inflate(R.layout.contacts_list_header, null);
        // The header takes list position 0, so every adapter index in this class is the list
        // position minus getHeaderViewsCount().
        mList.addHeaderView(layoutView);
        searchBox = (EditText)layoutView.findViewById(R.id.contacts_list_searchbox);
        searchBox.addTextChangedListener(ContactPickActivity.this);
        mEmptyView = (TextView)findViewById(R.id.emptyText);
        mEmptyView.setText(getText(R.string.noContacts));

        View searchView = findViewById(R.id.contact_list_search);
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchBox.requestFocus();
                mList.setSelection(0);
            }
        });

        mListener = new ContactPickListener();
        mAdapter = new ContactsAdapter(this, mListener);
        setListAdapter((ContactsAdapter)mAdapter);
        mAdapter = getListAdapter();

        Intent intent = getIntent();
        groupId = intent.getLongExtra("_id", 0);
        mAction = intent.getStringExtra(ACTION);
        // A selection passed in by the caller replaces whatever the adapter's selection list held.
        ArrayList<ListItems> selectedList = intent.getParcelableArrayListExtra(SELECTED);
        if (selectedList != null) {
            List<ListItems> list = ((ContactsAdapter)mAdapter).getEmailSelected();
            list.clear();
            list.addAll(selectedList);
        }

        // Runs after the SELECTED extra is applied, so for a group the current members overwrite
        // any passed-in selection.
        if ((groupId > 0)) {
            // select the group members.
            List<ListItems> listSelected = databaseUtil.queryContactsByGroupId(groupId);
            ((ContactsAdapter)mAdapter).getEmailSelected().clear();
            ((ContactsAdapter)mAdapter).getEmailSelected().addAll(listSelected);
        }
        fromClass = intent.getStringExtra(FROM);
        mCancelButton = (Button)findViewById(R.id.btn_cancel);
        mDoneButton = (Button)findViewById(R.id.btn_confirm);
        mMarkAllButton = (Button)findViewById(R.id.btn_mark_all);
        mCancelButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
        // Done stays disabled until updateButtonState sees at least one selected item.
        mDoneButton.setEnabled(false);
        mMarkAllButton.setOnClickListener(this);

        if (INVITE_FRIENDS.equals(mAction)) {
            mDoneButton.setText(R.string.invite_friends);
        }

        IndexerView indexrView = (IndexerView)findViewById(R.id.letterlist);
        // Touching a letter in the index bar scrolls the list to that letter's first row (see
        // IndexrViewListener).
        indexrView.setOnTouchingLetterChangedListener(new IndexrViewListener());
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are requeried on every resume, so edits made on another screen appear on
        // return.
        new QueryTask(this).execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (needFinish) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Group editing (neither an invitation nor a contact pick) that was not started
                // from the group screen opens ContactsGroupActivity for groupId before closing.
                // For example, a null action with a null FROM extra takes this branch; every other
                // case simply finishes.
                if (!INVITE_FRIENDS.equals(mAction) && !PICK_CONTACTS.equals(mAction)
                        && (TextUtils.isEmpty(fromClass) || !fromClass.equals(CONTACTS_GROUP_TAG))) {
                    needFinish = true;
                    Intent intent = new Intent(ContactPickActivity.this, ContactsGroupActivity.class);
                    intent.putExtra("_id", groupId);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            case R.id.btn_confirm:
                // Set on both branches: returnPickResult finishes at once, while addGroupMembers
                // may start ContactsGroupActivity later from onPostExecute.
                needFinish = true;
                if (INVITE_FRIENDS.equals(mAction) || PICK_CONTACTS.equals(mAction)) {
                    returnPickResult();
                } else {
                    addGroupMembers();
                }
                break;
            case R.id.btn_mark_all:
                // updateButtonState keeps isMarkAll in step, so repeated presses alternate between
                // marking and unmarking.
                checkAllItems(isMarkAll);
                break;

            default:
                break;
        }
    }

    private void addGroupMembers() {
        List<String> emailAddressList = new ArrayList<String>();
        final List<ListItems> listItems = ((ContactsAdapter)mAdapter).getEmailSelected();
        // Only Contact entries add an address; any Group in the selection is left out of the
        // membership write.
        for (ListItems listItem : listItems) {
            if (listItem instanceof Contact) {
                Contact contact = (Contact)listItem;
                emailAddressList.add(contact.getEmails().getEmailAddress());
            }
        }
        final GroupContacts groupContacts = new GroupContacts(new Group(groupId), emailAddressList);

        new AsyncTask<Void, Void, Void>() {
            boolean isChanged = false;

            @Override
            protected Void doInBackground(Void... params) {
                // isChanged records whether either database step reported a change, so an export
                // happens only after a real change.
                boolean isSuccess = databaseUtil.insertGroupContacts(groupContacts);
                if (isSuccess) {
                    isChanged = true;
                }
                // members the user unchecked leave the group
                List<ListItems> unchecked = databaseUtil.queryContactsByGroupId(groupId);
                // Current members minus the selection gives the ones to remove, matched through
                // ListItems equality. For example, members {a, b, c} with {a, c, d} selected
                // leaves {b} to remove, while d was added by the insert above.
                unchecked.removeAll(listItems);
                if (databaseUtil.removeContactsFromGroup(groupId, unchecked)) {
                    isChanged = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (isChanged) {
                    ContactsUtil.exportContacts();
                }
                // Routes the same way as Cancel: it opens the group screen unless this screen was
                // started from it, in which case it just finishes.
                if (TextUtils.isEmpty(fromClass) || !fromClass.equals(CONTACTS_GROUP_TAG)) {
                    Intent intent = new Intent(ContactPickActivity.this, ContactsGroupActivity.class);
                    intent.putExtra("_id", groupId);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        }.execute();
    }

    private void returnPickResult() {
        int listSize;
        // The adapter's own list is put in the result, not a copy.
        ArrayList<ListItems> emailSelected = ((ContactsAdapter)mAdapter).getEmailSelected();
        if (PICK_CONTACTS.equals(mAction)) {
            boolean errorFlag = true;
            // For contacts
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(SELECTED, emailSelected);
            intent.putExtra(FROM, CONTACTS_PICK_TAG);
            intent.putExtra(ERRORFLAG, errorFlag);
            setResult(RESULT_OK, intent);
        } else if (INVITE_FRIENDS.equals(mAction)) {
            StringBuilder listAll = new StringBuilder();
            String recipientList = "";
            listSize = emailSelected.size();
            // For invite friends
            for (int i = 0; i < listSize; i++) {
                ListItems listItem = emailSelected.get(i);
                if (listItem instanceof Group) {
                    Group group = (Group)listItem;
                    // A selected group is expanded into its members here, at confirm time, rather
                    // than being sent as a group.
                    List<ListItems> list = databaseUtil.queryContactsByGroupId(group.getGroupId());
                    for (ListItems member : list) {
                        // The contains check keeps each person once, even if they belong to two
                        // selected groups or were also checked directly.
                        if (!contactsList.contains(member)) {
                            contactsList.add(member);
                        }
                    }
                } else if (listItem instanceof Contact) {
                    Contact contact = (Contact)listItem;
                    if (!contactsList.contains(contact)) {
                        contactsList.add(contact);
                    }
                }
            }
            for (ListItems listItem : contactsList) {
                // Each recipient goes in with a leading ", " using its toString form. substring(2)
                // then drops the first separator, so [a, b] becomes ", a, b" and then "a, b".
                listAll.append(", ").append(listItem);
            }
            if (listAll.length() != 0) {
                recipientList = listAll.toString().substring(2);
            }
            MessageCompose.actionComposeInvite(ContactPickActivity.this, null, recipientList);
            MonitorUtil.addEventInfo("100410031002");
        }
        // Both the contact-pick and the invitation paths end here, with the result already set or
        // the compose screen started.
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap on the header row is ignored, because it has no adapter item behind it.
        if (position >= mList.getHeaderViewsCount()) {
            try {
                ListItems item = (ListItems)mAdapter.getItem(position - mList.getHeaderViewsCount());
                List<ListItems> emailSelected = ((ContactsAdapter)mAdapter).getEmailSelected();
                // The ListView has already toggled the row, so this value is the state after the
                // tap.
                boolean checked = l.isItemChecked(position);
                if (checked) {
                    if (item instanceof Group) {
                        Group group = (Group)item;
                        List<ListItems> contactList = databaseUtil
                                .queryContactsByGroupId(group.getGroupId());
                        // An empty group gets a prompt but is still added to the selection below.
                        if (contactList.size() == 0) {
                            Toast.makeText(this, R.string.pick_group_prompt, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    if (!emailSelected.contains(item)) {
                        emailSelected.add(item);
                    }
                } else {
                    if (emailSelected.contains(item)) {
                        emailSelected.remove(item);
                    }
                }
            } catch (Exception e) {
                // A failure is only logged, and the check marks and buttons are still rebuilt from
                // the selection below.
                Log.e("AicoMail", "ContactPickActivity list item click failed position : "
                        + position);
            }
            // update checked item state
            updateCheckedState();
            updateButtonState();
        }
    }

    /**
     * update button state
     */
    private void updateButtonState() {
        int selectedSize = ((ContactsAdapter)mAdapter).getEmailSelected().size();
        mDoneButton.setEnabled(selectedSize > 0);

        // With no rows the mark-all label and isMarkAll stay as they were. Otherwise the label
        // switches to unmark only when every visible row is checked.
        if (mAdapter.getCount() > 0) {
            if (currentListCheckedCount == mAdapter.getCount()) {
                mMarkAllButton.setText(R.string.contact_pick_unmark_all);
                isMarkAll = false;
            } else {
                mMarkAllButton.setText(R.string.contact_pick_mark_all);
                isMarkAll = true;
            }
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
        // Reads the box directly and trims it, so input made only of spaces counts as empty and
        // restores the full list.
        final String filter = searchBox.getText().toString().trim();
        if (TextUtils.isEmpty(filter)) {
            // The unfiltered list matches the one QueryTask shows: groups plus contacts when
            // groupId is 0, otherwise contacts only.
            if (groupId == 0) {
                ((ContactsAdapter)mAdapter).changeList(mListItems);
            } else {
                ((ContactsAdapter)mAdapter).changeList(listAll);
            }
        } else {
            new AsyncTask<Void, Void, List<ListItems>>() {

                @Override
                protected List<ListItems> doInBackground(Void... params) {
                    // The search runs only over contacts, so groups never appear among filtered
                    // rows.
                    List<ListItems> result = databaseUtil.filter(filter, Emails.TAG_CONTACT);
                    return result;
                }

                @Override
                protected void onPostExecute(List<ListItems> result) {
                    // A result that arrives after the box was cleared is dropped, so it cannot
                    // replace the restored full list.
                    if (result == null
                            || TextUtils.isEmpty(ContactPickActivity.this.searchBox.getText()
                                    .toString())) {
                        return;
                    }
                    ((ContactsAdapter)mAdapter).changeList(result);
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: the selection and adapter list are cleared, the database is closed,
        // and the adapter's bitmaps are recycled.
        super.onDestroy();
        ((ContactsAdapter)mAdapter).getEmailSelected().clear();
        ((ContactsAdapter)mAdapter).changeList(null);
        databaseUtil.closeDatabase();
        ((ContactsAdapter)mAdapter).recycleBitmap();
    }

    /**
     * checked all items or remove all
     * @param isMark true to check all items, false to remove all
     */
    private final void checkAllItems(boolean isMark) {
        int itemCheckStart = mList.getHeaderViewsCount();
        // getCount includes the header, so adapter indices run from 0 to getCount minus header
        // count minus 1. For example, one header and three rows give i = 1..3 and adapter indices
        // 0..2.
        int itemCheckEnd = mList.getCount();
        ListItems listItem;
        List<ListItems> emailsSelected = ((ContactsAdapter)mAdapter).getEmailSelected();
        // Only rows in the current, possibly filtered, list are added or removed. Selected items
        // hidden by a search keep their state.
        for (int i = itemCheckStart; i < itemCheckEnd; i++) {
            listItem = (ListItems)mAdapter.getItem(i - itemCheckStart);
            if (isMark) {
                if (!emailsSelected.contains(listItem)) {
                    emailsSelected.add(listItem);
                }
            } else {
                if (emailsSelected.contains(listItem)) {
                    emailsSelected.remove(listItem);
                }
            }
        }
        updateCheckedState();
        updateButtonState();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams)mDoneButton
                .getLayoutParams();
        // The button sizes are set again from resources for the new configuration, because this
        // activity handles the change itself instead of being recreated.
        btnParams.width = (int)(getResources().getDimension(R.dimen.contact_picker_button_width));
        mDoneButton.setLayoutParams(btnParams);

        btnParams = (LinearLayout.LayoutParams)mCancelButton.getLayoutParams();
        btnParams.width = (int)(getResources().getDimension(R.dimen.contact_picker_button_width));
        btnParams.leftMargin = (int)(getResources().getDimension(R.dimen.padding_15));
        mCancelButton.setLayoutParams(btnParams);
        // The mark-all button gets the same params object as Cancel, so it shares Cancel's width
        // and left margin.
        mMarkAllButton.setLayoutParams(btnParams);
    }

    /**
     * update checked item list
     */
    private void updateCheckedState() {
        ListItems item;
        // Reset first so a rebuild that fails partway leaves a count covering only the rows
        // reached.
        currentListCheckedCount = 0;
        try {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                item = (ListItems)mAdapter.getItem(i);
                // Adapter index i is list position i plus the header count.
                int pos = i + mList.getHeaderViewsCount();
                if (((ContactsAdapter)mAdapter).getEmailSelected().contains(item)) {
                    mList.setItemChecked(pos, true);
                    currentListCheckedCount++;
                } else {
                    mList.setItemChecked(pos, false);
                }
            }
        } catch (Exception e) {
            Log.e("AicoMail", "ContactPickActivity "+"checked item list update failed.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList so the selection can be stored under the emailSelected key.
        ArrayList<ListItems> emailSelected = new ArrayList<ListItems>();
        emailSelected.addAll(((ContactsAdapter)mAdapter).getEmailSelected());
        outState.putParcelableArrayList(this.emailSelected, emailSelected);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((ContactsAdapter)mAdapter).getEmailSelected().clear();
        // The saved selection replaces the current one, so the check marks rebuilt later reflect
        // the state before recreation.
        ArrayList<ListItems> emailSelected = savedInstanceState
                .getParcelableArrayList(this.emailSelected);
        ((ContactsAdapter)mAdapter).getEmailSelected().addAll(emailSelected);
    }

    private class ContactPickListener extends ContactsListener {

        @Override
        public void noContacts() {
            // Before the first load completes the row count is meaningless, so the empty view is
            // changed only after it. The message distinguishes no contacts at all from no search
            // matches.
            if (!isFirst) {
                if (((ContactsAdapter)mAdapter).getCount() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(searchBox.getText().toString())) {
                        mEmptyView.setText(R.string.noContacts);
                    } else {
                        mEmptyView.setText(R.string.noMatchingContacts);
                    }
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
            List<ListItems> listItems = ((ContactsAdapter)mAdapter).getEmailSelected();
            // When the adapter reports back, check marks and buttons are re-synced only if
            // something is selected.
            if (listItems != null && listItems.size() > 0) {
                updateCheckedState();
                updateButtonState();
            }
        }
    }

    /**
     * The activity is held weakly by WeakAsyncTask, and the UI work happens in onPostExecute on
     * the main thread.
     */
    private class QueryTask extends WeakAsyncTask<Void, Void, Void, ContactPickActivity> {
        private List<ListItems> queriedAll;
        private List<ListItems> queriedGroup;

        public QueryTask(ContactPickActivity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(ContactPickActivity activity, Void... params) {
            // The queries run here; the lists the adapter reads are refilled on the UI thread.
            queriedAll = databaseUtil.queryContacts(1);
            // Groups are loaded only when no group is being edited, matching the lists shown for
            // each case.
            if (groupId == 0) {
                queriedGroup = databaseUtil.queryGroup();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ContactPickActivity activity, Void result) {
            // Clearing and refilling keeps the same list objects, so an adapter that already holds
            // a reference to them sees the new content.
            if (listAll != null) {
                listAll.clear();
                listAll.addAll(queriedAll);
            } else {
                listAll = queriedAll;
            }
            if (groupId == 0) {
                if (listGroup != null) {
                    listGroup.clear();
                    listGroup.addAll(queriedGroup);
                } else {
                    listGroup = queriedGroup;
                }
                // Groups go first and every contact is appended after them.
                if (mListItems != null) {
                    mListItems.clear();
                    mListItems.addAll(listGroup);
                } else {
                    mListItems = listGroup;
                }
                if (listAll != null) {
                    mListItems.addAll(listAll);
                }
            }
            // While a search is active the filtered rows stay on screen, so a resume does not
            // discard them.
            if (TextUtils.isEmpty(searchBox.getText().toString())) {
                if (groupId == 0) {
                    ((ContactsAdapter)activity.mAdapter).changeList(mListItems);
                } else {
                    ((ContactsAdapter)activity.mAdapter).changeList(listAll);
                }
            }

            // An invitation starts with every row checked, but only on the first load, so later
            // resumes keep the user's changes.
            if (INVITE_FRIENDS.equals(mAction) && isFirst) {
                checkAllItems(true);
            }
            isFirst = false;
        }
    }

    private class IndexrViewListener implements IndexerView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // The indexer maps a letter to an adapter position. No entry means nothing to scroll
            // to, and a found position is shifted past the header.
            Integer position = ((ContactsAdapter)mAdapter).getAlphaIndexer().get(s);
            if (position != null) {
                mList.setSelection(position + mList.getHeaderViewsCount());
            }
        }
    }

}
