/*
 * Shows a cursor of finished downloads as list rows, each with name, size, time, id, version, an
 * icon and either an action button or a status label. bindView copies the row's columns into one
 * shared ViewHolder, and then bindIconView and bindButtonView work from that holder, so both must
 * run after those reads within the same bind. Icons come from a soft-reference cache keyed by file
 * path; on a miss the row shows a placeholder and asks IconUtils, which holds this adapter as its
 * refresher, and refreshListView(filename, thumbnail, iconView) later stores the thumbnail and
 * sets it on the view. Pressing Install registers a package broadcast receiver that hides the
 * row's button when a package is added and then unregisters itself.
 */
package com.huawei.dsm.mail.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.download.util.ApkDetector;
import com.huawei.dsm.mail.download.util.FileInfo;
import com.huawei.dsm.mail.download.util.IconUtils;
import com.huawei.dsm.mail.download.util.ListViewRefresher;
import com.huawei.dsm.mail.util.FileUtils;
import com.huawei.dsm.mail.util.MimeTypeParser;
import com.huawei.dsm.mail.util.MimeTypes;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DownloadedAdapter extends CursorAdapter implements ListViewRefresher {

    private static final String TAG = "DownloadedAdapter";

    public static final String MIME_TYPE_PREFIX = "content://org.openintents.filemanager/mimetype/";

    /**
     * A single holder is shared by every row and only describes the row currently being bound;
     * each bindView overwrites all of its fields.
     */
    private ViewHolder viewHolder;

    /**
     * Cached thumbnails keyed by file path. The collector may clear a SoftReference, so every
     * lookup must check get() for null and treat that as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Set to true when refreshListView receives both a null filename and a null thumbnail, and to
     * false for any other thumbnail delivery; read through getFlag.
     */
    private boolean dataChanged;

    private IconUtils iconUtils;

    private Map<ImageView, String> viewMap = new HashMap<ImageView, String>();

    private Drawable loadingImage;

    private DownloadManagerActivity mContext;

    /**
     * Registers this adapter with the DownloadManager singleton as the downloaded-list refresher,
     * and gives IconUtils this adapter so icon results come back to refreshListView.
     */
    public DownloadedAdapter(DownloadManagerActivity context, Cursor c) {
        super(context, c);
        mContext = context;
        DownloadManager.getInstance().registerDownloadedListRefresher(this);
        viewHolder = new ViewHolder();
        iconUtils = new IconUtils(mContext, this);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        viewHolder.mIcon = (ImageView) view.findViewById(R.id.downloaded_icon);
        viewHolder.mName = (TextView) view.findViewById(R.id.downloaded_name);
        viewHolder.mSize = (TextView) view.findViewById(R.id.downloaded_size);
        viewHolder.mTime = (TextView) view.findViewById(R.id.downloaded_time);
        viewHolder.mButton = (Button) view.findViewById(R.id.downloaded_button);
        viewHolder.textView = (TextView) view.findViewById(R.id.downloaded_tv);
        viewHolder.taskID = (TextView) view.findViewById(R.id.downloaded_taskID);
        viewHolder.mVersion = (TextView) view.findViewById(R.id.downloaded_version);
        viewHolder.filename = cursor.getString(cursor.getColumnIndex("name"));
        viewHolder.path = cursor.getString(cursor.getColumnIndex("path"));
        viewHolder.versionCode = cursor.getString(cursor.getColumnIndex("versioncode"));

        viewHolder.mName.setText(viewHolder.filename);
        // The size column holds a long byte count, which FileInfo.sizeString turns into display
        // text.
        viewHolder.mSize.setText(FileInfo.sizeString(cursor.getLong(cursor
                .getColumnIndex("size"))));
        viewHolder.mTime.setText(cursor.getString(cursor.getColumnIndex("time")));
        viewHolder.taskID.setText(cursor.getString(cursor.getColumnIndex("_id")));
        viewHolder.mVersion.setText(viewHolder.versionCode);

        // Both helpers read filename and path from the shared holder, so they must run after the
        // column values above have been stored.
        bindIconView();
        bindButtonView();
    }

    /**
     * The existing-file check overrides the install state: a missing file always shows the red
     * deleted label, even for an APK that reports an update.
     */
    private void bindButtonView() {

        // install state: 1 = latest version installed, 3 = update available, otherwise installable
        int installFlag = 2;
        // Only the exact suffixes .apk and .APK count as packages; a name ending in .Apk keeps
        // flag 2 and gets an Open button.
        if (viewHolder.filename.endsWith(".apk") || viewHolder.filename.endsWith(".APK")) {
            installFlag = ApkDetector.shouldUpdate(mContext, viewHolder.path);
        }
        File file = new File(viewHolder.path);
        if (file.exists()) {
            if (installFlag == 1) {
                viewHolder.mButton.setVisibility(View.INVISIBLE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(R.string.downloaded_installed);
                viewHolder.textView.setTextColor(Color.GREEN);
            } else {
                if (viewHolder.filename.endsWith(".apk") || viewHolder.filename.endsWith(".APK")) {
                    // Any flag other than 1 or 3 for a package, for example 2, produces the
                    // Install label.
                    if (installFlag == 3) {
                        viewHolder.mButton.setText(R.string.download_update);
                        viewHolder.mButton.setTextColor(Color.BLUE);
                    } else {
                        viewHolder.mButton.setText(R.string.download_install);
                        viewHolder.mButton.setTextColor(Color.DKGRAY);
                    }
                } else {
                    viewHolder.mButton.setText(R.string.download_open);
                }
                // A new listener is made on each bind and captures this row's button, label and
                // path, so a click acts on this row even after the shared holder has moved on to
                // another row.
                viewHolder.mButton.setOnClickListener(new ButtonListener(viewHolder.mButton, viewHolder.textView,
                        viewHolder.path));
                viewHolder.mButton.setVisibility(View.VISIBLE);
                viewHolder.textView.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.mButton.setVisibility(View.INVISIBLE);
            viewHolder.textView.setVisibility(View.VISIBLE);
            viewHolder.textView.setText(R.string.downloaded_file_delelted);
            viewHolder.textView.setTextColor(Color.RED);
        }
    }

    /**
     * A cache hit sets the bitmap at once. On a miss the placeholder is loaded once and reused,
     * and the view is tagged with the path so a late thumbnail is applied only while the tag still
     * matches.
     */
    private void bindIconView() {
        Bitmap bitmap = null;
        if (bitmaps.get(viewHolder.path) != null) {
            bitmap = bitmaps.get(viewHolder.path).get();
        }
        if (bitmap != null) {
            viewHolder.mIcon.setTag(viewHolder.path);
            viewHolder.mIcon.setImageBitmap(bitmap);
        } else {
            if (loadingImage == null)
                loadingImage = mContext.getResources().getDrawable(R.drawable.attached_image_placeholder);
            viewHolder.mIcon.setImageDrawable(loadingImage);

            viewMap.put(viewHolder.mIcon, viewHolder.path);
            viewHolder.mIcon.setTag(viewHolder.path);

            iconUtils.getImage(viewHolder.mIcon, viewHolder.path);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.downloaded_list_item_view, null);
        return view;
    }

    @Override
    public void remove(DownloadTask downloadTask) {
    }

    @Override
    public void refreshListView() {
        if (mContext != null) {
            mContext.refreshListView(this);
        }

    }
    /**
     * Created on the first Install click, reused by later clicks, and set back to null by the
     * receiver itself once it gets a package broadcast.
     */
    private ApkInstallReceiver apkInstallReceiver;

    /**
     * Only unregisters when a receiver is still registered, i.e. after an Install click and before
     * it has unregistered itself in onReceive, which clears the reference.
     */
    public void unRegisterApkInstallReceiver() {
        if (apkInstallReceiver != null && mContext != null) {
            apkInstallReceiver.unregisterReceiver(mContext);
        }
    }

    /**
     * The action is chosen by comparing the button text with the Install string, so an Update or
     * Open button takes the second branch, which opens the file with a VIEW intent typed from its
     * name.
     */
    class ButtonListener implements View.OnClickListener {
        private Button button;
        private String path;
        private TextView textView;

        public ButtonListener(Button button, TextView textView, String path) {
            this.button = button;
            this.path = path;
            this.textView = textView;
        }

        public void onClick(View v) {
            if (button.getText().toString().equals(mContext.getString(R.string.download_install))) {
                if (apkInstallReceiver == null) {
                    apkInstallReceiver = new ApkInstallReceiver();
                }
                // Each Install click points the receiver at the clicked row, so only the most
                // recently clicked row is hidden when a package is added.
                apkInstallReceiver.buttonListener = this;
                apkInstallReceiver.registerReceiver(mContext);
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file:///" + path), "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Log.i("AicoMail", TAG + "apk install failed!" + e.toString());
                }
            } else {
                File aFile = new File(path);
                if (!aFile.exists()) {
                    Toast.makeText(mContext, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = FileUtils.getUri(aFile);
                    MimeTypeParser mtp = new MimeTypeParser();

                    MimeTypes mimeType;
                    // The mime table is parsed from the XML resource on every click; a parse or IO
                    // error is rethrown as an unchecked exception.
                    XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
                    try {
                        mimeType = mtp.fromXmlResource(in);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
                    } catch (IOException e) {
                        Log.e("AicoMail", TAG + "PreselectedChannelsActivity: IOException", e);
                        throw new RuntimeException("PreselectedChannelsActivity: IOException");
                    }
                    String type = mimeType.getMimeType(aFile.getName());

                    intent.setDataAndType(data, type);

                    // When the hosting activity's extras carry an intent with action GET_CONTENT,
                    // the click returns the prefixed file path as the result to the parent
                    // activity and finishes, instead of launching a viewer.
                    Intent originalIntent = mContext.getIntent();
                    Bundle bu = originalIntent.getExtras();
                    Intent it = null;
                    if (bu != null) {
                        it = (Intent) bu.getParcelable("intent");
                    }

                    if (it != null && it.getAction() != null
                            && it.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                        it.setData(Uri.parse(MIME_TYPE_PREFIX + aFile));
                        mContext.getParent().setResult(Activity.RESULT_OK, it);
                        mContext.finish();
                    } else {
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, R.string.application_not_available,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for package added, removed and replaced broadcasts with the package scheme. Any of
     * them unregisters the receiver and clears the adapter's field, but only ADDED hides the
     * button and shows the label.
     */
    private class ApkInstallReceiver extends BroadcastReceiver {
        private ButtonListener buttonListener;

        private IntentFilter mIntentFilter;

        public void registerReceiver(Context context) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addDataScheme("package");
            mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            mIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            context.registerReceiver(this, mIntentFilter);
        }

        public void unregisterReceiver(Context context) {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                buttonListener.button.setVisibility(View.INVISIBLE);
                buttonListener.textView.setVisibility(View.VISIBLE);
            }
            unregisterReceiver(mContext);
            apkInstallReceiver = null;
        }
    }

    /**
     * The filename key matches the path key read in bindIconView. A missing or cleared entry is
     * replaced; a live one is kept. Both arguments null means the data changed, and the whole list
     * is refreshed.
     */
    @Override
    public void refreshListView(String filename, Bitmap thumbnail, ImageView iconView) {
        if (!bitmaps.containsKey(filename) || bitmaps.get(filename).get() == null) {
            bitmaps.put(filename, new SoftReference<Bitmap>(thumbnail));
            Log.i("AicoMail", TAG + "put image to hashmap,bitmap size is " + bitmaps.size());
        }
        if (filename == null && thumbnail == null) {
            setFlag(true);
            if (mContext != null) {
                mContext.refreshListView(this);
            }
        } else {
            setFlag(false);
            final ImageView view = iconView;
            final String str = filename;
            final Bitmap bitmap = thumbnail;
            // The view may have been rebound to another path since the request; for example, a
            // view tagged with a second file ignores the first file's thumbnail.
            if (((String) iconView.getTag()).equals(str)) {
                // Posted to the UI thread, so this callback can be made from any thread.
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    public void setFlag(boolean datachanged) {
        this.dataChanged = datachanged;
    }

    public boolean getFlag() {
        return dataChanged;
    }

    /**
     * Views found in the current row plus the cursor values of that row; versionCode starts empty
     * and is replaced by the cursor value on each bind.
     */
    private class ViewHolder {
        public ImageView mIcon;
        public TextView mName;
        public TextView mSize;
        public TextView mTime;
        public Button mButton;
        public TextView textView;
        public TextView taskID;
        public TextView mVersion;
        public String path;
        public String filename;
        public String versionCode = "";
    }

}
