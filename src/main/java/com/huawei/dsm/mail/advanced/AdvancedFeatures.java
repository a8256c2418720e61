/*
 * Shows a paged grid of 14 feature tiles and starts the matching action when one is tapped:
 * compose modes, contact screens, the download manager, sharing, feedback, a handwritten
 * signature, embedded web pages or an external notepad app. Tiles are built once into itemList and
 * split into 12-item pages; a horizontal fling or a tap on the PageList strip picks the page and
 * rebuilds the grid's adapter from that slice. The web view and the grid container swap
 * visibility, and that visibility is the mode flag the back key and the back button read. For the
 * notepad tile, cached or fetched server info decides between launching the installed app and
 * offering a download. Failures on that path are posted to mHandler as toasts.
 */
package com.huawei.dsm.mail.advanced;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.BaseAccount;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.account.login.LoginLogic;
import com.huawei.dsm.mail.account.upgrade.UpdateComponent;
import com.huawei.dsm.mail.activity.AboutActivity;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.contacts.activity.BackupRecoverActivity;
import com.huawei.dsm.mail.contacts.activity.ContactPickActivity;
import com.huawei.dsm.mail.contacts.activity.ContactsListActivity;
import com.huawei.dsm.mail.download.DownloadManagerActivity;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.util.MonitorUtil;
import com.huawei.dsm.mail.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * AdvancedFeatures 高级功能界面
 */
public class AdvancedFeatures extends K9Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {
    private final static String TAG = "AdvancedFeatures";

    /**
     * Compose-type codes 1 to 5, passed only as the third argument of MessageCompose.actionCompose
     * in onItemClick; they share values with the handler codes but never travel through mHandler.
     */
    private static final int PHOTO_EMAIL = 1;

    private static final int VOICE_EMAIL = 2;

    private static final int VIDEO_EMAIL = 3;

    private static final int HAND_WRITE_EMAIL = 4;

    private static final int HAND_DRAWING_EMAIL = 5;

    /** 软件升级失败 **/
    private final static int HANDLER_UPDATE_FAIL = 1;

    /**
     * Used only as the type argument of toArray in showAccounts.
     */
    private static final BaseAccount[] EMPTY_BASE_ACCOUNT_ARRAY = new BaseAccount[0];

    /**
     * 软件升级成功，正在下载
     */
    private final static int HANDLER_UPDATE_BEGIN = 2;

    /**
     * 获取apk版本等信息的网络请求失败
     */
    public static final int MSG_SHOW_HTTP_REQUEST_FAIL = 3;

    /**
     * apk服务器异常，暂时无法使用此功能
     */
    public static final int HANDLER_SERVER_ERROR = 4;

    /**
     * 输入的登录邮箱、密码有误
     */
    public static final int HANDLER_LOGIN_FAILED = 5;

    /**
     * Tiles per page; getPage and both page-change paths divide itemList by this value.
     */
    private static int mPagesize = 12;

    private GridView advancedGrid;

    /**
     * Container for the grid and page strip; it is shown exactly when webView is hidden.
     */
    private View girdView;

    /**
     * When VISIBLE, the back key and goBack act on web history and closing; when hidden they
     * finish the activity.
     */
    private WebView webView;

    private TextView goBack;

    /**
     * Page-number strip; its click listener is PageItemClickEvent.
     */
    private PageList page;

    private GestureDetector gestureDetector;

    private SimpleAdapterForPageList simpleAdapter = null;

    /**
     * Current page, 1-based: page n covers itemList indexes (n-1)*12 up to n*12 exclusive.
     */
    private int pageIndex = 1;

    /**
     * Number of pages, set by getPage; with 14 items it is 2.
     */
    private int pageSum = 0;

    /**
     * Full tile catalog in display order; each map holds a drawable id under "adv_grid_img" and a
     * label under "adv_grid_text".
     */
    private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

    /**
     * Items of the page on screen. It is a subList view over itemList, and the grid's adapter is
     * always built from it, so grid positions index into it directly. It stays empty until a fling
     * or a page-strip click sets it.
     */
    private List<Map<String, Object>> subItemList = new ArrayList<Map<String, Object>>();

