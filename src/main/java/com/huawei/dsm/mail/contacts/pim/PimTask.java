/*
 * Backs up the device's contacts to a remote address-book service over HTTP, or restores them from
 * it, and reports progress in a dialog on the UI thread. runTask picks the flow from the task type
 * given to the constructor. Backup reads local contacts, packs them into JSON bodies of up to 80
 * contacts, deletes the server copy, creates a default contact list and posts each body. Restore
 * fetches everything, inserts each contact and deletes local raw contacts that were not inserted.
 * Both flows report through sendMessage, which queues Messages to a main-looper Handler that
 * drives the dialog.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.page.http.threadpool.TaskObject;
import com.huawei.dsm.mail.util.FusionCode;
import com.huawei.dsm.mail.util.FusionField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task for the app's thread pool; backup and restore make blocking network calls on whichever
 * thread calls runTask, while every dialog update is handed to the main thread.
 */
public class PimTask implements TaskObject {
    /**
     * Created by dialogShow and used by the success, change and error handlers, so a DIALOG_SHOW
     * message must be handled before any of those; runTask queues it first for that reason.
     */
    private ThirdPartyImLoginDialog mProgressDialog;
    private Activity mActivity;
    private Resources mResource;
    private TaskTypeOfPim mTaskType;
    /**
     * Checked in connetionProcess after a 200 or 201 reply; when true, the reply is turned into an
     * InterruptedException, which the flows report as a backup or restore failure.
     */
    private boolean isTimeOut = false;
    /**
     * Timer and task are injected through setters; startTimeoutTimer does nothing until a Timer
     * has been set.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * When false, sendMessage discards every message, so no dialog, error toast or success
     * broadcast is produced.
     */
    private boolean mNeedDialog;
    /**
     * Chosen at construction; runTask runs backup for TASK_BACKUP and restore for TASK_RECOVERY.
     */
    public static enum TaskTypeOfPim {
        TASK_BACKUP, TASK_RECOVERY
    }

    /**
     * Milliseconds; used both as the timeout-timer delay and as the HTTP connect timeout.
     */
    private static final int TIME_OUT = 5000;
    private static final String TAG = "PimTask";
    /**
     * Message codes that mPimHandler dispatches to dialogShow, dialogSuccess, dialogChange and
     * dialogError.
     */
    public static final int DIALOG_SHOW = 1;
    public static final int DIALOG_SUC = 2;
    public static final int DIALOG_CHANGE = 3;
    public static final int DIALOG_ERROR = 4;
    /**
     * Bundle keys for the dialog texts; the title and message keys are also used as extras in the
     * success broadcast.
     */
    public static final String DIALOG_TITLE = "title";
    public static final String DIALOG_MESSAGE = "message";
    public static final String DIALOG_PROCESS = "process";
    /**
     * Preference key for the contact-list ids from the create-list reply, stored joined with
     * semicolons.
     */
    public static final String CONTACTLIST_IDS = "list_ids";
    /**
     * Default passed to optString; an AddrBookVersion equal to it means the server sent no
     * version, and handlerResponse treats that as failure.
     */
    private static final String NO_VALUE = "-1";
    private static final String GROUP_VERSION = "group_version";
    private static final String CONTACT_VERSION = "contact_version";
    /**
     * Static, so the flag is shared by all instances; restore sets it on entry and clears it in
     * its finally block.
     */
    private static boolean mInRestore = false;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;
    /**
     * Batch size used by fusionJson when splitting contacts into request bodies.
     */
    private static final int DIGITAL_EIGHTY = 80;
    /**
     * Entries 0 and 1 are DELETE targets that wipe the server's contact lists and contacts, 2
     * creates a contact list, and 3 takes one batch of contacts.
     */
    private static final String[] URLS = {
        "/v1/contactlists/me/all?DelMode=0",
        "/v1/contacts/me/all?DelMode=0",
        "/v1/contactlists/me",
        "/v1/contacts/me"
    };
    /**
     * @param activity
     * @param taskType enum
     * @param needDialog whether progress dialogs are shown
     */
    public PimTask(Activity activity, TaskTypeOfPim taskType, boolean needDialog) {
        mActivity = activity;
        // Resources are cached here for the string lookups done by every progress and error
        // message.
        mResource = mActivity.getResources();
        mTaskType = taskType;
        mNeedDialog = needDialog;
    }
    
    /**
     * @param timerTask TimerTask
     */
    @Override
    public void setTimeoutTask(TimerTask timerTask) {
        // Kept for startTimeoutTimer and stopTimeoutTimer.
        mTimerTask = timerTask;
    }
    
