/*
 * Shows two tabs of downloads: tasks still in progress, held by DownloadingAdapter, and finished
 * tasks, read as a cursor of TASK_FINISH rows from the shared DownloadManager. onCreate may start
 * an APK download from intent extras and then lets onNewIntent choose the tab from the "finished"
 * extra. List refreshes and task removals are posted to mHandler, so the adapters are changed on
 * the thread that built the activity. A long click on a finished row records its name and task id,
 * and the context menu's delete then removes that file and its database row and re-queries the
 * list.
 */
package com.huawei.dsm.mail.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.advanced.DownloadListener;
import com.huawei.dsm.mail.advanced.HttpServerResultEntity;
import com.huawei.dsm.mail.controller.MessagingController;

import java.io.File;

/**
 * Download Manager Activity
 */
public class DownloadManagerActivity extends K9Activity implements View.OnClickListener {

    /**
     * log tag
     */
    private static final String TAG = "DownloadManagerActivity";

    /**
     * What codes for mHandler; refreshListView chooses one of these three from the adapter it is
     * given.
     */
    private static final int REFRESH_DOWNLOADING_LIST = 0;

    /**
     * Re-queries the finished rows and swaps in the new cursor, so rows added or deleted since the
     * last query show up.
     */
    private static final int REFRESH_DOWNLOADED_LIST_WITH_DATA_CHANGE = 1;

    /**
     * Only redraws the finished list from its current cursor.
     */
    private static final int REFRESH_DOWNLOADED_LIST_WITHOUT_DATA_CHANGE = 2;

    private ListView mListViewIng;

    private ListView mListViewDone;

    private Button mDownloadIngButton;

    private Button mDownloadDoneButton;

    public Context mContext;

    private DownloadingAdapter mDownloadingAdapter;

    private DownloadedAdapter mDownloadedAdapter;

    /**
     * Set from the long-clicked row's text and read by the delete item in onContextItemSelected;
     * both stay null until the first long click.
     */
    private String filename;

    /**
     * Text of the row's downloaded_taskID view, parsed as a long when the row is deleted.
     */
    private String taskID;

    // columns queried for the downloaded list
    private String[] projection = {/* 0 */"name",
    /* 1 */"size",
    /* 2 */"time",
    /* 3 */"path",
    /* 4 */"imgpath", /* 5 */"status",
    /* 6 */"_id", /* 7 */"progress",
    /* 8 */"message_id",
    /* 9 */"account_id", /* 10 */"account_id",
    /* 11 */"floder",
    /* 12 */"attachmentIndex",
    /* 13 */"attachment_id", /* 14 */"versioncode",
    /* 15 */"icon_id",};

    /**
     * Set to true only after onCreate has queued an APK task; initData and initButtonView read it
     * to choose the downloading tab over the finished one.
     */
    private boolean flag;

