/*
 * Runs a home-screen widget that shows one cached mail at a time and handles its buttons, which
 * send broadcasts back to this same receiver. A search starts from onUpdate or an
 * ACTION_SEARCH_MESSAGES broadcast, and searchMessages runs an integrated local search through
 * MessagingController. mListener collects each batch into searchingList. When the search ends, it
 * sorts the batch newest first, moves it into the static mMessageList and broadcasts
 * ACTION_UPDATE_MESSAGES. onReceive then clears mNeedRefresh, resets mPosition to 0, picks
 * mCurrentMessage and redraws. Static fields keep the cache, position and search flags shared
 * across receiver instances. When the app password lock is on, the message operations are skipped
 * and the widget shows a lock prompt instead.
 */
package com.huawei.dsm.mail.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.AccountStats;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.SearchAccount;
import com.huawei.dsm.mail.activity.ActivityListener;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.activity.MessageList;
import com.huawei.dsm.mail.activity.MessageReference;
import com.huawei.dsm.mail.activity.MessageView;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.helper.DateFormatter;
import com.huawei.dsm.mail.mail.Address;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.password.PasswordVerifyActivity;
import com.huawei.dsm.mail.util.FusionField;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AicoAppWidget extends AppWidgetProvider {

    /**
     * These actions are sent by the widget to itself, either through the PendingIntents bound in
     * initView or through the broadcasts in this class; onReceive and messageOperation branch on
     * them.
     */
    private static final String ACTION_REFRESH_WIDGET = "com.huawei.dsm.mail.widget.refresh_widget";

    private static final String ACTION_VIEW_INBOX = "com.huawei.dsm.mail.widget.message_list";

    private static final String ACTION_VIEW_MESSAGE = "com.huawei.dsm.mail.widget.view_message";

    /**
     * initView binds this to the widget_message_last button; moveMessageTo moves mPosition one
     * step toward index 0, which is a newer message.
     */
    private static final String ACTION_NEXT_MESSAGE = "com.huawei.dsm.mail.widget.next_message";

    /**
     * initView binds this to the widget_message_next button; moveMessageTo moves mPosition one
     * step toward the end of the list, which is an older message.
     */
    private static final String ACTION_LAST_MESSAGE = "com.huawei.dsm.mail.widget.last_message";

    private static final String ACTION_REPLY_MESSAGE = "com.huawei.dsm.mail.widget.reply_message";

    private static final String ACTION_DELETE_MESSAGE = "com.huawei.dsm.mail.widget.delete_message";

    private static final String ACTION_NEW_MESSAGE = "com.huawei.dsm.mail.widget.new_message";

    private static final String ACTION_UPDATE_MESSAGES = "com.huawei.dsm.mail.widget.update_messages";

    private static final String ACTION_SEARCH_MESSAGES = "com.huawei.dsm.mail.widget.search_messages";

    public static final String ACTION_INPUT_PASSWORD = "com.huawei.dsm.mail.widget.input_password";

    /**
     * Holds the result of the last completed search, sorted by sent date with the newest first;
     * mPosition indexes into it.
     */
    private static List<Message> mMessageList = new ArrayList<Message>();

    /**
     * Set only by updateCurrentMessage, and cleared by resetView and onDisabled; it is null when
     * the list is empty or mPosition is out of range.
     */
    private static LocalStore.LocalMessage mCurrentMessage;

    /**
     * Counts search requests that came in while a search was running or no default account
     * existed. If it is nonzero, the next ACTION_UPDATE_MESSAGES starts another search instead of
     * showing the results.
     */
    private static int waitingSearch = 0;

    /**
     * Index of the message being shown; 0 is the newest, and it is reset to 0 after each completed
     * search.
     */
    private static int mPosition = 0;

    /**
     * True from the start of a search in searchMessages until ACTION_UPDATE_MESSAGES or onUpdate
     * clears it; while it is set, further search requests are only counted.
     */
    private static boolean mNeedRefresh = false;

    /**
     * Created lazily by initView or resetView, and owned by this receiver instance.
     */
    private RemoteViews remoteViews;

    /**
     * Collects batches for the running search; mListener skips messages already present, judged by
     * equals.
     */
    private List<Message> searchingList = new ArrayList<Message>();

    /**
     * Set as the action of the inbox intent, with the MessageView intent carried in its "intent"
     * extra.
     */
    public static final String ACTION_MESSAGEVIEW = "com.huawei.dsm.mail.activity.messageview";

    /**
     * Set as the action of the inbox intent for composing; for a reply, the reply intent rides in
     * its "intent" extra.
     */
    public static final String ACTION_MESSAGECOMPOSE = "com.huawei.dsm.mail.activity.messagecompose";

    /**
     * Lets other code ask for a new search; onReceive acts on it only while at least one widget of
     * this provider is placed.
     */
    public static void researchMessage() {
        Intent intent = new Intent(ACTION_SEARCH_MESSAGES);
        DSMMail.app.sendBroadcast(intent);
    }

    /**
     * onReceive has no branch for this action, so it only rebinds the buttons and redraws the
     * current cached message.
     */
    public static void refreshWidget() {
        Intent intent = new Intent(ACTION_REFRESH_WIDGET);
        DSMMail.app.sendBroadcast(intent);
    }

    //最后一个widget被移除时清空缓存的邮件
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        searchingList.clear();
        mMessageList.clear();
        mCurrentMessage = null;
        // mNeedRefresh and mPosition are not touched here.
        waitingSearch = 0;
    }
    
    /**
     * Returns true when onReceive should stop after the base class has handled the intent. That
     * happens for the four system widget lifecycle actions, and for a search request while no
     * widget is placed. For every other action, widgetExist stays true and the result is false.
     */
    private boolean needToReturn(Context context,String action){
        boolean needReturn = false;
        boolean widgetExist = true;
        //只有存在widget,才查找邮件
        if(ACTION_SEARCH_MESSAGES.equals(action)){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);  
            ComponentName componentName = new ComponentName(context, AicoAppWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // For example, if getAppWidgetIds returns an empty array, widgetExist becomes false
            // and the search request is dropped.
            if(appWidgetIds.length > 0){
                widgetExist = true;
            }else{
                widgetExist = false;
            }
        }
    
        if(!widgetExist || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)){
            needReturn = true;
        }
        return needReturn;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive dispatches the system widget actions to onUpdate, onDisabled
        // and the other callbacks; needToReturn keeps them out of the custom handling below.
        super.onReceive(context, intent);
        String action = intent.getAction();        
        if(needToReturn(context, action)){
            return;
        }
        
        Preferences prefs = Preferences.getPreferences(DSMMail.app);
        Account account = prefs.getDefaultAccount();
        // With no default account, the widget is blanked or shows the lock state, and no search or
        // button action runs.
        if (account == null) {
            resetView(context);
            return;
        }
        // Rebinds every button and pushes the views first, because remoteViews belongs to this
        // instance and may have just been created.
        initView(context);
  
        if (ACTION_SEARCH_MESSAGES.equals(action)) {
            // After starting the search, control still reaches messageOperation, where this action
            // is a no-op, and the widget is redrawn from the old cache.
            searchMessages();
        } else if (ACTION_UPDATE_MESSAGES.equals(action)) {
            // The search has finished, so the in-flight flag is cleared. If requests queued up
            // meanwhile, one more search starts and drawing waits for its results. For example,
            // two researchMessage calls during a search give waitingSearch 2, which leads to one
            // new search that resets the count to 0.
            setNeedRefresh(false);
            if (waitingSearch > 0) {
                searchMessages();
                return;
            }
            // New results always start at the newest message.
            mPosition = 0;
        } else if(ACTION_INPUT_PASSWORD.equals(action)){
            Intent inputIntent = new Intent(context, PasswordVerifyActivity.class);
            // A receiver context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            inputIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputIntent.setAction(ACTION_INPUT_PASSWORD);
            context.startActivity(inputIntent);
        }
        
        /* 只有未设置密码时才能进行下面的邮箱操作 */
        messageOperation(context, account, action);
        // Every action ends here: the message at mPosition is picked again and the widget redrawn.
        // An out-of-range position gives null, so showMessage falls back to resetView.
        updateCurrentMessage();
        showMessage(context, mCurrentMessage);
    }
    
    /**
     * Dispatches a button action unless both a password is set and the app lock is on. Any action
     * without its own branch goes to moveMessageTo, which ignores everything except the two
     * navigation actions.
     */
    private void messageOperation(Context context,Account account,String action){
        if (DSMMail.isSettingPassword() && DSMMail.isLockApplication()) {
            return;
        }
        //进入收件箱列表
        if(ACTION_VIEW_INBOX.equals(action)){
            Intent intent = openInbox(context);
            context.startActivity(intent);
        }
        //写新邮件
        else if(ACTION_NEW_MESSAGE.equals(action)){
            composeNewMessage(context, account);
        }
        //回复邮件
        else if(ACTION_REPLY_MESSAGE.equals(action)){
            replyMessage(context);
        }
        //查看当前邮件
        else if(ACTION_VIEW_MESSAGE.equals(action)){
            viewCurrentMessage(context);
        }
        //删除邮件
        else if(ACTION_DELETE_MESSAGE.equals(action)){
            deleteMessage(context);
        }
        //查看下一封和上一封邮件
        else{
            moveMessageTo(context, action);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The flag is cleared before searching, so a system update always starts a fresh search
        // even if one is marked as running. onReceive returns right after super for this action,
        // so drawing waits for ACTION_UPDATE_MESSAGES.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        setNeedRefresh(false);
        searchMessages();
    }

    /**
     * Builds the views if needed and binds each button to its broadcast action. Note that the last
     * and next buttons map to ACTION_NEXT_MESSAGE and ACTION_LAST_MESSAGE, crosswise.
     */
    private void initView(Context context) {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        }
        setRemoteViewClick(context, R.id.widget_message_last, ACTION_NEXT_MESSAGE);
        setRemoteViewClick(context, R.id.widget_message_next, ACTION_LAST_MESSAGE);
        setRemoteViewClick(context, R.id.widget_message_content, ACTION_VIEW_MESSAGE);
        setRemoteViewClick(context, R.id.widget_message_folder, ACTION_VIEW_INBOX);
        setRemoteViewClick(context, R.id.widget_message_newmail, ACTION_NEW_MESSAGE);
        setRemoteViewClick(context, R.id.widget_message_reply, ACTION_REPLY_MESSAGE);
        setRemoteViewClick(context, R.id.widget_message_delete, ACTION_DELETE_MESSAGE);
        setRemoteViewClick(context, R.id.widget_password_lock, ACTION_INPUT_PASSWORD);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);  
        ComponentName componentName = new ComponentName(context, AicoAppWidget.class);
        // Updating by ComponentName applies the views to every placed instance of this provider.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }
    
    /**
     * Starts one integrated local search unless none can start now. When there is no default
     * account or a search is still marked as running, the request is only counted in
     * waitingSearch. Otherwise the flag is set, the counter and buffer are reset, and results
     * arrive asynchronously at mListener.
     */
    private void searchMessages() {
        Preferences prefs = Preferences.getPreferences(DSMMail.app);
        Account account = prefs.getDefaultAccount();
        if(account == null || isNeedRefresh()){
            waitingSearch++;
            return;
        }else{
            setNeedRefresh(true);
        }
        waitingSearch = 0;
        searchingList.clear();
        // The SearchAccount is built with its integrate argument true; its query and integrate
        // flag select which local messages the controller returns.
        SearchAccount integratedAccount = new SearchAccount(DSMMail.app, true, null, null);
        MessagingController.getInstance(DSMMail.app).searchLocalMessages(
                null, null, null,
                integratedAccount.getQuery(), null, integratedAccount.isIntegrate(),
                null, null, mListener);
    }

    private void setRemoteViewClick(Context context, int theId, String action) {
        Intent intent = new Intent(action);
        // Every button uses request code 0, but the intents differ by action, so each button keeps
        // its own PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier one with the same
        // action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(theId, pendingIntent);
    }

    /**
     * Clears the cache, the current message and all text fields, then draws the lock or unlock
     * state and pushes the views; mPosition is kept.
     */
    private void resetView(Context context) {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        }
        mCurrentMessage = null;
        mMessageList.clear();
        remoteViews.setTextViewText(R.id.widget_message_from, "");
        remoteViews.setTextViewText(R.id.widget_message_subject, "");
        remoteViews.setViewVisibility(R.id.widget_message_attachment, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.widget_message_date, "");
        remoteViews.setTextViewText(R.id.widget_message_content, "");
        remoteViews.setViewVisibility(R.id.widget_message_count, View.INVISIBLE);
        if (DSMMail.isSettingPassword() && DSMMail.isLockApplication()) {
            lockWidget(context);
        } else {
            unlockWidget();
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);  
        ComponentName componentName = new ComponentName(context, AicoAppWidget.class);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Receives the asynchronous search results; listLocalMessagesAddMessages may be called once
     * per batch, and searchStats marks the end of the search.
     */
    private ActivityListener mListener = new ActivityListener() {
        @Override
        public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {
            if (messages == null || messages.size() <= 0) {
                return;
            }
            for (Message msg : messages) {
                if (searchingList.contains(msg)) {
                    continue;
                }
                searchingList.add(msg);
            }
        }

        @Override
        public void searchStats(AccountStats stats) {
            super.searchStats(stats);
            Comparator<Message> dateComparator = new DateComparator();
            Collections.sort(searchingList, dateComparator);
            mMessageList.clear();
            mMessageList.addAll(searchingList);
            searchingList.clear();
            
            //通知Widget刷新
            Intent intent = new Intent();  
            // Redrawing goes through a broadcast so that onReceive, which has a Context, clears
            // mNeedRefresh and shows the first message.
            intent.setAction(ACTION_UPDATE_MESSAGES);  
            DSMMail.app.sendBroadcast(intent);
        }
    };

    /**
     * Orders messages by descending sent date; for example, messages sent Monday and Wednesday
     * sort as Wednesday, then Monday.
     */
    private static class DateComparator implements Comparator<Message> {

        public int compare(Message object1, Message object2) {
            return object2.getSentDate().compareTo(object1.getSentDate());
        }

    }

    /**
     * Finishes every running MessageCompose tracked in the shared activity list. The loop walks
     * backward, so removing the current entry never shifts an index not yet visited.
     */
    public static void finishOldMessageCompose() {
        int size = FusionField.mRunningAccountActivitiesList.size();
        for (int i = size - 1; i >= 0; --i) {
            Activity activity = FusionField.mRunningAccountActivitiesList.get(i);
            if (activity instanceof MessageCompose) {
                activity.finish();
                FusionField.mRunningAccountActivitiesList.remove(FusionField.mRunningAccountActivitiesList.get(i));
            }
        }
    }

    /**
     * Same walk as finishOldMessageCompose, but for MessageView activities.
     */
    public static void finishOldMessageView() {
        int size = FusionField.mRunningAccountActivitiesList.size();
        for (int i = size - 1; i >= 0; --i) {
            Activity activity = FusionField.mRunningAccountActivitiesList.get(i);
            if (activity instanceof MessageView) {
                activity.finish();
                FusionField.mRunningAccountActivitiesList.remove(FusionField.mRunningAccountActivitiesList.get(i));
            }
        }
    }

    /**
     * Moves only within the cached list. For example, with 3 messages and mPosition 2,
     * ACTION_LAST_MESSAGE cannot advance and shows the end_of_folder toast. An empty cache instead
     * blanks the widget and requests a new search.
     */
    private void moveMessageTo(Context context, String action) {
        if (ACTION_LAST_MESSAGE.equals(action) || ACTION_NEXT_MESSAGE.equals(action)) {
            int size = mMessageList.size();
            if (size > 0) {
                // 当前的移动操作只能限于已经取回的邮件范围
                if (ACTION_LAST_MESSAGE.equals(action) && mPosition < mMessageList.size() - 1) {
                    mPosition++;
                } else if (ACTION_NEXT_MESSAGE.equals(action) && mPosition > 0) {
                    mPosition--;
                } else {
                    Toast.makeText(context, context.getString(R.string.end_of_folder), Toast.LENGTH_SHORT).show();
                }
            }  else {
                resetView(context);
                searchMessages();
            }
        }
    }

    /**
     * Builds the MessageList intent for the integrated inbox, described by the integrated inbox
     * strings. It carries FLAG_ACTIVITY_NEW_TASK because callers start it from the receiver
     * context. Callers may change its action and add a nested intent.
     */
    private Intent openInbox(Context context) {
        SearchAccount account = new SearchAccount(context, true, null, null);
        account.setDescription(DSMMail.app.getString(R.string.integrated_inbox_title));
        account.setEmail(DSMMail.app.getString(R.string.integrated_inbox_detail));
        Intent intentInBox = MessageList.actionHandleIntent(context, account.getDescription(), account, null);
        intentInBox.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intentInBox;
    }

    /**
     * Opens the current message through the inbox, passing references to the whole cached list
     * along with the current one. With no current message, it blanks the widget and requests a
     * search.
     */
    private void viewCurrentMessage(Context context) {
        if (mCurrentMessage != null) {
            ArrayList<MessageReference> messages = new ArrayList<MessageReference>();
            List<Message> tempList = new ArrayList<Message>();
            tempList.addAll(mMessageList);
            for (Message m : tempList) {
                MessageReference mr = m.makeMessageReference();
                messages.add(mr);
            }
            MessageReference mr = mCurrentMessage.makeMessageReference();
            Intent intentView = MessageView.viewIntent(context, mr, messages);
            Intent intentInbox = openInbox(context);
            intentInbox.setAction(ACTION_MESSAGEVIEW);
            intentInbox.putExtra("intent", intentView);
            context.startActivity(intentInbox);
        } else {
            resetView(context);
            searchMessages();
        }
    }

    /**
     * Opens the inbox with the compose action and no nested intent; the account argument is not
     * read here.
     */
    private void composeNewMessage(Context context, Account account) {
        //启动写邮件界面时，先启动邮件列表界面
        Intent intent = openInbox(context);
        intent.setAction(ACTION_MESSAGECOMPOSE);
        context.startActivity(intent);
    }

    /**
     * Builds a reply to the current message using the account of its own folder, then nests that
     * intent inside the inbox intent.
     */
    private void replyMessage(Context context) {
        if (mCurrentMessage != null) {
            Intent intent = MessageCompose.getReplyIntent(context, mCurrentMessage.getFolder().getAccount(), mCurrentMessage, true, null);
            Intent intentInbox = openInbox(context);
            intentInbox.setAction(ACTION_MESSAGECOMPOSE);
            intentInbox.putExtra("intent", intent);
            context.startActivity(intentInbox);
        } else {
            resetView(context);
            searchMessages();
        }
    }

    /**
     * Deletion goes through MessagingController with mListener as the callback. This method does
     * not change mMessageList; the cache changes only when a search completes.
     */
    private void deleteMessage(Context context) {
        if (mCurrentMessage != null) {
            MessagingController.getInstance(DSMMail.app).deleteMessages(new Message[] { mCurrentMessage }, mListener);
        } else {
            resetView(context);
            searchMessages();
        }
    }

    /**
     * Swaps the button icons for the lock set, hides the attachment and count marks, and shows the
     * password prompt. The two format arguments wrap part of the prompt string in colored,
     * underlined HTML.
     */
    private void lockWidget(Context context) {
        remoteViews.setImageViewResource(R.id.widget_message_last, R.drawable.widget_last_lock);
        remoteViews.setImageViewResource(R.id.widget_message_next, R.drawable.widget_next_lock);
        remoteViews.setImageViewResource(R.id.widget_message_folder, R.drawable.widget_folder_lock);
        remoteViews.setImageViewResource(R.id.widget_message_newmail, R.drawable.widget_compose_lock);
        remoteViews.setImageViewResource(R.id.widget_message_reply, R.drawable.widget_reply_lock);
        remoteViews.setImageViewResource(R.id.widget_message_delete, R.drawable.widget_delete_lock);
        remoteViews.setTextViewText(R.id.widget_password_prompt,Html.fromHtml(context.getString(R.string.password_input_prompt,"<font color='#0066CC'><u>","</u></font>")));
        remoteViews.setViewVisibility(R.id.widget_password_lock, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_message_attachment, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.widget_message_count, View.INVISIBLE);
    }

    /**
     * Restores the normal button icons and hides the password prompt; the text fields are left as
     * they are.
     */
    private void unlockWidget() {
        remoteViews.setImageViewResource(R.id.widget_message_last, R.drawable.widget_selector_last);
        remoteViews.setImageViewResource(R.id.widget_message_next, R.drawable.widget_selector_next);
        remoteViews.setImageViewResource(R.id.widget_message_folder, R.drawable.widget_selector_folder);
        remoteViews.setImageViewResource(R.id.widget_message_newmail, R.drawable.widget_selector_compose);
        remoteViews.setImageViewResource(R.id.widget_message_reply, R.drawable.widget_selector_reply);
        remoteViews.setImageViewResource(R.id.widget_message_delete, R.drawable.widget_selector_delete);
        remoteViews.setViewVisibility(R.id.widget_password_lock, View.INVISIBLE);
    }

    /**
     * Draws the given message, or blanks the widget when it is null. In the locked state, only the
     * lock icons change and earlier text stays. The date and preview are read from
     * mCurrentMessage, which is the same object in the call from onReceive.
     */
    private void showMessage(Context context, LocalStore.LocalMessage message) {
        if (message == null) {
            resetView(context);
            return;
        }

        /* 如果收到了邮件刷新广播，此时设置了锁屏密码则不应该刷新邮件 */
        if (DSMMail.isSettingPassword() && DSMMail.isLockApplication()) {
            lockWidget(context);
        } else {
            unlockWidget();
            Address[] addr = message.getFrom();
            StringBuffer sb = new StringBuffer();
            for (Address address : addr) {
                // The separator is added only after the first address, so senders A and B give "A,
                // B".
                sb.append(sb.length() > 0 ? ", " : "").append(address);
            }
            remoteViews.setTextViewText(R.id.widget_message_from, sb.toString());
            remoteViews.setTextViewText(R.id.widget_message_subject, TextUtils.isEmpty(message.getSubject()) ? context.getString(R.string.general_no_subject) : message.getSubject());
            if (message.hasAttachments()) {
                remoteViews.setViewVisibility(R.id.widget_message_attachment, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widget_message_attachment, View.INVISIBLE);
            }
            DateFormat dateFormat = DateFormatter.getDateFormat(context);
            Date date = mCurrentMessage.getSentDate();
            remoteViews.setTextViewText(R.id.widget_message_date, dateFormat.format(date));
            remoteViews.setTextViewText(R.id.widget_message_content, mCurrentMessage.getPreview());
            // The badge shows the size of the cache, not the position within it.
            if (mMessageList.size() > 0) {
                remoteViews.setViewVisibility(R.id.widget_message_count, View.VISIBLE);
                remoteViews.setTextViewText(R.id.widget_message_count, String.valueOf(mMessageList.size()));
            } else {
                remoteViews.setViewVisibility(R.id.widget_message_count, View.INVISIBLE);
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);  
        ComponentName componentName = new ComponentName(context, AicoAppWidget.class);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Picks the message at mPosition, or null when the index falls outside the cache. The cast
     * relies on the local search returning LocalStore.LocalMessage objects.
     */
    private void updateCurrentMessage() {
        if (mPosition >= 0 && mPosition < mMessageList.size()) {
            mCurrentMessage = (LocalStore.LocalMessage) mMessageList.get(mPosition);
        } else {
            mCurrentMessage = null;
        }
    }

    /**
     * Other classes can read the in-flight search flag through this method.
     */
    public static boolean isNeedRefresh() {
        return mNeedRefresh;
    }

    /**
     * Other classes can clear or set the in-flight search flag here; while it is true,
     * searchMessages only counts requests.
     */
    public static void setNeedRefresh(boolean needRefresh) {
        AicoAppWidget.mNeedRefresh = needRefresh;
    }
}
