/*
 * Runs one SyncML session on a background task for a backup, restore or two-way sync chosen by the
 * alert code, and reports progress to a caller Handler. onRunning drives the frames in order:
 * initSync builds the writer and HTTP helper, initRequest sends the init frame, then local items
 * are sent, server changes are requested, and a map frame closes the session. Each step reports
 * its own outcome and returns false to stop the chain. mServerURL carries the response URI read
 * from the writer between steps, and switchTitle picks the dialog text for each alert code.
 */
package com.huawei.dsm.mail.contacts.pim.syncml;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.contacts.pim.PimTask;
import com.huawei.dsm.mail.contacts.pim.syncml.protocol.SyncML;
import com.huawei.dsm.mail.page.http.task.AbstractTaskObject;
import com.huawei.dsm.mail.util.FusionCode;

public class SyncTask extends AbstractTaskObject {
    private static final String TAG = "SyncTask";
    /**
     * Only the init frame is sent here; later frames go to the response URI stored in mServerURL.
     */
    public static final String URL = "http://203.0.113.10:80/sync";

    /**
     * These three constants index into the array built by switchTitle.
     */
    private static final int TITLE = 0;
    private static final int SUCCESS_MESSENGER = 1;
    private static final int FAIL_MESSENGER = 2;

    private Context mContext;
    private SyncMLHttpHelper mHttpHelper;
    /**
     * Set from the writer's response URI after the init reply is parsed, and read again before the
     * query and map frames.
     */
    private String mServerURL;
    private SyncMLWriter mSyncMLWriter;
    private Handler mHandler = null;
    private int mAlertCode;
    /**
     * When false, sendMessage posts nothing, so the caller gets no progress or result messages
     * through it.
     */
    private boolean mNeedDialog;

    public SyncTask(Context aContext, int aAlertCode, boolean aNeedDialog,
            Handler aCaller) {
        mContext = aContext;
        mAlertCode = aAlertCode;
        mNeedDialog = aNeedDialog;
        mHandler = aCaller;
    }

    @Override
    protected void onCanceled() {
    }

    @Override
    protected void onRunning() {
        // Both flags are reset in the finally block, so they are cleared on success, on early
        // return and on exception alike.
        FusionCode.pimWork = true;
        // Codes 205 and 200 mark a restore in progress; a 203 backup does not.
        if (205 == mAlertCode
                || 200 == mAlertCode) {
            PimTask.setInRestore(true);
        }

        sendMessage(PimTask.DIALOG_SHOW,
                mContext.getString(R.string.pim_connecting), 0);

        try {
            // Must run first, because every later step uses the writer and helper it creates.
            initSync();

            // sending init data frame
            if (!initRequest()) {
                return;
            }

            // change diaglog message
            changeDialogMessage();
            // Called only after initRequest has parsed the init reply.
            mSyncMLWriter.chekAlertCode();

            // For code 203 this returns false after reporting success, so a backup ends here
            // without querying the server or sending a map frame.
            if (!sendLocalContacts()) { // backup data frame
                return;
            }
            // requery server data frame
            if (!queryServiceContacts()) {
                return;
            }
            // map data frame
            if (!sendMapMessage()) {
                return;
            }

            // Reached only when all four frames succeed; sendMessage replaces the passed text with
            // the success string for this alert code.
            mSyncMLWriter.endSync();
            sendMessage(PimTask.DIALOG_SUC,
                    mContext.getString(R.string.friend_syncml_success), 0);
        } catch (Exception e) {
            // Any exception thrown by a step ends the session with a single error message.
            e.printStackTrace();
            sendMessage(PimTask.DIALOG_ERROR,
                    mContext.getString(R.string.friend_syncml_fail), 0);
            Log.d("AicoMail",
                    "SyncTask.onRunning() exception:" + e.toString());
        } finally {
            PimTask.setInRestore(false);
            FusionCode.pimWork = false;
        }
    }

    private void initSync() {
        // Fresh writer and helper instances are made on each run, so nothing carries over from an
        // earlier session.
        mSyncMLWriter = new SyncMLWriter();
        mSyncMLWriter.setAlerCode(mAlertCode);
        mHttpHelper = new SyncMLHttpHelper();
        mSyncMLWriter.beginSync();
    }