    /**
     * Shared status object, wrapped in a DownloadListener for each download started from
     * doDownLoadApk.
     */
    private DownloadAPKStatus mDownloadAPKStatus;

    /**
     * Logs an event code through MonitorUtil, then opens this screen.
     */
    public static void actionAdvancedFeatures(Context context) {
        MonitorUtil.addEventInfo("100410041006");
        Intent i = new Intent(context, AdvancedFeatures.class);
        context.startActivity(i);
    }

    /**
     * Order matters here: init must fill itemList before getPage counts pages, and page must be
     * found before getPage gives it an adapter and listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.advanced_feature);
        // 获取WebView组件
        webView = (WebView) findViewById(R.id.advanced_webkit);
        // support javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // add for HTML5
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // Pages are never served from the WebView cache, so each open reloads from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The pages' script reaches the notepad download alone, not the screen's other methods
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void clickApkItem(String apkId) {
                AdvancedFeatures.this.clickApkItem(apkId);
            }
        }, "AdvancedFeatures");
        // Returning true after loading the URL into the same view keeps links inside this screen
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Shows the script's alert text as a toast and confirms the result at once, so the page
        // script continues without a dialog; returning true stops the default alert dialog.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Toast.makeText(AdvancedFeatures.this, message, 3000).show();
                result.confirm();
                return true;
            }
        });
        // girdView is the outer container; advancedGrid is the GridView inside it that shows the
        // tiles.
        girdView = findViewById(R.id.gird);
        advancedGrid = (GridView) findViewById(R.id.advanced_gridview);

        goBack = (TextView) findViewById(R.id.goto_back);
        goBack.setOnClickListener(this);
        init();

        page = (PageList) findViewById(R.id.pageList);
        getPage();

        advancedGrid.setOnItemClickListener(this);
        // The activity's gesture handling only watches for flings; tap handling is still left to
        // the grid.
        advancedGrid.setOnTouchListener(this);
        // The activity serves as both the Context and the OnGestureListener for this detector.
        gestureDetector = new GestureDetector(this);

        // Created after the views are set up, and used later only when a download is confirmed.
        mDownloadAPKStatus = new DownloadAPKStatus();
    }

    /**
     * Order sets page placement: with 12 per page, the first 12 tiles land on page 1, and feedback
     * and notepad land on page 2. onItemClick dispatches on the drawable id stored here, so
     * reordering tiles does not change which action a tile runs.
     */
    private void init() {

        Map<String, Object> mapPhotoEmail = new HashMap<String, Object>();
        mapPhotoEmail.put("adv_grid_img", R.drawable.photo_email);
        mapPhotoEmail.put("adv_grid_text", this.getString(R.string.photo_email));
        itemList.add(mapPhotoEmail);

        Map<String, Object> mapVoiceEmail = new HashMap<String, Object>();
        mapVoiceEmail.put("adv_grid_img", R.drawable.voice_email);
        mapVoiceEmail.put("adv_grid_text", this.getString(R.string.voice_email));
        itemList.add(mapVoiceEmail);

        Map<String, Object> mapVideoEmail = new HashMap<String, Object>();
        mapVideoEmail.put("adv_grid_img", R.drawable.video_email);
        mapVideoEmail.put("adv_grid_text", this.getString(R.string.video_email));
        itemList.add(mapVideoEmail);

        Map<String, Object> mapHandWriteEmail = new HashMap<String, Object>();
        mapHandWriteEmail.put("adv_grid_img", R.drawable.hand_write_email);
        mapHandWriteEmail.put("adv_grid_text", this.getString(R.string.hand_write_email));
        itemList.add(mapHandWriteEmail);

        Map<String, Object> mapHandDrawingEmail = new HashMap<String, Object>();
        mapHandDrawingEmail.put("adv_grid_img", R.drawable.hand_drawing_email);
        mapHandDrawingEmail.put("adv_grid_text", this.getString(R.string.hand_drawing_email));
        itemList.add(mapHandDrawingEmail);

        Map<String, Object> handWriteSignature = new HashMap<String, Object>();
        handWriteSignature.put("adv_grid_img", R.drawable.handwrite_signature);
        handWriteSignature.put("adv_grid_text", this.getString(R.string.handwrite_signature));
        itemList.add(handWriteSignature);

        Map<String, Object> groupMail = new HashMap<String, Object>();
        groupMail.put("adv_grid_img", R.drawable.group_mail);
        groupMail.put("adv_grid_text", this.getString(R.string.group_mail));
        itemList.add(groupMail);

        Map<String, Object> mapTell = new HashMap<String, Object>();
        mapTell.put("adv_grid_img", R.drawable.adv_tell_friend);
        mapTell.put("adv_grid_text", this.getString(R.string.share_lable));
        itemList.add(mapTell);

        Map<String, Object> inviteFriends = new HashMap<String, Object>();
        inviteFriends.put("adv_grid_img", R.drawable.invite_friends);
        inviteFriends.put("adv_grid_text", this.getString(R.string.invite_friends));
        itemList.add(inviteFriends);

        Map<String, Object> backupRecover = new HashMap<String, Object>();
        backupRecover.put("adv_grid_img", R.drawable.contacts_backup_recover);
        backupRecover.put("adv_grid_text", this.getString(R.string.settings_backup));
        itemList.add(backupRecover);

        Map<String, Object> downloadManage = new HashMap<String, Object>();
        downloadManage.put("adv_grid_img", R.drawable.download_manager);
        downloadManage.put("adv_grid_text", this.getString(R.string.download_manage));
        itemList.add(downloadManage);

        Map<String, Object> officialForum = new HashMap<String, Object>();
        officialForum.put("adv_grid_img", R.drawable.official_forum);
        officialForum.put("adv_grid_text", this.getString(R.string.official_forum));
        itemList.add(officialForum);

        Map<String, Object> wakaForum = new HashMap<String, Object>();
        wakaForum.put("adv_grid_img", R.drawable.waka_community);
        wakaForum.put("adv_grid_text", this.getString(R.string.waka_community));
        itemList.add(wakaForum);

        Map<String, Object> feedback = new HashMap<String, Object>();
        feedback.put("adv_grid_img", R.drawable.adv_feedback);
        feedback.put("adv_grid_text", this.getString(R.string.about_mail_feedback));
        itemList.add(feedback);

        // Item 推荐笔记本apk
        Map<String, Object> notepad = new HashMap<String, Object>();
        notepad.put("adv_grid_img", R.drawable.adv_notepad);
        notepad.put("adv_grid_text", this.getString(R.string.adv_notepad));
        itemList.add(notepad);
    }

