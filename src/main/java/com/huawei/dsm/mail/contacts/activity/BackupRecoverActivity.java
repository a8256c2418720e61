/*
 * Gives contacts backup, restore and sync buttons, each gated on a stored login and started as a
 * SyncTask through TaskHelper after a confirmation dialog. onResume reloads dsmid and serviceToken
 * from the pref_login preferences, sets isLogin from LoginLogic's sync account, and redraws the
 * last-backup line from the sync preferences. The running task reports through mHandler, whose
 * show, change, success and error messages drive a ThirdPartyImLoginDialog. A success also
 * broadcasts the result and records a monitor event. After a backup it shows how many contacts
 * were gained or lost since the previous one. The FusionCode.pimWork flag blocks starting a task
 * while one is marked as working.
 */
package com.huawei.dsm.mail.contacts.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.LoginActivity;
import com.huawei.dsm.mail.account.login.LoginLogic;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.contacts.pim.PimTask;
import com.huawei.dsm.mail.contacts.pim.TaskHelper;
import com.huawei.dsm.mail.contacts.pim.ThirdPartyImLoginDialog;
import com.huawei.dsm.mail.contacts.pim.syncml.SyncTask;
import com.huawei.dsm.mail.helper.DateFormatter;
import com.huawei.dsm.mail.util.FusionCode;
import com.huawei.dsm.mail.util.MonitorUtil;
import com.huawei.dsm.mail.util.Util;

import java.util.Date;