    private boolean initRequest() {
        // sending init data frame
        if (203 == mAlertCode
                && mSyncMLWriter.getClientItemsNumber() == 0) {
            Message message = new Message();
            message.what = PimTask.DIALOG_ERROR;
            Bundle bundle = new Bundle();
            String fail = mContext.getString(R.string.pim_backup_fail_empty);
            bundle.putString("message", fail);
            message.setData(bundle);
            if (mHandler != null) {
                mHandler.sendMessage(message);
            }
            return false;
        } else {
            // "init" makes the writer build the opening frame; the reply must be a SyncML object
            // that parseRes accepts, otherwise the step fails.
            String initData = mSyncMLWriter.createSyncData("init");
            Log.d(TAG, "SyncTask.initRequest() init: " + initData);
            mHttpHelper.setData(initData);
            String url = URL;
            Log.d(TAG, "SyncTask.initRequest() URL: " + url);
            Object res = mHttpHelper.sendHttpRequest(url);
            // A null reply, or a reply of any other type, counts as a failed request.
            if ((res != null) && (res instanceof SyncML)) {
                if (!mSyncMLWriter.parseRes((SyncML) res, mHandler)) {
                    Log.d("AicoMail", "SyncTask.initRequest() init failed 1");
                    if (mHandler != null) {
                        sendMessage(PimTask.DIALOG_ERROR, mContext
                                .getString(R.string.friend_syncml_fail),
                                0);
                    }
                    return false;
                }
                return true;
            } else {
                Log.d("AicoMail", "SyncTask.initRequest() init failed 2");
                sendMessage(PimTask.DIALOG_ERROR,
                        mContext.getString(R.string.friend_syncml_fail), 0);
                return false;
            }
        }
    }

    private boolean sendLocalContacts() {
        // Counts the frames sent; the count is used only in the log after the loop.
        int count = 0;
        // backup local contacts data
        do {
            count++;
            String syncData = mSyncMLWriter.createSyncData("sync");
            mHttpHelper.setData(syncData);
            Log.d(TAG, "SyncTask.sendLocalContacts(): send sync messenger");
            Object res = mHttpHelper.sendHttpRequest(mServerURL);
            if ((res != null) && (res instanceof SyncML)) {
                Log.d(TAG, "SyncTask.sendLocalContacts(): sync ok");
                if (!mSyncMLWriter.parseRes((SyncML) res, null)) {
                    Log.d("AicoMail",
                            "SyncTask.sendLocalContacts(): sync failed 1");
                    sendMessage(PimTask.DIALOG_ERROR,
                            mContext.getString(R.string.friend_syncml_fail), 0);
                    return false;
                }
            } else {
                Log.e("AicoMail",
                        "SyncTask.sendLocalContacts(): sync failed 2");
                sendMessage(PimTask.DIALOG_ERROR,
                        mContext.getString(R.string.friend_syncml_fail), 0);
                return false;
            }
        } while (!mSyncMLWriter.isFinal());

        Log.d(TAG, "SyncTask.sendLocalContacts() local send: " + count);

        // A backup only uploads, so the session is closed here; returning false stops onRunning
        // without treating the result as an error.
        if (203 == mAlertCode) {
            mSyncMLWriter.endSync();
            sendMessage(PimTask.DIALOG_SUC,
                    mContext.getString(R.string.friend_syncml_success), 0);
            return false;
        }
        return true;
    }

    private boolean queryServiceContacts() {
        SyncML res;
        // The first frame asks for server data with "request"; every frame after the first reply
        // is built with "map".
        String resAlertCode = "request"; // get or map
        do {
            String data = mSyncMLWriter.createSyncData(resAlertCode);
            mHttpHelper.setData(data);
            // The URI is read from the writer again on every pass, after the previous reply has
            // been parsed.
            mServerURL = mSyncMLWriter.getStrRespURI();
            Object session = mHttpHelper.sendHttpRequest(mServerURL);
            if ((session != null) && (session instanceof SyncML)) {
                SyncML resSync = (SyncML) session;
                mSyncMLWriter.parseRes(resSync, mHandler);
                res = resSync;
                Log.d(TAG, "SyncTask.queryServiceContacts() final: "
                        + res.isFinal());
                Log.d(TAG,
                        "SyncTask.queryServiceContacts() numberOfChanges: "
                                + res.getSync().getNumberOfChanges());
                resAlertCode = "map";
            } else {
                sendMessage(PimTask.DIALOG_ERROR,
                        mContext.getString(R.string.friend_syncml_fail), 0);
                Log.d("AicoMail",
                        "SyncTask.queryServiceContacts() get server sync failed");
                return false;
            }
        } while (!res.isFinal());
        return true;
    }