    /**
     * The back key is handled here: inside the web view it goes back or closes the page, otherwise
     * it finishes the activity. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.getVisibility() == View.VISIBLE) {
                // goBack() is asynchronous, so the history copy below is read directly to find the
                // entry before the current one.
                webView.stopLoading();
                // goBack() is asynchronous: look at the page before instead of waiting for it
                WebBackForwardList history = webView.copyBackForwardList();
                // Closing a page loads about:blank after clearHistory, so that blank entry stays
                // behind the next page opened. Going back onto it would show an empty page, so it
                // is treated like having no history. The index is read only when canGoBack() is
                // true, so it is at least 0.
                if (webView.canGoBack() && !"about:blank".equals(
                        history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl())) {
                    webView.goBack();
                } else {
                    // Leaves web mode: it wipes cache, history and form data, blanks the view and
                    // shows the grid again.
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.loadUrl("about:blank");
                    webView.setVisibility(WebView.GONE);
                    girdView.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Builds the page-number strip. With 14 items: 14 % 12 = 2 > 0, so pageSum = 14 / 12 + 1 = 2,
     * giving labels for pages 1 and 2.
     */
    void getPage() {
        pageSum = itemList.size() % mPagesize > 0 ? itemList.size() / mPagesize + 1 : itemList.size() / mPagesize;
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < pageSum; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Labels for the first twelve pages (numbers 1 to 12) get a space on each side; later
            // numbers are stored as they are.
            if (i <= 11) {
                map.put("num", " " + String.valueOf(i + 1) + " ");
            } else {
                map.put("num", String.valueOf(i + 1));
            }
            list.add(map);
        }
        simpleAdapter = new SimpleAdapterForPageList(this, list, R.layout.page_text, new String[] { "num" },
                new int[] { R.id.itemText });
        page.setOnItemClick(new PageItemClickEvent());
        page.setSimpleAdapter(simpleAdapter);
    }

    /**
     * Handles the goBack text view: it closes the web page the same way the back key does when
     * there is no history, or finishes when the grid is showing.
     */
    public void onClick(View v) {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            girdView.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Picks the action by the tile's drawable id rather than its position, so it works on any
     * page. postion indexes subItemList, the slice the grid is showing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
        // Sends plain share text through a system chooser titled with the share label.
        if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.adv_tell_friend)) {
            MonitorUtil.addEventInfo("100410031003");
            Intent tellfriend = new Intent(android.content.Intent.ACTION_SEND);
            tellfriend.putExtra(android.content.Intent.EXTRA_TEXT,
                    getResources().getString(R.string.share_message));
            tellfriend.setType("text/plain");
            startActivity(Intent.createChooser(tellfriend, getResources().getString(R.string.share_lable)));

        // 拍照邮件
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.photo_email)) {
            // The five compose tiles each open MessageCompose with no account and their own
            // compose-type code.
            MessageCompose.actionCompose(this, null, PHOTO_EMAIL);

        // 语音邮件
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.voice_email)) {
            MessageCompose.actionCompose(this, null, VOICE_EMAIL);

        // 视频邮件
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.video_email)) {
            MessageCompose.actionCompose(this, null, VIDEO_EMAIL);

        // 手写邮件
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.hand_write_email)) {
            MessageCompose.actionCompose(this, null, HAND_WRITE_EMAIL);

        // 手绘邮件
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.hand_drawing_email)) {
            MessageCompose.actionCompose(this, null, HAND_DRAWING_EMAIL);

        // 下载管理
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.download_manager)) {
            // Each of these tiles simply starts another activity.
            Intent intent = new Intent();
            intent.setClass(this, DownloadManagerActivity.class);
            startActivity(intent);

        // 官方论坛
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.official_forum)) {
            String url = "http://forum.example/forum.php"; // 设置要加载的网页路径
            // Web tiles hide the grid and show the web view, which puts the back key and the
            // goBack view into web mode. clearView drops the old page's content before the new
            // load.
            webView.setVisibility(View.VISIBLE);
            girdView.setVisibility(View.GONE);
            webView.clearView();
            webView.loadUrl(url);

        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.group_mail)) {
            // 跳转到群发邮件
            Intent groupmail = new Intent(this, ContactsListActivity.class);
            startActivity(groupmail);

        // 邀请好友
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.invite_friends)) {
            // The "action" extra tells ContactPickActivity to run its invite flow.
            Intent inviteFriends = new Intent(this, ContactPickActivity.class);
            inviteFriends.putExtra("action", "invite_friends");
            startActivity(inviteFriends);

        // 邮箱备份
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.contacts_backup_recover)) {
            Intent backupRecover = new Intent(this, BackupRecoverActivity.class);
            startActivity(backupRecover);

        // Waka社区
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.waka_community)) {
            String url = "http://community.example"; // 设置要加载的网页路径
            webView.setVisibility(View.VISIBLE);
            girdView.setVisibility(View.GONE);
            webView.clearView();
            webView.loadUrl(url);

        // 手写签名
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.handwrite_signature)) {
            // The account chooser opens only when Util.checkSDCard passes.
            if (Util.checkSDCard(getApplicationContext())) {
                showAccounts();
            }

        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.adv_feedback)) {
            // 用户反馈
                String model = Build.MODEL;
                String systemVersion = Build.VERSION.RELEASE;
                String appVersion = AboutActivity.getVersionName(this);// 版本号
                // The subject is built as feedback label--device model--OS release--app name
                // literal plus version, for example "Feedback--X1--4.0--Name1.2.0".
                String emailSubject = getResources().getString(R.string.about_mail_feedback_subject) + "--" + model
                        + "--" + systemVersion + "--" + "AicoMail" + appVersion;
                String emailBody = "";
                // 呼出邮件客户端写邮件
                Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                // Sends a fixed feedback recipient, the subject and an empty body.
                email.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { "feedback@mail.example" });
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
                // setClass pins the intent to MessageCompose, so no app chooser appears despite
                // the send action.
                email.setClass(this, MessageCompose.class);
                startActivity(email);
        } else if (subItemList.get(postion).get("adv_grid_img").equals(R.drawable.adv_notepad)) {
            // 推荐笔记本apk
            clickApkItem("Android_DSM_Notepad_apk");
        }
    }

    /**
     * The result of the gesture detector is returned; since onDown and onFling return false, the
     * GridView still gets the event and handles item taps.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning false keeps the detector from consuming touches, which leaves grid item clicks
     * working.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    /**
     * A horizontal travel of more than 120 px counts as a page swipe. Dragging left (start x minus
     * end x > 120) moves to the next page and dragging right moves to the previous one; both are
     * clamped to 1..pageSum. The grid and the strip highlight are refreshed even when the page
     * stays the same.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > 120 || e1.getX() - e2.getX() < -120) {
            if (e1.getX() - e2.getX() > 120) {
                // right
                if (pageIndex < pageSum) {
                    pageIndex++;
                }
            } else if (e1.getX() - e2.getX() < -120) {
                // left
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }

            // Slices the current page. With 14 items on page 2, 14 < 24, so the slice is
            // subList(12, 14); on page 1 it is subList(0, 12).
            int iSize = itemList.size();
            if (iSize < pageIndex * mPagesize) {
                subItemList = itemList.subList((pageIndex - 1) * mPagesize, iSize);
            } else {
                subItemList = itemList.subList((pageIndex - 1) * mPagesize, pageIndex * mPagesize);
            }

            GridAdapter gridAdapter = new GridAdapter(this, subItemList);
            advancedGrid.setAdapter(gridAdapter);
            // The strip's views are 0-based while pageIndex is 1-based.
            int position = pageIndex - 1;

            page.changeImageState(page.getViews().get(position), page.getApp());
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    /**
     * Handles page-strip taps: position is taken as a 1-based page number and the grid is rebuilt
     * from that slice, as onFling does, but the strip highlight is left to PageList.
     */
    public class PageItemClickEvent implements PageList.onItemClickListener {
        @Override
        public void onItemClick(int position, View v) {
            pageIndex = position;

            int iSize = itemList.size();
            if (iSize < pageIndex * mPagesize) {
                subItemList = itemList.subList((pageIndex - 1) * mPagesize, iSize);
            } else {
                subItemList = itemList.subList((pageIndex - 1) * mPagesize, pageIndex * mPagesize);
            }

            GridAdapter gridAdapter = new GridAdapter(AdvancedFeatures.this, subItemList);
            advancedGrid.setAdapter(gridAdapter);
        }
    }

    ;

    /**
     * 显示多账户选择
     * 
     */
    private void showAccounts() {
        // Opens a dialog listing every configured account; picking one opens the finger-paint
        // screen for that account and closes the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_accounts);
        dialog.setTitle(getString(R.string.choose_account));
        ListView listviewAccounts = (ListView) dialog.findViewById(R.id.listview_accounts);
        dialog.show();
        // Load all account info
        final BaseAccount[] accounts = Preferences.getPreferences(this).getAccounts();
        List<BaseAccount> newAccounts = new ArrayList<BaseAccount>(accounts.length);
        newAccounts.addAll(Arrays.asList(accounts));
        AccountsAdapter aAdapter = new AccountsAdapter(newAccounts.toArray(EMPTY_BASE_ACCOUNT_ARRAY));
        listviewAccounts.setAdapter(aAdapter);
        listviewAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by BaseAccount items, so the clicked row casts directly.
                BaseAccount account = (BaseAccount) parent.getItemAtPosition(position);
                FingerpaintActivity.actionView(AdvancedFeatures.this, false, account);
                dialog.dismiss();
            }
        });
    }

    /**
     * 处理初始阶段下载笔记本
     * 
     * @param apkId
     *            要下载的apk id
     */
    public void clickApkItem(String apkId) {
        // Server info for apkId is read from the GetApkInfoTask singleton's cached map and may be
        // null if nothing is cached yet.
        DownloadApkInfoList.ApkInfo appInfo = null;
        try {
            if (null != GetApkInfoTask.getInstance().getApkInfoMap()) {
                if (null != GetApkInfoTask.getInstance().getApkInfoMap().get(apkId)) {
                    appInfo = GetApkInfoTask.getInstance().getApkInfoMap().get(apkId);
                }
            }

            String pkgName = getPackageName(apkId);
            Log.i("AicoMail", TAG + " pachage name:" + pkgName);
            PackageManager packageManager = getPackageManager();
            // If the package is not installed, PackageManager throws NameNotFoundException, and
            // the catch below turns that into the download path.
            String localVersion = packageManager.getPackageInfo(pkgName, 0).versionName;
            // It updates only when server info exists and the local version is strictly older; in
            // every other case it launches the installed app.
            if (appInfo != null && localVersion != null
                    && compareVersionName(localVersion, appInfo.version)) {// 本地版本低于服务器版本

                Log.i("AicoMail", TAG + " need update");
                // 执行下载动作
                doDownLoadApk(apkId, appInfo, R.string.dialog_msg_newversion);

            } else {// 客户端要启动的apk 已安装 直接启动

                Log.i("AicoMail", TAG + " start directly");
                startApk(apkId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, including the app not being installed or failing to launch, falls
            // back to offering a download.
            downloadLogic(apkId);
        }
    }

    /**
     * apkID与package name对应表 NC: Android_DSM_Notepad_apk-com.huawei.android.dsm.notepad
     * 
     * @param apkID
     * @return package name
     */
    private String getPackageName(String apkID) {
        // Only the notepad id maps to a package; any other id yields null.
        String pkgName = null;
        if ("Android_DSM_Notepad_apk".equals(apkID)) {
            pkgName = "com.huawei.android.dsm.notepad";
        }
        return pkgName;
    }

    /**
     * 判断本地版本<服务器版本
     * 
     * @param localVersion
     * @param remoteVersion
     * @return boolean 本地版本<服务器版本返回true;本地版本>=服务器版本返回false
     */
    private boolean compareVersionName(String localVersion, String remoteVersion) {
        // Returns true only when both versions have exactly three dot-separated parts and the
        // local one is numerically lower. Example: "1.2.10" against "1.3.0" has equal majors, then
        // 2 < 3, so it returns true; "2.0.0" against "1.9.9" returns false at the major part.
        String exp = "\\.";
        if (localVersion != null && remoteVersion != null) {
            String[] localVStr = localVersion.split(exp);
            String[] remoteVStr = remoteVersion.split(exp);
            if (!(localVStr.length == 3 && remoteVStr.length == 3)) {
                return false;
            }
            if (localVStr[1].length() == 1) {
                localVStr[1] = "0" + localVStr[1];
            }
            if (remoteVStr[1].length() == 1) {
                remoteVStr[1] = "0" + remoteVStr[1];
            }
            if (localVStr[2].length() == 1) {
                localVStr[2] = "0" + localVStr[2];
            }
            if (remoteVStr[2].length() == 1) {
                remoteVStr[2] = "0" + remoteVStr[2];
            }

            // A part that is not an integer throws NumberFormatException, which is caught and
            // treated as not older.
            try {
                // 从高位到低位依次比较，高位不同时即可得出结果
                if (Integer.parseInt(localVStr[0]) != Integer.parseInt(remoteVStr[0])) {
                    return Integer.parseInt(localVStr[0]) < Integer.parseInt(remoteVStr[0]);
                }
                if (Integer.parseInt(localVStr[1]) != Integer.parseInt(remoteVStr[1])) {
                    return Integer.parseInt(localVStr[1]) < Integer.parseInt(remoteVStr[1]);
                }
                // Equal third parts fall through and return false, so identical versions are never
                // reported as older.
                if (Integer.parseInt(localVStr[2]) < Integer.parseInt(remoteVStr[2])) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * 直接启动应用
     * 
     * @param apkID
     */
    private void startApk(String apkID) {
        // Starts the launcher activity of the mapped package. Exceptions reach the caller:
        // clickApkItem then falls back to the download flow, and onCancel catches them.
        Intent intent = new Intent();
        intent = getPackageManager().getLaunchIntentForPackage(getPackageName(apkID));
        startActivity(intent);
    }

    /**
     * 执行下载动作
     * 
     * @param info
     */
    public void doDownLoadApk(final String apkId, DownloadApkInfoList.ApkInfo info, int strId) {
        // Shows a confirm dialog for the notepad download; ids other than the notepad's do
        // nothing. The entity carries the display name, icon, size label, the server URL and the
        // server version.
        HttpServerResultEntity resultEntity = new HttpServerResultEntity();
        // 笔记本apk下载逻辑
        int deskId = -1;
        if ("Android_DSM_Notepad_apk".equals(info.id)) {
            resultEntity.setName(this.getString(R.string.adv_notepad));
            // 图标
            deskId = R.drawable.downloadtest;
            resultEntity.setDownloadIconId(deskId);
            // 大小
            String size = "5.01M";
            // The displayed size is a fixed label, not read from the server info.
            resultEntity.setSize(size);
            resultEntity.setUrl(info.url);
            resultEntity.setVersion(info.version);
            // strId selects the message: the new-version text from the update path, or the body
            // text from downloadLogic.
            new AlertMsgDialog(this, getString(strId), new IDialogCallback() {
                @Override
                public void onConfirm(final Object obj) {
                    // On confirm, it opens DownloadManagerActivity with the entity, a listener
                    // around mDownloadAPKStatus and checkDB set to false.
                    Intent intent = new Intent();
                    intent.setClass(AdvancedFeatures.this, DownloadManagerActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("load_entity", (HttpServerResultEntity) obj);
                    bundle.putSerializable("listener", new DownloadListener(mDownloadAPKStatus));
                    intent.putExtra("checkDB", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    // Only the update path passes an apkId, so cancelling there launches the
                    // installed version; from downloadLogic the id is null and cancelling does
                    // nothing.
                    if (apkId != null) {
                        try {
                            startApk(apkId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setResultEntity(resultEntity).show();
        }
    }

    /**
     * 执行下载动作
     * 
     * @param info
     */
    public void doDownLoadApk(DownloadApkInfoList.ApkInfo info, int strId) {
        // Used by downloadLogic; with a null apkId, cancelling the dialog launches nothing.
        doDownLoadApk(null, info, strId);
    }

    /**
     * 处理初始阶段需下载apk
     * 
     * @param apkId
     *            要下载的apk id
     */
    private void downloadLogic(String apkId) {
        // Uses cached server info at once when present; otherwise it starts a GetApkInfoTask that
        // fetches info for apkId and reports through the listener.
        if (null != GetApkInfoTask.getInstance().getApkInfoMap()
                && null != GetApkInfoTask.getInstance().getApkInfoMap().get(apkId)) {
            doDownLoadApk(GetApkInfoTask.getInstance().getApkInfoMap().get(apkId),
                    R.string.dialog_msg_body);
        } else {
            new GetApkInfoTask(new GetApkInfoListener() {
                @Override
                public void setApkInfoMap(final HashMap<String, DownloadApkInfoList.ApkInfo> mInfoMap,
                        final String apkID) {

                    // A null map ends quietly with no message; a map lacking the id shows the
                    // server-error toast.
                    if (null != mInfoMap) {
                        if (null != mInfoMap.get(apkID)) {
                            doDownLoadApk(mInfoMap.get(apkID), R.string.dialog_msg_body);
                        } else {
                            // apk服务器异常，暂时无法使用此功能
                            Message msg = new Message();
                            // Failures are posted to mHandler so the toast is shown by the handler
                            // created with this activity instead of in the task's callback.
                            msg.what = HANDLER_SERVER_ERROR;
                            mHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void getApkInfoFail() {
                    // get apk info fail, show toast
                    Message msg = new Message();
                    msg.what = MSG_SHOW_HTTP_REQUEST_FAIL;
                    mHandler.sendMessage(msg);
                }
            }, apkId).start();
        }
    }

    /**
     * Turns message codes into toasts or upgrade handling on the thread that created the activity.
     * For the update codes, arg1 of 0 means show the toast, and arg1 of 1 marks an automatic
     * upgrade.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_UPDATE_FAIL:
                Object obj = msg.obj;
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    // The failure text comes from msg.obj and is shown only when it is non-empty
                    // and arg1 is 0.
                    if (msg.arg1 == 0) {
                        showToast(obj.toString(), false);
                    }
                }
                break;
            case HANDLER_UPDATE_BEGIN:
                Object o = msg.obj;
                // Expects an UpdateComponent in obj; any other object is ignored.
                if (o != null && o instanceof UpdateComponent) {
                    UpdateComponent component = (UpdateComponent) o;
                    component.setAutoUpgrade(1 == msg.arg1 ? true : false);
                    // 处理软件升级
                    try {
                        // LoginLogic takes over the upgrade; if it throws JSONException, the
                        // update-error toast is shown only for a manual upgrade (arg1 0).
                        LoginLogic.getInstance().handleUpgrade(component, AdvancedFeatures.this);
                    } catch (JSONException e) {
                        if (msg.arg1 == 0) {
                            showToast(getString(R.string.update_error), false);
                        }
                        e.printStackTrace();
                    }
                }
                break;
            // The three remaining codes each show a fixed long toast.
            case MSG_SHOW_HTTP_REQUEST_FAIL:
                Toast.makeText(AdvancedFeatures.this, R.string.adv_fileload_fail, Toast.LENGTH_LONG).show();
                break;
            case HANDLER_SERVER_ERROR:
                Toast.makeText(AdvancedFeatures.this, R.string.adv_not_find_file, Toast.LENGTH_LONG).show();
                break;
            case HANDLER_LOGIN_FAILED:
                // 输入的登录邮箱、密码有误
                Toast.makeText(AdvancedFeatures.this, R.string.login_error500, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 简单地提醒信息。如果是自动升级，那么不显示提示信息
     * 
     * @param msg
     * @param autoUpgrade
     */
    private void showToast(String msg, boolean autoUpgrade) {
        // Every caller here passes false, so the toast is always shown.
        if (!autoUpgrade) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter for the account chooser. It inflates its own row layout in getView, which is why the
     * superclass gets a resource id of 0.
     */
    class AccountsAdapter extends ArrayAdapter<BaseAccount> {

        public AccountsAdapter(BaseAccount[] accs) {
            super(AdvancedFeatures.this, 0, accs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseAccount account = getItem(position);
            View view;
            // Recycled rows are reused, and the holder stored in the view's tag avoids repeated
            // findViewById calls.
            if (convertView != null) {
                view = convertView;
            } else {
                view = getLayoutInflater().inflate(R.layout.accounts_item_signature, parent, false);
            }
            AccountViewHolder holder = (AccountViewHolder) view.getTag();
            if (holder == null) {
                holder = new AccountViewHolder();
                holder.accountEmail = (TextView) view.findViewById(R.id.account_email);
                view.setTag(holder);
            }
            String accountEmail = account.getEmail();// 获取账户邮箱
            holder.accountEmail.setText(accountEmail);
            return view;
        }

        class AccountViewHolder {
            public TextView accountEmail;
        }
    }
}