    /**
     * A message that carries an object is taken as a DownloadTask to drop from the in-progress
     * list (see remove()), and its what code is ignored; any other message is routed by what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                Log.i("AicoMail", "DownloadManagerActivity remove task");
                DownloadTask downloadTask = (DownloadTask) msg.obj;
                mDownloadingAdapter.removeTask(downloadTask);
                mListViewIng.invalidate();
                mDownloadingAdapter.notifyDataSetChanged();
            } else {
                switch (msg.what) {
                case REFRESH_DOWNLOADING_LIST:
                    if (mDownloadingAdapter != null) {
                        mDownloadingAdapter.notifyDataSetChanged();
                    }
                    break;
                case REFRESH_DOWNLOADED_LIST_WITH_DATA_CHANGE:
                    setDownloadedCursor(false);
                    break;
                case REFRESH_DOWNLOADED_LIST_WITHOUT_DATA_CHANGE:
                    mDownloadedAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MessagingController controller = MessagingController
                .getInstance(getApplication());
        // Hands the controller to the shared DownloadManager before initData queries it.
        DownloadManager.getInstance(getApplicationContext(), controller).setController(controller);
        mContext = this;
        initView();
        initData();
        HttpServerResultEntity entity = null;
        DownloadListener downloadListener = null;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Both extras are optional; without "load_entity" no task is created and the activity only
        // lists downloads.
        if (extras != null) {
            entity = (HttpServerResultEntity) extras.getSerializable("load_entity");
            downloadListener = (DownloadListener) extras.getSerializable("listener");
        }
        if (entity != null) {
            ApkDownloadTask apkTask = new ApkDownloadTask(entity);
            if (downloadListener != null) {
                apkTask.setDownloadListener(downloadListener);
            }
            // Runs before the task is added, so the tab shown depends on the "finished" extra
            // (downloading when absent), not on flag.
            onNewIntent(intent);
            // "checkDB" defaults to true when the intent does not carry it.
            DownloadManager.getInstance().addDownloadTask(this, apkTask, intent.getBooleanExtra("checkDB", true));
            // initView and initData have already run by now with flag still false, so in onCreate
            // they always build the finished list first.
            flag = true;
        }
    }

    /**
     * The initialization of the view
     */
    public void initView() {
        setContentView(R.layout.manage_download);
        mListViewIng = (ListView) findViewById(R.id.downloading_list);
        mListViewDone = (ListView) findViewById(R.id.downloaded_list);
        mDownloadDoneButton = (Button) findViewById(R.id.download_done);
        mDownloadDoneButton.setOnClickListener(this);
        mDownloadIngButton = (Button) findViewById(R.id.download_ing);
        mDownloadIngButton.setOnClickListener(this);
        initButtonView();

        // Returns false so the long click is not consumed and the context menu registered on this
        // list still opens, now with filename and taskID filled in.
        mListViewDone
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id
                            ) {
                        TextView tv = (TextView) view
                                .findViewById(R.id.downloaded_name);
                        TextView taskid = (TextView) view
                                .findViewById(R.id.downloaded_taskID);
                        filename = tv.getText().toString();
                        taskID = taskid.getText().toString();
                        return false;
                    }
                });
    }

    /**
     *  initData
     */
    public void initData() {
        // Only one list gets an adapter here; the other is created when its tab button is first
        // clicked.
        if (!flag) {
            setDownloadedCursor(true);
        } else {
            mDownloadingAdapter = new DownloadingAdapter(this);
            mListViewIng.setAdapter(mDownloadingAdapter);
        }
    }

    /**
     * Set Download Cursor
     * 
     * @param newAdapter boolean
     */
    private void setDownloadedCursor(boolean newAdapter) {
        // TASK_FINISH selects the rows the downloaded list shows, ordered by _id; the cursor stays
        // open until it is replaced here or closed in onDestroy().
        Cursor cusror = DownloadManager.getInstance().query(
                projection,
                "status = " + DownloadManager.TASK_FINISH,
                null, "_id");
        System.out.println("cursor count is " + cusror.getCount());
        // The false branch needs mDownloadedAdapter to exist already; its old cursor is closed
        // before the swap so it is not left open.
        if (newAdapter) {
            Log.i("AicoMail", "DownloadManagerActivity new adapter");
            mDownloadedAdapter = new DownloadedAdapter(this, cusror);
            mListViewDone.setAdapter(mDownloadedAdapter);
        } else {
            Log.i("AicoMail", "DownloadManagerActivity change cursor");
            mDownloadedAdapter.getCursor().close();
            mDownloadedAdapter.changeCursor(cusror);
        }
        // Registered on every call; switching to the downloading tab unregisters it, so the delete
        // menu appears only on the finished list.
        registerForContextMenu(mListViewDone);
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
		//refresh the listview
        refreshListView(mDownloadedAdapter);
    }

    /**
     * Handles the back key
     * 
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here after onBackPressed; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     *onClick
     * 
     * @param v View
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.download_done:
            // The first visit to this tab builds the adapter; later visits re-query the finished
            // rows into the existing adapter.
            if (mListViewDone.getAdapter() == null) {
                setDownloadedCursor(true);
            } else {
                setDownloadedCursor(false);
            }
            showDownloaded();
            break;
        case R.id.download_ing:
            // The in-progress adapter is created at most once; later clicks only switch the
            // visible list.
            if (mListViewIng.getAdapter() == null) {
                mDownloadingAdapter = new DownloadingAdapter(this);
                mListViewIng.setAdapter(mDownloadingAdapter);
            }
            if (mListViewDone != null) {
                unregisterForContextMenu(mListViewDone);
            }
            showDownloading();
            break;
        default:
            break;
        }

    }

    /**
     * initButton View
     */
    private void initButtonView() {
        if (!flag) {
            showDownloaded();
        } else {
            showDownloading();
        }
    }

    /**
     * showDownloaded
     */
    private void showDownloaded() {
        mListViewIng.setVisibility(View.GONE);
        mListViewDone.setVisibility(View.VISIBLE);
        mDownloadDoneButton.setBackgroundResource(R.drawable.upload_tab_select);
        mDownloadIngButton
                .setBackgroundResource(R.drawable.upload_tab_default);
        mDownloadDoneButton.setTextColor(mContext.getResources().getColor(
                R.color.black));
        mDownloadIngButton.setTextColor(mContext.getResources().getColor(
                R.color.white));
    }

    /**
     * showDownloading
     */
    private void showDownloading() {
        mListViewIng.setVisibility(View.VISIBLE);
        mListViewDone.setVisibility(View.GONE);
        mDownloadDoneButton.setBackgroundResource(R.drawable.upload_tab_default);
        mDownloadIngButton
                .setBackgroundResource(R.drawable.upload_tab_select_right);
        mDownloadDoneButton.setTextColor(mContext.getResources().getColor(
                R.color.white));
        mDownloadIngButton.setTextColor(mContext.getResources().getColor(
                R.color.black));
    }

    /**
     * refreshListView
     * 
     * @param adapter BaseAdapter
     */
    public void refreshListView(BaseAdapter adapter) {
        // Refreshes are posted rather than run directly, so callers on other threads never touch
        // the views. For example, a DownloadedAdapter whose getFlag() is true posts code 1
        // (re-query), and one whose getFlag() is false posts code 2 (redraw only).
        if (adapter instanceof DownloadingAdapter) {
            if (mDownloadingAdapter != null) {
                mHandler.sendEmptyMessage(REFRESH_DOWNLOADING_LIST);
            }
        }
        if (adapter instanceof DownloadedAdapter) {
            if (mDownloadedAdapter != null) {
                if (((DownloadedAdapter) adapter).getFlag()) {
                    mHandler.sendEmptyMessage(REFRESH_DOWNLOADED_LIST_WITH_DATA_CHANGE);
                } else {
                    mHandler.sendEmptyMessage(REFRESH_DOWNLOADED_LIST_WITHOUT_DATA_CHANGE);
                }
            }
        }
    }

    /**
     * onNewIntent
     * 
     * @param intent Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to false, so an intent without it opens the downloading tab by way of
        // the same onClick path the buttons use.
        boolean finished = intent.getBooleanExtra(
                "finished", false);
        if (finished) {
            onClick(mDownloadDoneButton);
        } else {
            onClick(mDownloadIngButton);
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the finished list's cursor and detaches it from the adapter; a failure to
        // unregister the install receiver is printed and ignored, so the adapter is still
        // released.
        if (mDownloadedAdapter != null && mDownloadedAdapter.getCursor() != null) {
            mDownloadedAdapter.getCursor().close();
            mDownloadedAdapter.changeCursor(null);
            try {
                mDownloadedAdapter.unRegisterApkInstallReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDownloadedAdapter = null;
        }
        System.gc();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.downloaded_contextmenu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.downloaded_delete:
            // Does nothing until a long click has set both fields; taskID must be a decimal long
            // for the parse to succeed.
            if ((filename != null) && (taskID != null)) {
                // The stored path is looked up by task id, and the file is deleted only if it
                // still exists before the database row is removed.
                String path = DownloadManager.getInstance().getFilePath(Long.parseLong(taskID));
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                DownloadManager.getInstance().deleteFromDB(
                        Long.parseLong(taskID));
                // Re-queries so the deleted row disappears from the finished list.
                setDownloadedCursor(false);
            }
            break;
        default:
            break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Can be called from any thread; the task travels as msg.obj, which handleMessage checks
     * before the what code.
     */
    public void remove(DownloadTask downloadTask) {
        Message msg = mHandler.obtainMessage();
        msg.obj = downloadTask;
        mHandler.sendMessage(msg);
    }

}
