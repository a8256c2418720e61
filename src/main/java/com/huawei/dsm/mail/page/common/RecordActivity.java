/*
 * Records microphone audio into AMR files inside a directory passed by intent extra, keeps each
 * saved recording as a database row through RecordDbHelper, and hands a recording's file URI back
 * to the caller as the activity result. The status field switches between stopped, recording and
 * history, and onClick moves between these states by starting the recorder, stopping it, or
 * loading the history list. While recording, a background thread posts one message per second to
 * mHandler, which updates the on-screen timer. After stopping, a naming step leads to
 * handlerAfterRecord, which renames the timestamp-named file, stores its row and finishes with the
 * result. In history mode the options menu and a long press act on the selected row to rename,
 * share, delete or return it.
 */
package com.huawei.dsm.mail.page.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.page.common.bean.RecordInfo;
import com.huawei.dsm.mail.storage.db.RecordDbHelper;
import com.huawei.dsm.mail.util.CustomDialogBuilder;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 录音页面主控制
 */
public class RecordActivity extends K9Activity implements OnClickListener {
    /**
     * 日志TAG
     */
    private static final String TAG = "RecordActivity";

    /**
     * ".amr" 录音文件后缀
     */
    private static final String RECORD_SUFFIX = ".amr";

    /**
     * Intent extra key read in onCreate; its value is the directory new recordings are written to,
     * and beginRecord creates that directory when it is missing.
     */
    public static final String RECORDS_PATH = "recordPath";

    public static final String RECORDS_VALUE = "recordValue";

    /**
     * 标识值，提示开始录音
     */
    private static final int RECORD_START = 1;

    /**
     * 标识值，提示停止录音
     */
    private static final int RECORD_STOP = 0;

    /**
     * 标识值，提示查看录音历史记录
     */
    private static final int RECORD_HISTORY = 2;

    /**
     * Index of the only entry in the long-press menu built by itemLongClickDialog, so choosing
     * item 0 returns that recording to the caller.
     */
    private static final int DIALOG_INSERT = 0;

    private ImageButton mControlBtn;

    private ImageButton mPlayBtn;

    private ImageButton mShareBtn;

    private TextView mBeginTimeTV;

    private TextView mTimeTV;

    private Dialog mNameDialog;

    private Dialog mReNameDialog;

    private View mReNameView;

    private View mNameView;

    private ListView mRecordsLV;

    private View mDetailsView;

    /**
     * 当前参数由{@link #RECORD_START RECORD_START}、 {@link #RECORD_STOP RECORD_STOP}、
     * {@link #RECORD_HISTORY RECORD_HISTORY} 维护
     */
    private int mStatus;

    /**
     * Holds the target directory on entry and becomes the full .amr file path once recording
     * starts. abortRecord puts the directory back, and handlerAfterRecord replaces it with the
     * renamed path.
     */
    private String mRecordsPath;

    /**
     * Filled only when the history list is opened and null before that, so play, share, rename and
     * delete do nothing until history has been loaded.
     */
    private ArrayList<RecordInfo> mRecordInfos;

    private ContentResolver mContentResolver;

    /**
     * First set to the millisecond timestamp used as the file name, then replaced by the
     * user-given name before handlerAfterRecord renames the file.
     */
    private String mRecordsName;

    private MediaRecorder mRecorder;

    /**
     * Waveform view given the live recorder; it is added to mRecordGroup when recording starts and
     * removed on stop or on back.
     */
    private RecroderView mRecroderView;

    /**
     * Current timer thread; each new recording stops the previous one by clearing its flag before
     * starting a new thread.
     */
    private UpdateTimeThread mTimeThread;

    /**
     * Row of mRecordInfos that play, share, rename, insert and delete act on; -1 means no row, and
     * every use checks it is above -1 first.
     */
    private int mSelectPosition = -1;

    private RecordAdapter adapter;

    private RelativeLayout mRecordGroup;

    /**
     * Elapsed recording seconds, advanced by the timer thread and read on the main thread when the
     * duration is saved.
     */
    private int mCurrentTime = 0;

    /**
     * Message codes handled by mHandler: one finishes saving a recording, the other carries a
     * formatted time string for the timer view.
     */
    public static final int RECORD_FINISH = 1;

    public static final int UPDATE_TIME_TV = 2;

    public static final int HANDLER_RENAME = 3;