    private boolean sendMapMessage() {
        // Sends one map frame to the current response URI; any SyncML reply counts as success.
        mServerURL = mSyncMLWriter.getStrRespURI();
        String data = mSyncMLWriter.createSyncData("map");
        mHttpHelper.setData(data);
        Object res = mHttpHelper.sendHttpRequest(mServerURL);
        if ((res != null) && (res instanceof SyncML)) {
            SyncML syncML = (SyncML) res;
            mSyncMLWriter.parseRes((SyncML) res, mHandler);
            Log.d(TAG, "SyncTask.sendMapMessage() final:" + syncML.isFinal());
        } else {
            sendMessage(PimTask.DIALOG_ERROR,
                    mContext.getString(R.string.friend_syncml_fail), 0);
            Log.d("AicoMail", "SyncTask.sendMapMessage() failed");
            return false;
        }
        return true;
    }

    private void changeDialogMessage() {
        // Picks the progress text: querying for 203, parsing for 205, and sending for any other
        // code.
        switch (mAlertCode) {
        case 203:
            sendMessage(PimTask.DIALOG_CHANGE, mContext.getString(R.string.pim_querying), 0);
            break;
        case 205:
            sendMessage(PimTask.DIALOG_CHANGE, mContext.getString(R.string.pim_parsering), 0);
            break;
        default:
            sendMessage(PimTask.DIALOG_CHANGE, mContext.getString(R.string.pim_sending), 0);
            break;
        }
        // Stores the URI from the parsed init reply; sendLocalContacts sends every frame to it.
        mServerURL = mSyncMLWriter.getStrRespURI();
        // For a backup, the querying text is shown and then at once replaced with the sending
        // text.
        if (203 == mAlertCode) {
            sendMessage(PimTask.DIALOG_CHANGE, mContext.getString(R.string.pim_sending),
                    0);
        }
    }

    /**
     * send message to process the dialog
     *
     * @param aState
     *            the message state what
     * @param message
     *            the content notice to user
     * @param aDelayMillis
     *            delay before the message is delivered, 0 for none
     */
    private void sendMessage(int aState, String message, int aDelayMillis) {
        if (mNeedDialog) {
            Message mes = new Message();
            mes.what = aState;
            Bundle bundle = new Bundle();
            bundle.putString("title", switchTitle()[TITLE]);
            // For success and error states, the passed text is replaced by the string for the
            // current alert code. For example, an error during a 205 restore always shows the
            // restore-fail text, whatever the caller passed.
            if (PimTask.DIALOG_SUC == aState) {
                message = switchTitle()[SUCCESS_MESSENGER];
            } else if (PimTask.DIALOG_ERROR == aState) {
                message = switchTitle()[FAIL_MESSENGER];
            }
            bundle.putString("message", message);
            mes.setData(bundle);
            if (mHandler != null) {
                // A zero delay posts the message at once; every call in this class passes zero.
                if (aDelayMillis == 0) {
                    mHandler.sendMessage(mes);
                } else {
                    mHandler.sendMessageDelayed(mes, aDelayMillis);
                }
            }
        }
    }

    /**
     * Builds the title, success and failure strings for 203 backup, 205 restore and 200 sync. Any
     * other code only logs and returns the array with all three entries null, and those nulls then
     * go into the Bundle.
     */
    private String[] switchTitle() {
        String[] strings = new String[3];
        switch (mAlertCode) {
        case 203:
            strings[TITLE] = mContext.getString(R.string.pim_backup);
            strings[SUCCESS_MESSENGER] = mContext
                    .getString(R.string.pim_backup_suc);
            strings[FAIL_MESSENGER] = mContext
                    .getString(R.string.pim_backup_fail);
            break;
        case 205:
            strings[TITLE] = mContext.getString(R.string.pim_restore);
            strings[SUCCESS_MESSENGER] = mContext
                    .getString(R.string.pim_restore_suc);
            strings[FAIL_MESSENGER] = mContext
                    .getString(R.string.pim_restore_fail);
            break;
        case 200:
            strings[TITLE] = mContext.getString(R.string.friend_syncml);
            strings[SUCCESS_MESSENGER] = mContext
                    .getString(R.string.friend_syncml_success);
            strings[FAIL_MESSENGER] = mContext
                    .getString(R.string.friend_syncml_fail);
            break;
        default:
            Log.e("AicoMail", "SyncTask.switchTitle() error alert code:"
                    + mAlertCode);
            break;
        }
        return strings;
    }
}