    /**
     * @param timer    Timer
     */
    public void setTimer(Timer timer) {
        mTimer = timer;
    }

    @Override
    public void startTimeoutTimer() {
        if (mTimer != null) {
            // Runs the task once after TIME_OUT; Timer.schedule rejects a task that is already
            // scheduled or cancelled, so each start needs a fresh TimerTask.
            mTimer.schedule(mTimerTask, TIME_OUT);
        }
    }

    @Override
    public void stopTimeoutTimer() {
        if (mTimerTask != null) {
            // Cancelling the task only stops its pending run; the Timer itself is left alone.
            mTimerTask.cancel();
        }
    }
    
    @Override
    public void runTask() {
        if (mActivity == null) {
            Log.e("AicoMail", "PimTask activity is not instanceof MarketActivity");
        } else {
            // The show message is queued before the blocking work starts, so it is handled before
            // any change, success or error message the flow sends.
            if (TaskTypeOfPim.TASK_BACKUP == mTaskType) {
                sendMessage(DIALOG_SHOW, mResource.getString(R.string.pim_backup),
                        mResource.getString(R.string.pim_querying), 0);
                backup();
            } else if (TaskTypeOfPim.TASK_RECOVERY == mTaskType) {
                sendMessage(DIALOG_SHOW, mResource.getString(R.string.pim_restore),
                        mResource.getString(R.string.pim_connecting), 0);
                restore();
            }
        }
    }
    
    public static boolean isInRestore() {
        return mInRestore;
    }

    public static void setInRestore(boolean inOrNot) {
        mInRestore = inOrNot;
    }
    
