package com.huawei.dsm.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.AccountStats;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.SearchSpecification;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.widget.AicoAppWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The local messages a search finds (sender and subject); a tap opens one. Started from the
 * widget with its view or compose action, it first opens the screen the widget handed on.
 */
public class MessageList extends K9ListActivity {

    private static final String EXTRA_TITLE = "title";

    private static final String EXTRA_QUERY = "query";

    private static final String EXTRA_INTEGRATE = "integrate";

    private static final String EXTRA_ACCOUNT_UUIDS = "accountUuids";

    private static final String EXTRA_FOLDER_NAMES = "folderNames";

    private static final String EXTRA_REQUIRED_FLAGS = "requiredFlags";

    private static final String EXTRA_FORBIDDEN_FLAGS = "forbiddenFlags";

    private static final String EXTRA_MAX_RESULTS = "maxResults";

    private static final String EXTRA_SEARCH_FIELDS = "searchFields";

    /**
     * Lists the local messages whose searchFields (columns of the message store, such as
     * "sender_list" or "subject") hold the query; with integrate, the inboxes of all the
     * accounts are searched.
     */
    public static void actionHandle(Context context, String title, String query,
            String[] searchFields, boolean integrate, Flag[] required, Flag[] forbidden) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_SEARCH_FIELDS, searchFields);
        intent.putExtra(EXTRA_INTEGRATE, integrate);
        intent.putExtra(EXTRA_REQUIRED_FLAGS, required);
        intent.putExtra(EXTRA_FORBIDDEN_FLAGS, forbidden);
        context.startActivity(intent);
    }

    /**
     * The screen that lists the messages of a search.
     *
     * @param maxResults at most this many messages are listed, null for no limit
     */
    public static Intent actionHandleIntent(Context context, String title,
            SearchSpecification searchSpecification, Integer maxResults) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_QUERY, searchSpecification.getQuery());
        intent.putExtra(EXTRA_INTEGRATE, searchSpecification.isIntegrate());
        intent.putExtra(EXTRA_ACCOUNT_UUIDS, searchSpecification.getAccountUuids());
        intent.putExtra(EXTRA_FOLDER_NAMES, searchSpecification.getFolderNames());
        intent.putExtra(EXTRA_REQUIRED_FLAGS, searchSpecification.getRequiredFlags());
        intent.putExtra(EXTRA_FORBIDDEN_FLAGS, searchSpecification.getForbiddenFlags());
        intent.putExtra(EXTRA_MAX_RESULTS, maxResults);
        return intent;
    }

    /**
     * The screen that lists the messages of one folder of an account.
     */
    public static Intent actionHandleFolderIntent(Context context, Account account, String folder) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_TITLE, account.getDescription());
        intent.putExtra(EXTRA_ACCOUNT_UUIDS, new String[] { account.getUuid() });
        intent.putExtra(EXTRA_FOLDER_NAMES, new String[] { folder });
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<MessageReference> references = new ArrayList<MessageReference>();
                for (int i = 0; i < parent.getCount(); i++) {
                    references.add(((Message) parent.getItemAtPosition(i)).makeMessageReference());
                }
                startActivity(MessageView.viewIntent(MessageList.this, references.get(position),
                        references));
            }
        });

        if (AicoAppWidget.ACTION_MESSAGEVIEW.equals(intent.getAction())) {
            AicoAppWidget.finishOldMessageView();
            startActivity((Intent) intent.getParcelableExtra("intent"));
        } else if (AicoAppWidget.ACTION_MESSAGECOMPOSE.equals(intent.getAction())) {
            AicoAppWidget.finishOldMessageCompose();
            Intent compose = intent.getParcelableExtra("intent");
            startActivity(compose != null ? compose : new Intent(this, MessageCompose.class));
        }

        final List<Message> found = new ArrayList<Message>();
        MessagingController.getInstance(getApplication()).searchLocalMessages(
                intent.getStringArrayExtra(EXTRA_ACCOUNT_UUIDS),
                intent.getStringArrayExtra(EXTRA_FOLDER_NAMES), null,
                intent.getStringExtra(EXTRA_QUERY),
                intent.getStringArrayExtra(EXTRA_SEARCH_FIELDS),
                (Integer) intent.getSerializableExtra(EXTRA_MAX_RESULTS),
                intent.getBooleanExtra(EXTRA_INTEGRATE, false),
                (Flag[]) intent.getSerializableExtra(EXTRA_REQUIRED_FLAGS),
                (Flag[]) intent.getSerializableExtra(EXTRA_FORBIDDEN_FLAGS),
                new ActivityListener() {
                    @Override
                    public void listLocalMessagesAddMessages(Account account, String folder,
                            List<Message> messages) {
                        found.addAll(messages);
                    }

                    @Override
                    public void searchStats(AccountStats stats) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                setListAdapter(new MessageAdapter(found));
                            }
                        });
                    }
                });
    }

    private class MessageAdapter extends ArrayAdapter<Message> {

        MessageAdapter(List<Message> messages) {
            super(MessageList.this, android.R.layout.simple_list_item_2, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            Message message = getItem(position);
            String subject = message.getSubject();
            ((TextView) view.findViewById(android.R.id.text1)).setText(Address.toString(message
                    .getFrom()));
            ((TextView) view.findViewById(android.R.id.text2)).setText(TextUtils.isEmpty(subject)
                    ? getString(R.string.general_no_subject) : subject);
            return view;
        }
    }
}
