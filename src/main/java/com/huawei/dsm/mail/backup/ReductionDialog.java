/*
 * Wraps a multi-choice ListView of the given names in an alert dialog that is built once per
 * instance and shown on demand. The constructor inflates the list and checks every row, and show()
 * creates the dialog lazily with OK and Cancel buttons. OK collects the checked names in list
 * order and restores them with BackupRecover on a worker thread. It then posts the progress-dialog
 * dismissal and account-list refresh back through a Handler made on the UI thread. Cancel calls
 * BackupRecover directly on the UI thread.
 */
package com.huawei.dsm.mail.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.Accounts;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the given names in a multi-choice list and, on OK, restores the checked ones from the
 * backup and then refreshes the account list; on Cancel it deletes the account held on the SD card.
 */
public class ReductionDialog {

    private Dialog mDialog;
    private Context mContext;
    private List<String> mList;
    private ListView mListView;
    private BackupAdapter mAdapter;
    /**
     * Receives the empty message 2 as soon as OK is pressed, before the restore starts.
     */
    private Handler handler;

    public ReductionDialog(Context context, List<String> list, Handler handler) {
        this.mContext = context;
        this.mList = list;
        this.handler = handler;
        // Inflated with a null parent because the list becomes the dialog's whole content view in
        // show().
        mListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.backup_list, null);
        // The adapter holds the same list instance, so row positions match the indices that show()
        // reads back.
        mAdapter = new BackupAdapter(mList);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Every name starts checked, so OK alone restores them all
        for (int i = 0; i < mList.size(); i++) {
            mListView.setItemChecked(i, true);
        }
    }

    /**
     * show list
     */
    public void show() {
        // Lazy creation means later calls reuse the same dialog and list view, so check states
        // from an earlier showing carry over.
        if (mDialog == null) {

            mDialog = new AlertDialog.Builder(mContext)

                    .setTitle(R.string.backup_reduction).setInverseBackgroundForced(true)
                    .setView(mListView)
                    .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {// ok

                        public void onClick(DialogInterface dialog, int which) {

                            mDialog.dismiss();
                            handler.sendEmptyMessage(2);

                            // The restore (with its mail sync) runs off the UI thread while the
                            // progress dialog shows.
                            final ProgressDialog pd = ProgressDialog.show(mContext, "",
                                    mContext.getString(R.string.reduction_storage_dialog_message),
                                    true);
                            // Created on the UI thread inside onClick, so runnables the worker
                            // posts to it run on the UI thread, where the dialog and account list
                            // must be touched.
                            final Handler uiHandler = new Handler();
                            // The checked names are copied here, before the thread starts, so the
                            // worker never reads the ListView; for example, rows a, b, c with b
                            // unchecked give [a, c].
                            final List<String> chosen = new ArrayList<String>();
                            for (int i = 0; i < mList.size(); i++) {
                                if (mListView.isItemChecked(i)) {
                                    chosen.add(mList.get(i));
                                }
                            }
                            new Thread() {
                                public void run() {
                                    BackupRecover br = new BackupRecover(mContext);
                                    br.toRecover(chosen);
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            pd.dismiss();
                                            Accounts.listAccounts(mContext, false);
                                        }
                                    });
                                }
                            }.start();
                        }
                    }).setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {// cancel

                        // The Cancel branch runs its BackupRecover call on the UI thread, with no
                        // progress dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            BackupRecover br = new BackupRecover(mContext);
                            br.deleteAccountInSdcard();
                        }
                    }).create();

        }
        // Runs for both a new and a reused dialog; clicking OK or Cancel dismisses it, so calling
        // show() again brings it back.
        mDialog.show();
    }

    /**
     * An inner class so it can reach mContext for its inflater; each row is a backup_item layout
     * showing one name.
     */
    private class BackupAdapter extends BaseAdapter {
        private List<String> mList;
        private LayoutInflater inflater;

        public BackupAdapter(List<String> list) {
            this.mList = list;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id because the names carry no other key.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh row.
            View view = inflater.inflate(R.layout.backup_item, null);
            TextView textView = (TextView) view.findViewById(R.id.backup_text);
            textView.setText(mList.get(position));
            return view;
        }

    }
}