    public void restore() {
        // Set before any network work; the finally block clears it on success and on every
        // exception.
        setInRestore(true);
        String url;
        String content = null;
        try {
            // Fixed address-book version and restore mode as query parameters; content stays null,
            // so connetionProcess writes no request body.
            url = FusionField.cabUrl + "/v1/contacts/me/get/all?"
            + "AddrBookVersion=" + "20100911-00040"
            +"&RstMode=" + "0";
            String getContactsJSON = connetionProcess(url, content, "POST");
            // The progress text changes only after the whole reply has been read, just before
            // decoding starts.
            sendMessage(DIALOG_CHANGE, null, mResource.getString(R.string.pim_parsering), 0);
            parserResponse(getContactsJSON);
        } catch (IOException e) {
            sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_network_error), 0);
            e.printStackTrace();
        } catch (InterruptedException e) {
            sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_restore_fail), 0);
            e.printStackTrace();
        } catch (Exception e) {
            sendMessage(DIALOG_ERROR, null, e.getMessage(), 0);
            e.printStackTrace();
        } finally {
            setInRestore(false);
        }
    }
    
    private void parserResponse(String response)
        throws Exception {
        // The reply is decoded into a response object and then into the list of contacts to
        // insert; a null list means decoding failed and leads to the exception below.
        RestoreResponseObj obj = AddressBookDecoder.json2Obj(response);
        ArrayList<PimContact> list = AddressBookDecoder.prepareInsert(obj);
        int current = 0;
        if (list != null) {
            int size = list.size();
            sendMessage(DIALOG_CHANGE, null, mResource.getString(R.string.pim_inserting), 0);
            InsertContact gc = new InsertContact(mActivity);
            for (PimContact contact : list) {
                // Progress is shown as a running count over the total; for example, the 3rd of 10
                // contacts shows "3/10".
                gc.insertDB(contact);
                sendMessage(DIALOG_CHANGE, mResource.getString(R.string.pim_restore), mResource.getString(R.string.pim_restore_progress),
                        String.valueOf(++current) + "/" + size, 0);
            }
            // remove local contacts that were not restored
            ArrayList<Long> listId =  ContactsUtils.getRawContactId(mActivity);
            // Subtracts the raw-contact ids recorded by the inserter from all raw-contact ids on
            // the device; removeAll matches by Long.equals, so what remains is only contacts this
            // restore did not create.
            listId.removeAll(gc.getRawContactsId());
            for (Long item : listId) {
                ContactsUtils.getWorker(mActivity).delContactById(item);
            }
            sendMessage(DIALOG_SUC, mResource.getString(R.string.pim_restore),
                    mResource.getString(R.string.pim_restore_suc), 0);
        } else {
            throw new Exception(mResource.getString(R.string.pim_error_parser));
        }    
    }
    
    /**
     * Returns true and reports an error for a null or empty id list, which tells backup to stop
     * before any network call.
     */
    private boolean noContacts(ArrayList<ContactsUtils.IdStar> list) {
        boolean bool = false;
        if (list == null || list.size() == 0) {
            Log.e("AicoMail", "PimTask.noContacts() :contacts size is 0");
            sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_error_size), 0);
            bool = true;
        }
        return bool;
    }
    
    /**
     * The size passed in is the number of batch bodies, not contacts; it is zero when the id list
     * gave no usable JSON, for example when getOneJson returned null for every contact.
     */
    private boolean noValidContacts(int size) {
        boolean bool = false;
        if (size == 0) {
            Log.e("AicoMail", "PimTaskvalid contacts size is 0");
            sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_error_valid), 0);
            bool = true;
        }
        return bool;
    }

    /**
     * The steps run in order: read contacts, build bodies, delete all server lists and contacts,
     * create the default list, then post each body. Any failed check returns early, and bodies
     * posted before a failure stay on the server.
     */
    public void backup() {
        try {
            String contactListUrls;
            String contactListJson;
            String responseListStr;      
            IContactWorker worker = ContactsUtils.getWorker(mActivity);
            ArrayList<ContactsUtils.IdStar> contactsIdList = worker.getContactIdList();
            if (noContacts(contactsIdList)) {
                return;
            }
            ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
            fusionJson(worker, contactsIdList, jsonList);
            if (noValidContacts(jsonList.size())) {
                return;
            }
            Log.i("AicoMail", "PimTask Connecting server...");
            sendMessage(DIALOG_CHANGE, null, mResource.getString(R.string.pim_connecting), 0);
            // An empty body means connetionProcess writes nothing for the two DELETE requests.
            contactListJson = ""; 
            connetionProcess(FusionField.cabUrl + URLS[0], contactListJson, "DELETE");
            connetionProcess(FusionField.cabUrl + URLS[1], contactListJson, "DELETE");
            // The create-list body can be null if JSON building fails; connetionProcess then sends
            // no body, because TextUtils.isEmpty treats null as empty.
            contactListJson = getCreateContactListStr("");
            contactListUrls = FusionField.cabUrl + URLS[2];
            responseListStr = connetionProcess(contactListUrls, contactListJson, "POST");
            // Saves the returned version under GROUP_VERSION and the returned list ids; a failure
            // here has already reported an error, so backup just returns.
            if (!handlerResponse(responseListStr, GROUP_VERSION)) {
                return;
            }
            Log.i("AicoMail", "PimTask Sending data...");
            sendMessage(DIALOG_CHANGE, null, mResource.getString(R.string.pim_sending), 0);
            for (JSONObject j : jsonList) {
                String url = FusionField.cabUrl + URLS[3];
                String response = connetionProcess(url, j.toString(), "POST");
                // Each batch reply must carry a version, which is saved under CONTACT_VERSION; the
                // first batch without one ends the backup.
                Boolean bo = handlerResponse(response, CONTACT_VERSION);
                if (!bo) {
                    return;
                }
            }
            Log.i("AicoMail", "PimTask Backup success...");
            sendMessage(DIALOG_SUC, mResource.getString(R.string.pim_backup),
                    mResource.getString(R.string.pim_backup_suc), 0);
        } catch (IOException e) {
            sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_network_error), 0);
            e.printStackTrace();
        } catch (InterruptedException e) {
            backupFail();
            e.printStackTrace();
        } catch (JSONException e) {
            backupFail();
            e.printStackTrace();
        } catch (Exception e) {
            sendMessage(DIALOG_ERROR, null, e.getMessage(), 0);
            e.printStackTrace();
        }
    }
    
    private void backupFail() {
        sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_backup_fail), 0);
    }
    
    /**
     * Splits the contacts into request bodies of at most 80 contacts each.
     * @param worker
     * @param contactsIdList
     * @param jsonList
     * @throws JSONException
     */
    private void fusionJson(IContactWorker worker, ArrayList<ContactsUtils.IdStar> contactsIdList,
            ArrayList<JSONObject> jsonList) throws JSONException {
        // less80 is the number of full 80-contact batches. With 170 contacts it is 2: bodies cover
        // 0-79 and 80-159, and on the last full batch the tail 160-169 becomes a third body. With
        // 160 contacts the tail loop is empty and no third body is added. With 50 contacts it is
        // 0, and the else branch puts all of them in one body.
        int contactListSize = contactsIdList.size();
        int less80 = contactListSize / DIGITAL_EIGHTY;
        if (less80 != 0) {
            for (int i = 0; i < less80; i++) {
                JSONArray jsonArray = new JSONArray();
                for (int j = i * DIGITAL_EIGHTY; j < (i + 1) * DIGITAL_EIGHTY; j++) {
                    ContactsUtils.IdStar entry = contactsIdList.get(j);
                    ContactsUtils.DetailContact contact = worker.getDetailsWithTypes(entry.id);
                    // The star flag from the id list is copied onto the detail object before it is
                    // serialized.
                    contact.isStar = entry.star;
                    JSONObject json = ContactJson.getOneJson(contact);
                    // Contacts whose JSON is null are skipped, so a body can hold fewer than 80
                    // entries.
                    if (json != null) {
                        jsonArray.put(json);
                    }
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonList2080 = new JSONObject();
                    // Every request body has the form {"ContactWithListIDs": [contact, ...]}.
                    jsonList2080.put("ContactWithListIDs", jsonArray);
                    jsonList.add(jsonList2080);
                }
                // The leftover contacts after the last full batch are handled only once, inside
                // the final iteration.
                if (i == less80 - 1) {
                    JSONArray jsonArray2 = new JSONArray();
                    for (int k = (i + 1) * DIGITAL_EIGHTY; k < contactListSize; k++) {
                        ContactsUtils.IdStar contactId = contactsIdList.get(k);
                        ContactsUtils.DetailContact contact = worker.getDetailsWithTypes(contactId.id);
                        contact.isStar = contactId.star;
                        JSONObject json = ContactJson.getOneJson(contact);
                        if (json != null) {
                            jsonArray2.put(json);
                        }
                    }
                    if (jsonArray2 != null && jsonArray2.length() > 0) {
                        JSONObject jsonList2080 = new JSONObject();
                        jsonList2080.put("ContactWithListIDs", jsonArray2);
                        jsonList.add(jsonList2080);
                    }
                }
            }
            
        } else {
            // With fewer than 80 contacts, everything goes into one body, and that body is added
            // only if at least one contact produced JSON.
            JSONArray jsonArray = new JSONArray();
            for (ContactsUtils.IdStar contactId : contactsIdList) {
                ContactsUtils.DetailContact contact = worker.getDetailsWithTypes(contactId.id);
                contact.isStar = contactId.star;
                JSONObject json = ContactJson.getOneJson(contact);
                if (json != null) {
                    jsonArray.put(json);
                }
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonList2080 = new JSONObject();
                jsonList2080.put("ContactWithListIDs", jsonArray);
                jsonList.add(jsonList2080);
            }
        }
            
    }
    
    private boolean handlerResponse(String response, String versionName) throws JSONException {
        Log.e("AicoMail", "PimTask handlerResponse Response:" + response);
        // An empty or null reply counts as a parse failure and is reported to the user.
        if (TextUtils.isEmpty(response)) {
            sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_error_parser), 0);
            return false;
        } else {
            JSONObject object = new JSONObject(response);
            // A missing AddrBookVersion means the request failed; the server's resultDesc is read
            // from Result only to be logged.
            String version = object.optString("AddrBookVersion", NO_VALUE);
            if (NO_VALUE.equals(version)) {
                JSONObject resultObj = object.optJSONObject("Result");
                String error = resultObj.optString("resultDesc", NO_VALUE);
                sendMessage(DIALOG_ERROR, null, mResource.getString(R.string.pim_error_parser), 0);
                Log.e("PimTask", "error:" + error);
                return false;
            }
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("pim",
                    Context.MODE_PRIVATE).edit();
            // The version is saved in the "pim" preferences under the key the caller passes in, so
            // the group and contact versions are kept separately.
            editor.putString(versionName, version);
            editor.commit();
            if (!versionName.equals(CONTACT_VERSION)) {
                JSONArray arrays = object.optJSONArray("ContactListIDs");
                StringBuilder sbBuilder = new StringBuilder();
                // Reads ids until isNull is true, which happens at the first null entry or at the
                // first index past the end; for example, ["a","b"] is stored as "a;b;".
                for (int i = 0; !arrays.isNull(i); i++) {
                    String item = arrays.optString(i);
                    sbBuilder.append(item + ";");
                }
                String listids = sbBuilder.toString();
                // An empty id list does not overwrite the previously stored ids.
                if (!TextUtils.isEmpty(listids)) {
                    editor.putString(CONTACTLIST_IDS, listids);
                    editor.commit();
                }
            } else {
                Log.i("AicoMail", "PimTask Backup success once!");
            }
        }
        return true;
    }

    private void dialogShow(Message msg) {
        // A new dialog is created for each show message; its close button is hidden, and the title
        // and message are applied only when non-empty.
        mProgressDialog = new ThirdPartyImLoginDialog(mActivity);
        mProgressDialog.show();
        View closeButton = mProgressDialog.findViewById(R.id.im_login_dialog_close);
        closeButton.setVisibility(View.GONE);
        Bundle bundle = msg.getData();
        String titleStr = bundle.getString(PimTask.DIALOG_TITLE);
        String messageStr = bundle.getString(PimTask.DIALOG_MESSAGE);
        if (!TextUtils.isEmpty(titleStr)) {
            mProgressDialog.setDialogTitle(titleStr);
        }
        if (!TextUtils.isEmpty(messageStr)) {
            mProgressDialog.setDialogMessage(messageStr);
        }
    }
    
    private void dialogSuccess(Message msg) {
        // Dismisses the dialog and hands the success title and message to receivers of the
        // restore-notify broadcast instead of showing them here.
        mProgressDialog.dismiss();
        Bundle bundle = msg.getData();
        String titleStr = bundle.getString(PimTask.DIALOG_TITLE);
        String messageStr = bundle.getString(PimTask.DIALOG_MESSAGE);
        Intent service = new Intent();
        service.setAction("com.huawei.android.dsmmail.notifiy.restore");
        service.putExtra(PimTask.DIALOG_TITLE, titleStr);
        service.putExtra(PimTask.DIALOG_MESSAGE, messageStr);
        mActivity.sendBroadcast(service);
    }
    
    /**
     * Only non-empty fields are updated, so a change message with a null title keeps the current
     * title and adds the progress text when one is present.
     */
    private void dialogChange(Message msg) {
        Bundle bundle = msg.getData();
        String titleStr = bundle.getString(PimTask.DIALOG_TITLE);
        String messageStr = bundle.getString(PimTask.DIALOG_MESSAGE);
        String processStr = bundle.getString(PimTask.DIALOG_PROCESS);
        if (!TextUtils.isEmpty(titleStr)) {
            mProgressDialog.setDialogTitle(titleStr);
        }
        if (!TextUtils.isEmpty(messageStr)) {
            mProgressDialog.setDialogMessage(messageStr);
        }
        if (!TextUtils.isEmpty(processStr)) {
            mProgressDialog.setDialogProcess(processStr);
        }
    }
    
    private void dialogError(Message msg) {
        // After dismissing the dialog, the message is shown as a long toast, with a fixed fallback
        // when it is empty, such as an exception with no message.
        mProgressDialog.dismiss();
        Bundle bundle = msg.getData();
        String messageStr = bundle.getString(PimTask.DIALOG_MESSAGE);
        if (TextUtils.isEmpty(messageStr)) {
            messageStr = "The operation is failed.";
        }
        Toast.makeText(mActivity, messageStr, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Bound to the main Looper, so dialog and toast work runs on the UI thread whichever thread
     * runs the task; unknown codes are ignored.
     */
    private Handler mPimHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DIALOG_SHOW:
                dialogShow(msg);
                break;
            case DIALOG_SUC:
                dialogSuccess(msg);
                break;
            case DIALOG_CHANGE:
                dialogChange(msg);
                break;
            case DIALOG_ERROR:
                dialogError(msg);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Packs title and message into the Bundle; a null title or message is ignored by the handlers.
     * A delay of 0 queues the message at once, and every call in this class passes 0.
     */
    private void sendMessage(int what, String titleStr, String messageStr, int delayTime) {
        Message mes = new Message();
        mes.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(PimTask.DIALOG_TITLE, titleStr);
        bundle.putString(PimTask.DIALOG_MESSAGE, messageStr);
        mes.setData(bundle);
        
        if (mNeedDialog) {
            if (delayTime == 0) {
                mPimHandler.sendMessage(mes);
            } else {
                mPimHandler.sendMessageDelayed(mes, delayTime);
            }
        }
    }
    
    /**
     * Same as the four-argument form, plus the progress string that dialogChange shows; restore
     * uses it for the running "n/total" count.
     */
    private void sendMessage(int what, String titleStr, String messageStr, String processStr,
            int delayTime) {
        Message mes = new Message();
        mes.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(PimTask.DIALOG_TITLE, titleStr);
        bundle.putString(PimTask.DIALOG_MESSAGE, messageStr);
        bundle.putString(PimTask.DIALOG_PROCESS, processStr);
        mes.setData(bundle);
        if (mNeedDialog) {
            if (delayTime == 0) {
                mPimHandler.sendMessage(mes);
            } else {
                mPimHandler.sendMessageDelayed(mes, delayTime);
            }
        }
    }
    
    /**
     * Builds {"ContactListWithContactIDs":[{"ContactList":{"Name":"default","Note":""}}]} and
     * returns null if any JSON call throws.
     */
    private String getCreateContactListStr(String returnBackupServerId) {
        try {
            JSONObject jobjContactGroup = new JSONObject();
            jobjContactGroup.put("Name", "default");
            jobjContactGroup.put("Note", "");
            JSONObject jobjContactList = new JSONObject();
            jobjContactList.put("ContactList", jobjContactGroup);
            JSONArray jarrayContactId = new JSONArray();
            jarrayContactId.put(returnBackupServerId);
            JSONArray jarrayContactList = new JSONArray();
            jarrayContactList.put(jobjContactList);
            JSONObject jobjContactListWithContactIDs = new JSONObject();
            jobjContactListWithContactIDs.put("ContactListWithContactIDs",
                    jarrayContactList);
            Log.e("AicoMail", "PimTaskgetCreateContactListStr(): "
                    + jobjContactListWithContactIDs.toString());
            return jobjContactListWithContactIDs.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String connetionProcess(String url, String content, String requestMethod) 
        throws IOException, InterruptedException {
        StringBuffer buffer = new StringBuffer();
        HttpURLConnection con = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL realUrl = new URL(url);
            Log.i("AicoMail", "PimTask Connetion url: " + url);
            // When a proxy is needed, the HTTP proxy host and port come from FusionCode; the port
            // string is parsed with Integer.parseInt.
            if (FusionCode.isNeedProxy) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        FusionCode.hostUrl, Integer.parseInt(FusionCode.hostPort)));
                con = (HttpURLConnection) realUrl.openConnection(proxy);
            } else {
                con = (HttpURLConnection) realUrl.openConnection();
            }
            con.setConnectTimeout(TIME_OUT);
            con.setUseCaches(false);
            con.setRequestMethod(requestMethod);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type",
            " application/json; charset=UTF-8");
            // The Authorization header is the stored "dsmid" value repeated on both sides of a
            // colon; it is just ":" when nothing is stored.
            SharedPreferences preferences = mActivity.getSharedPreferences(
                    "pref_login", Context.MODE_PRIVATE);
            String tenantId = preferences.getString("dsmid", "");
            con.setRequestProperty("Authorization", tenantId + ":" + tenantId);
            // A body is written only for non-empty content, so the DELETE calls and the restore
            // POST send headers only.
            if (!TextUtils.isEmpty(content)) {
                outputStream = con.getOutputStream();
                byte[] btJson = content.getBytes("utf-8");
                outputStream.write(btJson);
                outputStream.flush();
            }
            // Only 200 and 201 are accepted; any other status becomes an IOException carrying the
            // code, and callers report it as a network error.
            int stateValue = con.getResponseCode();
            switch (stateValue) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                if (isTimeOut) {
                    throw new InterruptedException("Connection  time out.");
                }
                inputStream = con.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                String tempStr = "";
                // Lines are joined without separators, which is harmless for the JSON these
                // callers parse.
                while ((tempStr = bufferedReader.readLine()) != null) {
                    buffer.append(tempStr);
                }
                break;
            default:
                throw new IOException("Connection response status not OK:" + stateValue);
            }
        } finally {
            // Runs on both success and failure, so streams and the connection are released before
            // the result is returned or the exception propagates.
            clearNet(inputStream, outputStream, con);
        }
        String result = buffer.toString();
        return result;
    }
    
    /**
     * @param inputStream inputstream
     * @param outputStream outputstream
     * @param con HttpURLConnection
     */
    private void clearNet(InputStream inputStream, OutputStream outputStream,
            HttpURLConnection con) {
        // Exceptions while closing are printed and swallowed, so cleanup does not replace an
        // exception already propagating from connetionProcess.
        try {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }
    }

	/**
	 * The thread pool's response-status callback has an empty body here; results are handled
	 * inside backup and restore instead.
	 */
	@Override
	public void onTaskResponse(int httpResponseStatus) {
	}

	/**
	 * The cancel callback has an empty body, so a cancel does not stop a running backup or
	 * restore.
	 */
	@Override
	public void onCancelTask() {
	}
}