    /**
     * 重命名录音文件事件监听
     */
    private OnClickListener reNameOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the rename dialog's own inflated view, which is separate from the save-name
            // view even though both use the same layout.
            EditText nameEditText = (EditText) mReNameView.findViewById(R.id.record_name_et);
            String name = nameEditText.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(RecordActivity.this, getString(R.string.recoerd_name_null), Toast.LENGTH_SHORT).show();
            } else {
                ContentValues recordValues = new ContentValues();
                recordValues.put("name", name);

                Util.log(TAG, "name: " + name);
                // 更改列表中的数据显示
                if (mSelectPosition > -1 && mRecordInfos != null && mRecordInfos.size() > 0) {
                    RecordInfo recordInfo = mRecordInfos.get(mSelectPosition);
                    if (recordInfo != null) {
                        int recordId = recordInfo.getId();

                        // The new file stays in the same directory: with "dir/a.amr" and name "b",
                        // the prefix up to the last separator gives "dir" and the result is
                        // "dir/b.amr".
                        String oldPath = recordInfo.getPath();
                        int position = oldPath.lastIndexOf(File.separator);
                        String newPath = oldPath.substring(0, position) + File.separator + name + RECORD_SUFFIX;

                        // 重命名文件
                        File file = new File(oldPath);
                        File newFile = new File(newPath);
                        // Nothing changes when the target name is taken or the rename fails, so
                        // the database, the list and the file always keep the same path.
                        if (newFile.exists() || !file.renameTo(newFile)) {
                            return;
                        }
                        recordValues.put("path", newPath);
                        // 更改数据库
                        RecordDbHelper.updateRecords(recordValues, recordId, getContentResolver());
                        // 重命名文件名
                        mRecordInfos.remove(mSelectPosition);

                        recordInfo.setName(name);
                        recordInfo.setPath(newPath);
                        mRecordInfos.add(mSelectPosition, recordInfo);

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * 录音完成保存事件监听
     */
    private OnClickListener nameOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A non-empty name is stored and the save runs at once; an empty one only shows a
            // toast and leaves the dialog up.
            EditText nameEditText = (EditText) mNameView.findViewById(R.id.record_name_et);
            String name = nameEditText.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(RecordActivity.this, getString(R.string.recoerd_name_null), Toast.LENGTH_SHORT).show();
            } else {
                mRecordsName = name;
                handlerAfterRecord();
            }
        }
    };

    /**
     * 处理录音完成与录音时间更新
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The handler is created with the activity on the main thread, so the timer thread's
            // messages are applied there, where views may be changed.
            switch (msg.what) {
                case RECORD_FINISH:
                    Object object = msg.obj;
                    // A message object, when present, becomes the recording name; without one the
                    // timestamp name set in beginRecord is kept.
                    if (object != null) {
                        mRecordsName = object.toString();
                    }
                    // 录音完成事件
                    handlerAfterRecord();
                    break;
                case UPDATE_TIME_TV:
                    if (msg.obj != null) {
                        String time = (String) msg.obj;
                        mTimeTV.setText(time);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_main);

        Intent intent = getIntent();
        // The directory must be supplied by the caller; if it is absent, beginRecord skips
        // recording entirely.
        mRecordsPath = intent.getStringExtra(RECORDS_PATH);

        initLayout();
    }

    /**
     * 初始化布局控件
     */
    private void initLayout() {
        // The page always opens in the stopped state, with neither the recorder nor the history
        // list active.
        mStatus = RECORD_STOP;

        mContentResolver = getContentResolver();

        mBeginTimeTV = (TextView) findViewById(R.id.begin_time);
        mTimeTV = (TextView) findViewById(R.id.timer_tv);

        mRecordsLV = (ListView) findViewById(R.id.record_lv);
        mDetailsView = findViewById(R.id.record_detail);

        mControlBtn = (ImageButton) findViewById(R.id.control_btn);
        mControlBtn.setOnClickListener(this);

        mPlayBtn = (ImageButton) findViewById(R.id.play_btn);
        mPlayBtn.setOnClickListener(this);

        mShareBtn = (ImageButton) findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(this);

        findViewById(R.id.history_btn).setOnClickListener(this);

        mRecordGroup = (RelativeLayout) findViewById(R.id.record_detail);

        LayoutInflater factory = getLayoutInflater();
        mReNameView = factory.inflate(R.layout.record_popup_name, null);
        mReNameDialog =
                new CustomDialogBuilder(this).setView(mReNameView)
                        .setPositiveButton(R.string.confirm, reNameOnClickListener)
                        .setNegativeButton(R.string.cancel, null).setTitle(R.string.input_recards_name).create();

        mNameView = factory.inflate(R.layout.record_popup_name, null);
        mNameDialog =
                new CustomDialogBuilder(this).setView(mNameView).setPositiveButton(R.string.confirm, nameOnClickListener)
                        .setTitle(R.string.input_recards_name).create();

        // The save-name dialog has only a confirm button and can't be cancelled, so a finished
        // recording has to get a name.
        mNameDialog.setCancelable(false);

        final EditText renameEditText = (EditText) mReNameView.findViewById(R.id.record_name_et);
        renameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters characters not allowed in file names as they are typed. It inspects the
                // character at start, the first one inserted, and if it is one of the listed
                // symbols, every copy of it is removed from the text.
                if (start < s.length()) {
                    char b = s.charAt(start);
                    switch (b) {
                        case '/':
                        case '\\':
                        case ':':
                        case '*':
                        case '?':
                        case '"':
                        case '<':
                        case '>':
                        case '|':
                            Util.log(TAG, "改变的字符" + b);
                            String ss = s.toString();
                            // For example, typing '/' into "ab" at index 1 gives "a/b", which
                            // becomes "ab" again; setText calls this watcher once more, but the
                            // new text no longer holds that symbol.
                            ss = ss.replace(b + "", "");
                            ss = ss == null ? "" : ss;
                            renameEditText.setText(ss);
                            // 将鼠标的位置移动至新的位置上
                            Editable etext = renameEditText.getText();
                            // Putting the cursor back at start keeps it where the user was typing,
                            // since setText would otherwise move it.
                            Selection.setSelection(etext, start);

                            Toast.makeText(RecordActivity.this, getString(R.string.character_illegal),
                                    Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 录音页面点击事件监听 (查看历史记录，开始/结束录音，播放，分享给，)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_btn:
                Util.log(TAG, "Status: " + mStatus);
                // History can't be opened during a recording; in every other state it hides the
                // recording panel and shows the list.
                if (mStatus != RECORD_START) {
                    mStatus = RECORD_HISTORY;
                    mDetailsView.setVisibility(View.GONE);
                    mRecordsLV.setVisibility(View.VISIBLE);
                    // The list is reloaded from the database every time, and rows whose file is
                    // gone are dropped from both the list and the database.
                    mRecordInfos = RecordDbHelper.getAllRecords(mContentResolver);
                    if (mRecordInfos != null && mRecordInfos.size() > 0) {
                        for (int i = 0; i < mRecordInfos.size(); i++) {
                            RecordInfo recordInfo = mRecordInfos.get(i);
                            String path = recordInfo.getPath();
                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                // 移除录音列表中不存在录音文件的数据
                                mRecordInfos.remove(recordInfo);

                                Util.log(TAG, "Remove record path: " + path);

                                // Stepping the index back makes the loop check the row that moved
                                // into the removed slot: with three rows and index 1 missing, the
                                // loop then looks at the old index 2 as index 1.
                                i--;
                                // 删除录音数据库中不存在录音路径的数据
                                int id = recordInfo.getId();
                                RecordDbHelper.deleteRecord(id, mContentResolver);
                            }
                        }
                    }
                    // A new adapter and new listeners are set on every load, so they always point
                    // at the list just read.
                    adapter = new RecordAdapter(mRecordInfos, this);
                    mRecordsLV.setAdapter(adapter);

                    mRecordsLV.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mSelectPosition = position;
                            adapter.setCurrentSelectItem(position);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    mRecordsLV.setOnItemLongClickListener(new OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            RecordInfo recordInfo = mRecordInfos.get(position);
                            itemLongClickDialog(recordInfo);
                            return false;
                        }
                    });

                    // The first row is selected by default; when the list is empty this is still
                    // 0, but the size checks elsewhere keep it from being used.
                    mSelectPosition = 0;
                    adapter.setCurrentSelectItem(0);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.control_btn:
                Util.log(TAG, "Status: " + mStatus);
                // Stopping: the waveform view and the timer go first, then the recorder is stopped
                // and released before the name is asked for.
                if (mStatus == RECORD_START) {
                    mRecordGroup.removeView(mRecroderView);
                    mStatus = RECORD_STOP;

                    mControlBtn.setBackgroundResource(R.drawable.record_control_selector);

                    if (mTimeThread != null) {
                        mTimeThread.setFlag(false);
                    }

                    if (mRecorder != null) {
                        // stop throws IllegalStateException when the recorder is not in a
                        // recording state; it is caught so release still runs and the recorder is
                        // always freed.
                        try {
                            mRecorder.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mRecorder.release();
                        mRecorder = null;

                        // The dialog receives mHandler and the default timestamp name and is not
                        // cancellable; the RECORD_FINISH case in mHandler is where a chosen name
                        // leads to handlerAfterRecord.
                        RecordNameDialog dialog = new RecordNameDialog(this, mHandler, mRecordsName);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    // Starting: the recording panel replaces the list and the button switches to
                    // its stop image before beginRecord runs.
                    mDetailsView.setVisibility(View.VISIBLE);
                    mRecordsLV.setVisibility(View.GONE);
                    mStatus = RECORD_START;

                    mControlBtn.setBackgroundResource(R.drawable.record_stop_selector);
                    beginRecord();
                }
                break;
            case R.id.play_btn:
                Util.log(TAG, "Play position: " + mSelectPosition);
                // Playback hands the file to any app that can view audio; if none exists, the
                // caught ActivityNotFoundException shows a toast instead.
                if (mStatus != RECORD_START && mSelectPosition > -1 && mRecordInfos != null && mRecordInfos.size() > 0) {
                    RecordInfo recordInfo = mRecordInfos.get(mSelectPosition);
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(new File(recordInfo.getPath()));
                        it.setDataAndType(uri, "audio/*");
                        this.startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, getText(R.string.record_no_exist), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.share_btn:
                // Sharing is only offered from history mode with a valid selection.
                if (RECORD_HISTORY == mStatus && mSelectPosition > -1 && mRecordInfos != null
                        && mRecordInfos.size() > 0) {
                    shareWith();
                }
                break;
        }
    }

    /**
     * 把语音作为附件发送给应用列出的指定名单
     */
    private void shareWith() {
        if (mSelectPosition > -1 && mRecordInfos != null && mRecordInfos.size() > 0) {
            RecordInfo recordInfo = mRecordInfos.get(mSelectPosition);
            String path = recordInfo.getPath();
            String name = recordInfo.getName();
            // The file URI goes in EXTRA_STREAM, and the name, when there is one, is added as text
            // after a label string; the chooser lets the user pick the target app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            Uri uri = Uri.fromFile(new File(path));

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recards_name) + name);
            }

            String shareDialogTitle = getString(R.string.please_choose);
            startActivity(Intent.createChooser(intent, shareDialogTitle));
        }
    }

    /**
     * 开始录音
     */
    private void beginRecord() {
        mRecroderView = new RecroderView(this);
        // Recording needs mounted external storage or a pass from Util.checkSDCard; otherwise the
        // method returns having done nothing but create the waveform view.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Util.checkSDCard(this)) {
            // The current time in milliseconds serves as a unique temporary file name until the
            // user supplies one.
            mRecordsName = String.valueOf(System.currentTimeMillis()); // 使用当前时间来命名录音文件
            if (!TextUtils.isEmpty(mRecordsPath)) {
                File file = new File(mRecordsPath);
                // A missing directory is created first; if that fails, a toast is shown and
                // recording does not start.
                if (file != null && !file.exists()) {
                    if (!Util.makeDir(mRecordsPath)) {
                        Toast.makeText(this, getString(R.string.makedir_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                mBeginTimeTV.setText(Util.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

                String dirPath = mRecordsPath;
                // From here mRecordsPath is the file path, for example "dir" becomes
                // "dir/<millis>.amr"; dirPath keeps the directory so abortRecord can restore it.
                mRecordsPath = mRecordsPath + File.separator + mRecordsName + RECORD_SUFFIX;

                mStatus = RECORD_START; // 更改录音状态

                // MediaRecorder needs its settings in this order: source, then output format, then
                // encoder and output file, all before prepare and start.
                mRecorder = new MediaRecorder();
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mRecorder.setOutputFile(mRecordsPath);
                // Handle IOException

                try {
                    // If prepare or start fails, the recorder is released and the page goes back
                    // to the stopped state.
                    mRecorder.prepare();
                    mRecorder.start();
                } catch (IllegalStateException e) {
                    Util.log(TAG, e.getMessage());
                    abortRecord(dirPath);
                    return;
                } catch (IOException e) {
                    Util.log(TAG, e.getMessage());
                    abortRecord(dirPath);
                    return;
                }

                // The waveform view and the timer are only set up after start succeeds, so a
                // failed start leaves neither behind.
                mRecroderView.setRecorder(mRecorder);
                showRecoderView(mRecroderView);

                if (mTimeThread != null) {
                    mTimeThread.setFlag(false);
                }

                // The counter is reset here, before the thread starts, so the timer and the saved
                // duration count only this recording.
                mCurrentTime = 0;
                mTimeThread = new UpdateTimeThread(true);
                mTimeThread.start();
            }
        }
    }

    /**
     * Releases the recorder that failed to start, restores the directory path and returns the
     * status and button to the stopped state so the next attempt starts clean.
     */
    private void abortRecord(String dirPath) {
        mRecorder.release();
        mRecorder = null;
        mRecordsPath = dirPath;
        mStatus = RECORD_STOP;
        mControlBtn.setBackgroundResource(R.drawable.record_control_selector);
    }

    /**
     * 显示动态录音图标
     *
     * @param rv 录音动态波形view
     */
    private void showRecoderView(View rv) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The 30 margin is in pixels, as setMargins takes raw pixel values.
        params.setMargins(0, 30, 0, 0);
        mRecordGroup.addView(rv, params);
    }

    /**
     * 格式化录音时间 mm : ss
     *
     * @param time
     * @return mm:ss
     */
    private String converTimeForShow(int time) {
        // Splits seconds into two-digit fields: 125 gives 2 minutes and 5 seconds, shown as
        // "02:05", and 45 gives "00:45". Values of 100 minutes or more keep all their digits, such
        // as "100:00".
        int minutes = time / 60; // 转换为(分钟)
        int seconds;
        if (minutes > 0) {
            seconds = time - minutes * 60;
        } else {
            seconds = time;
        }

        String minutesStr = String.valueOf(minutes);
        String secondsStr = String.valueOf(seconds);

        if (minutesStr.length() == 1) {
            minutesStr = "0" + minutesStr;
        }

        if (secondsStr.length() == 1) {
            secondsStr = "0" + secondsStr;
        }
        return String.valueOf(minutesStr + ":" + secondsStr);
    }

    /**
     * 格式化录音时间 x分y秒/x秒
     *
     * @param time
     * @return 录音时间 x分y秒,x秒
     */
    private String converTimeForDB(int time) {
        // Builds the duration text saved to the database from localized unit strings: 125 becomes
        // 2, the minute string, 5 and the second string; under 60, only the seconds and the second
        // string are used.
        int minutes = time / 60; // 转换为(分钟)
        String timeStr = "";
        if (minutes > 0) {
            int seconds = time - minutes * 60;

            String minutesStr = String.valueOf(minutes);
            String secondsStr = String.valueOf(seconds);

            timeStr =
                    String.valueOf(minutesStr + getResources().getString(R.string.record_min) + secondsStr
                            + getResources().getString(R.string.second));
        } else {
            timeStr = String.valueOf(time + getResources().getString(R.string.second));
        }

        return timeStr;
    }

    /**
     * 停止录音,保存录音文件
     */
    private void handlerAfterRecord() {
        ContentValues recordValues = new ContentValues();

        // Renames the timestamp file to the chosen name in the same directory. If that name
        // already exists or the rename fails, the old path is kept and the row points at the file
        // as it is.
        String oldPath = mRecordsPath;
        int position = oldPath.lastIndexOf(File.separator);
        mRecordsPath = oldPath.substring(0, position) + File.separator + mRecordsName + RECORD_SUFFIX;

        File file = new File(oldPath);
        File newFile = new File(mRecordsPath);
        if (newFile.exists() || !file.renameTo(newFile)) {
            mRecordsPath = oldPath;
        }

        recordValues.put("path", mRecordsPath);
        recordValues.put("name", mRecordsName);

        // The duration comes from the seconds counter kept by the timer thread, not from the audio
        // file itself.
        recordValues.put("timeLength", converTimeForDB(mCurrentTime));
        recordValues.put("recordDate", Util.getCurrentTime("yyyy-MM-dd"));
        // A row is only written here, so a recording left by pressing back before naming it never
        // reaches the database.
        RecordDbHelper.addRecords(recordValues, mContentResolver);

        // 存储当前需要返回的数据包
        Intent dataIntent = new Intent();
        Uri uri = Uri.fromFile(new File(mRecordsPath));
        dataIntent.setData(uri);

        // The caller receives a file URI of the saved recording as the result data.
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * 生成录音菜单
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The recording menu only appears in history mode; in other states the menu is left as the
        // superclass builds it.
        if (RECORD_HISTORY == mStatus) {
            menu.clear();

            // 创建录音菜单
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.record_menu, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 生成录音菜单按钮的事件监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.record_rename:
                // Renaming opens the dialog only when a row is selected; the dialog's confirm
                // listener does the rename.
                if (mSelectPosition > -1 && mRecordInfos != null && mRecordInfos.size() > 0) {
                    if (mReNameDialog != null) {
                        mReNameDialog.show();
                    }
                }
                break;
            case R.id.record_send:
                shareWith();
                break;
            case R.id.record_insert:
                if (mSelectPosition > -1 && mRecordInfos != null && mRecordInfos.size() > 0) {
                    RecordInfo recordInfo = mRecordInfos.get(mSelectPosition);
                    if (recordInfo != null) {
                        returnBundle(recordInfo);
                    }
                }
                break;
            case R.id.record_delete:
                if (mSelectPosition > -1 && mRecordInfos != null && mRecordInfos.size() > 0) {
                    new CustomDialogBuilder(this).setTitle(R.string.record_delete_dialog_title)
                            .setMessage(R.string.record_delete_dialog_message)
                            .setPositiveButton(R.string.confirm, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Deletes the file, the database row and the list entry, in
                                    // that order, using the selection at the moment confirm is
                                    // pressed.
                                    RecordInfo recordInfo = mRecordInfos.get(mSelectPosition);
                                    File file = new File(recordInfo.getPath());
                                    file.delete();
                                    RecordDbHelper.deleteRecord(recordInfo.getId(), getContentResolver());
                                    mRecordInfos.remove(mSelectPosition);
                                    // Keeps the selection within the shortened list: deleting the
                                    // last of three rows at index 2 gives min(2, 1) = 1, and
                                    // deleting the only row gives -1, which turns off all
                                    // selection-based actions.
                                    mSelectPosition = Math.min(mSelectPosition, mRecordInfos.size() - 1);
                                    adapter.setCurrentSelectItem(mSelectPosition);
                                    adapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(R.string.cancel, null).show(null);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 录音文件插入邮件正文中
     *
     * @param recordInfo
     */
    private void returnBundle(RecordInfo recordInfo) {
        // The caller gets the recording's file URI as the result data, and the activity closes at
        // once.
        Intent dataIntent = new Intent();
        // 存储当前需要返回的数据包
        dataIntent.setData(Uri.fromFile(new File(recordInfo.getPath())));
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * 长按录音文件列表项,弹出菜单
     *
     * @param recordInfo 录音文件
     */
    public void itemLongClickDialog(final RecordInfo recordInfo) {
        // The menu has a single entry, so the only index handled is DIALOG_INSERT.
        String[] items = new String[] {getString(R.string.record_insert)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case DIALOG_INSERT: // 插入正文事件
                        returnBundle(recordInfo);
                        break;
                }
            }
        }).show();
    }

    /**
     * Posts one elapsed-time message to mHandler per second until its flag is cleared; it never
     * touches views itself.
     */
    class UpdateTimeThread extends Thread {

        private boolean flag;

        private UpdateTimeThread(boolean flag) {
            this.flag = flag;
        }

        public void run() {
            // Clearing the flag ends the loop only after the current sleep, so one more time
            // message may still arrive after a stop.
            while (flag) {
                try {
                    sleep(1000); // 1秒更新一次录音时间
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message timeMessage = new Message();
                // The post-increment shows the count before adding one: after the first second
                // "00:00" is shown and mCurrentTime becomes 1.
                timeMessage.obj = converTimeForShow(mCurrentTime++);
                timeMessage.what = UPDATE_TIME_TV;

                mHandler.sendMessage(timeMessage);
            }
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the timer and recorder are released and the waveform view removed, with no
        // save; returning super's result lets the default back handling go ahead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Util.log(TAG, "onKeyDown -- called" + mRecordGroup.getChildCount());

            if (mTimeThread != null) {
                mTimeThread.setFlag(false);
            }

            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            // removeView时已经先addview
            if (mRecordGroup.getChildCount() == 3) {
                // Removal only happens when the group has exactly three children.
                mRecordGroup.removeView(mRecroderView);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Util.log(TAG, "onDestroy -- called");
        // Stops the timer thread and frees the recorder in case the activity is destroyed without
        // going through stop or back.
        if (mTimeThread != null) {
            mTimeThread.setFlag(false);
        }

        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mRecordInfos = null;
        super.onDestroy();
    }
}