public class BackupRecoverActivity extends K9Activity implements android.view.View.OnClickListener {
    private static final String BACK_UP = "back_up";
    private static final String RECOVER = "recover";
    private static final String SYNC = "sync";
    private ImageButton backupRecoverBack;
    private View backupContacts;
    private View recoverContacts;
    private View syncContacts;
    private View contactsLayout;
    private TextView backupContactsLast;
    /**
     * Stays empty until onResume reads it; while empty, the action buttons open LoginActivity
     * instead.
     */
    private String dsmId = "";
    private String serviceToken = "";
    /**
     * Set true only by a success message and reset when a new backup starts; together with
     * currentOption BACK_UP it lets refresh() compute and show the contact-count difference.
     */
    private boolean backupFlag = false;
    private Context mContext;
    private ThirdPartyImLoginDialog mProgressDialog;
    private Handler mHandler;
    /**
     * Holds whichever of BACK_UP, RECOVER or SYNC was last started, so refresh() shows a count
     * change only after a backup.
     */
    private String currentOption = "";
    /**
     * Holds the number of contacts gained (positive) or lost (negative) between the previous and
     * the latest backup.
     */
    private int increaseCount = 0;
    private boolean isLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.backup_recover_activity);
        mContext = this;
        // The handler runs on the main looper, so SyncTask may post from any thread while the
        // dialogs are changed on the UI thread. A success, change or error message that comes
        // before a show message finds mProgressDialog null.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case PimTask.DIALOG_SHOW:
                    dialogShow(msg);
                    break;
                case PimTask.DIALOG_SUC:
                    dialogSuccess(msg);
                    break;
                case PimTask.DIALOG_CHANGE:
                    dialogChange(msg);
                    break;
                case PimTask.DIALOG_ERROR:
                    dialogError(msg);
                    break;
                }
            }
        };
        backupRecoverBack = (ImageButton) findViewById(R.id.backup_recover_back);
        backupContacts = findViewById(R.id.backup_contacts);
        recoverContacts = findViewById(R.id.recover_contacts);
        syncContacts = findViewById(R.id.sync_contacts);
        contactsLayout = findViewById(R.id.contacts_layout);
        backupContactsLast = (TextView) findViewById(R.id.backup_contacts_last);
        backupRecoverBack.setOnClickListener(this);
        backupContacts.setOnClickListener(this);
        recoverContacts.setOnClickListener(this);
        syncContacts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backup_recover_back:
            finish();
            break;
        case R.id.backup_contacts:
            // Each of the three actions needs isLogin plus a non-empty dsmId and serviceToken;
            // otherwise only the login screen opens. Those values are reloaded in onResume, so a
            // login made there counts on return.
            if (!isLogin || TextUtils.isEmpty(dsmId) || TextUtils.isEmpty(serviceToken)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            }
            currentOption = BACK_UP;
            // Clearing the flag and count stops refresh() from showing a stale difference until
            // this backup succeeds.
            backupFlag = false;
            increaseCount = 0;
            doBackUp();
            break;
        case R.id.recover_contacts:
            if (!isLogin || TextUtils.isEmpty(dsmId) || TextUtils.isEmpty(serviceToken)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            }
            currentOption = RECOVER;
            doRecovery();
            break;
        case R.id.sync_contacts:
            if (!isLogin || TextUtils.isEmpty(dsmId) || TextUtils.isEmpty(serviceToken)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            }
            currentOption = SYNC;
            doSync();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are read again on every resume so that a login done in LoginActivity takes effect
        // when this screen returns.
        SharedPreferences sharedPreferences = getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        String dsmid = sharedPreferences.getString("dsmid", "");
        String st = sharedPreferences.getString("serviceToken", "");
        dsmId = dsmid;
        serviceToken = st;
        // isLogin depends only on whether a sync account exists, apart from the stored id and
        // token.
        ContentValues contactsSynAccount = LoginLogic.getInstance().getSyncAccount(this);
        if (contactsSynAccount == null) {
            isLogin = false;
        } else {
            isLogin = true;
        }
        this.refresh();
    }

    /**
     * refresh the backup time
     */
    private void refresh() {
        SharedPreferences prefs = DSMMail.app.getSharedPreferences("sync", Context.MODE_PRIVATE);
        long time = prefs.getLong("lastbackup", 0);
        // A value of -1 here means no count has been stored yet.
        int lastCount = prefs.getInt("lastBakcupCount", -1);
        int currentCount = prefs.getInt("currentBackupCount", -1);
        // A zero time means no backup has been recorded, and the whole last-backup area is hidden.
        if (time > 0) {
            // A difference is computed only after a successful backup with a positive current
            // count. For example, lastCount 40 and currentCount 45 give increaseCount 5. A
            // lastCount of -1 leaves it at 0 but still stores 45 as the base.
            if (backupFlag && currentOption.equals(BACK_UP) && currentCount > 0) {
                if (lastCount >= 0 && lastCount != currentCount) {
                    increaseCount = currentCount - lastCount;
                }
                // Saving the current count as the new base makes the next backup compare against
                // this one; lastCount keeps the old value for the check below.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("lastBakcupCount", currentCount);
                editor.commit();
            }
            contactsLayout.setVisibility(View.VISIBLE);
            java.text.DateFormat format = DateFormatter.getDateFormat(this);
            Date d = new Date(time);
            String sSpace = "";
            // The suffix appears only when an earlier count existed, and an unchanged count shows
            // as an increase of 0. A negative value uses reduce_contacts with its absolute value,
            // so -3 shows 3.
            if (lastCount >= 0 && backupFlag && currentOption.equals(BACK_UP)) {
                if (increaseCount >= 0) {
                    sSpace = getString(R.string.increase_contacts, Math.abs(increaseCount));
                } else {
                    sSpace = getString(R.string.reduce_contacts, Math.abs(increaseCount));
                }
            }
            backupContactsLast.setText(new StringBuilder().append(getString(
                    R.string.backup_last_time, format.format(d))).append(sSpace).toString());
        } else {
            contactsLayout.setVisibility(View.GONE);
            backupContactsLast.setText("");
        }
    }

    /**
     * @return true if a PIM task is already running
     */
    private boolean isWork() {
        // This reads the static FusionCode.pimWork flag; this class never sets it.
        if (FusionCode.pimWork) {
            Toast.makeText(mContext, mContext.getString(R.string.pim_work), Toast.LENGTH_SHORT)
                    .show(); // pim manage is working
            return true;
        }
        return false;
    }

    public void doBackUp() {
        if (!isWork()) {
            // backup request
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                // Only the positive button starts the task; any other button does nothing here.
                public void onClick(DialogInterface dialog, int which) {
                    // ok
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        // doBackUp passes 203, doRecovery 205 and doSync 200, and the other
                        // arguments are the same in all three. mHandler is passed so the task's
                        // progress messages reach this screen's UI thread.
                        TaskHelper.getInstance().runTaskImmediately(
                                new SyncTask(BackupRecoverActivity.this,
                                        203, true, mHandler));
                    }

                }

            };
            Util.optionDialog(mContext, mContext.getResources().getString(
                    R.string.t_info),
                    mContext.getResources().getString(R.string.pim_backup_prompt), listener).show();
        }
    }

    public void doRecovery() {
        if (!isWork()) {
            // restore request
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // ok
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        TaskHelper.getInstance().runTaskImmediately(
                                new SyncTask(BackupRecoverActivity.this,
                                        205, true, mHandler));
                    }

                }

            };
            Util.optionDialog(mContext, mContext.getResources().getString(
                    R.string.t_info),
                    mContext.getResources().getString(R.string.pim_restore_prompt), listener).show();
        }
    }

    public void doSync() {
        if (!isWork()) {
            // sync request
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // ok
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        TaskHelper.getInstance().runTaskImmediately(
                                new SyncTask(BackupRecoverActivity.this,
                                        200, true, mHandler));
                    }

                }

            };
            Util.optionDialog(mContext, mContext.getResources().getString(
                    R.string.t_info), mContext.getString(R.string.friend_syncml_prompt), listener).show();
        }
    }

    /**
     * show
     * 
     * @param msg
     */
    private void dialogShow(Message msg) {
        // A new dialog object is made for each show message, and it replaces the earlier
        // reference.
        mProgressDialog = new ThirdPartyImLoginDialog(mContext);
        mProgressDialog.show();
        // Hiding the close button means the user cannot dismiss progress from it; only a success
        // or error message closes it.
        mProgressDialog.findViewById(R.id.im_login_dialog_close).setVisibility(View.GONE);
        Bundle data = msg.getData();
        String title = data.getString("title");
        String message = data.getString("message");
        // A missing or empty title or message leaves the dialog's default text in place.
        if (!TextUtils.isEmpty(title)) {
            mProgressDialog.setDialogTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            mProgressDialog.setDialogMessage(message);
        }
    }

    /**
     * success
     * 
     * @param msg
     */
    private void dialogSuccess(Message msg) {
        // cancel dialog
        mProgressDialog.dismiss();
        Bundle data = msg.getData();
        String title = data.getString("title");
        String message = data.getString("message");
        Intent intent = new Intent();
        // The task's title and message are passed on as broadcast extras; this screen itself only
        // refreshes the backup line.
        intent.setAction("com.huawei.android.dsmmail.notifiy.restore");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        mContext.sendBroadcast(intent);
        MonitorUtil.addEventInfo("100410031001");
        // Setting the flag before refresh() is what lets a finished backup show its count change;
        // after a restore or sync, currentOption blocks that.
        backupFlag = true;
        refresh();
    }

    /**
     * error
     * 
     * @param msg
     */
    private void dialogError(Message msg) {
        // cancel dialog
        mProgressDialog.dismiss();
        Bundle data = msg.getData();
        String message = data.getString("message");
        // A missing or empty message falls back to a fixed English text.
        if (TextUtils.isEmpty(message)) {
            message = "The operation is failed.";
        }
        // Unlike a success, an error neither sets backupFlag nor refreshes the backup line.
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * change
     * 
     * @param msg
     */
    private void dialogChange(Message msg) {
        // refresh dialog
        Bundle data = msg.getData();
        String title = data.getString("title");
        String message = data.getString("message");
        // The progress value arrives as a string and reaches the dialog only when it is non-empty,
        // like the title and message.
        String process = data.getString("process");
        if (!TextUtils.isEmpty(title)) {
            mProgressDialog.setDialogTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            mProgressDialog.setDialogMessage(message);
        }
        if (!TextUtils.isEmpty(process)) {
            mProgressDialog.setDialogProcess(process);
        }
    }

}
