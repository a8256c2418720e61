/*
 * Lists the in-progress download tasks returned by the DownloadManager singleton. The adapter
 * keeps the list returned by getDownloadTaskList, counts and binds rows from it, and removeTask
 * deletes from that same list. getView reuses row views through a tagged ViewHolder, fills name,
 * size and, for APK tasks, version and icon, then wires a progress listener and a cancel button
 * bound to the row position. remove hands a task to the activity, and refreshListView asks the
 * activity to redraw this adapter.
 */
package com.huawei.dsm.mail.download;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.download.util.DownloadProgressListener;
import com.huawei.dsm.mail.download.util.ImageGetter;
import com.huawei.dsm.mail.download.util.ListViewRefresher;
import com.huawei.dsm.mail.download.util.WebDiskIconUtil;

import java.util.List;

public class DownloadingAdapter extends BaseAdapter implements ListViewRefresher {

    private List<DownloadTask> taskList;

    private LayoutInflater mLayoutInflater;

    private DownloadManagerActivity mContext;

    private ImageGetter imageGetter;
    private String downloadingMsg;
    private WebDiskIconUtil iconUtils;

    public DownloadingAdapter(DownloadManagerActivity context) {
        DownloadManager manager = DownloadManager.getInstance();
        taskList = manager.getDownloadTaskList();
        manager.registerDownloadingListRefresher(this);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        downloadingMsg = mContext.getString(R.string.downloading_msg);
        imageGetter = new ImageGetter(this);
        iconUtils = new WebDiskIconUtil(mContext);
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when tasks before a row are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view without a tag is inflated again; the tag is only set after binding finishes, at
        // the end of this method.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mLayoutInflater.inflate(R.layout.downloading_list_item, null);
            holder = new ViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mSize = (TextView) convertView.findViewById(R.id.size);
            holder.mVersion = (TextView) convertView.findViewById(R.id.version);
            holder.mCancelButton = (Button) convertView.findViewById(R.id.download_cancel);
            holder.mDownloadTextView = (TextView) convertView.findViewById(R.id.downloading_bottom_tv);
            holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.download_ing_progress);
            // Made once per new row; setDownloadTask below points it at whichever task the row
            // shows now.
            holder.progressListener = new DownloadProgressListener(holder.mProgressBar,
                    holder.mDownloadTextView, downloadingMsg);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadTask task = taskList.get(position);
        String fileName = task.getFileName();
        holder.mName.setText(fileName);

        holder.mSize.setText(task.getFileSizeWithUnit());
        // Icon choice for APK tasks: a nonzero resource id wins; otherwise a non-empty image path
        // is tried through ImageGetter, and if it returns no bitmap yet, an icon derived from the
        // file name is used. Other tasks get the placeholder.
        if (task instanceof ApkDownloadTask) {
            holder.mVersion.setText(((ApkDownloadTask) task).getFileversion());
            int image = ((ApkDownloadTask) task).getImageId();
            if (image != 0) {
                holder.mIcon.setImageResource(image);
            } else {
                String imgPath = ((ApkDownloadTask) task).getImage();
                if (!TextUtils.isEmpty(imgPath)) {
                    Bitmap bitmap = imageGetter.getBitmap(holder.mIcon, fileName, imgPath);
                    Log.i("DownloadingAdapter", "to get Image");
                    if (bitmap != null) {
                        holder.mIcon.setImageBitmap(bitmap);
                    } else {
                        holder.mIcon.setImageDrawable(getIcon(fileName));
                    }
                } else {
                    holder.mIcon.setImageDrawable(getIcon(fileName));
                }
                Log.d("DownloadingAdapter", "imgPath:" + imgPath);
            }
        } else {
            holder.mIcon.setImageResource(R.drawable.attached_image_placeholder);
        }

        // Each bind gives the task a fresh listener on this row's bar and label, separate from the
        // holder's own listener.
        task.setProgressListener(new DownloadProgressListener(holder.mProgressBar,
                holder.mDownloadTextView, downloadingMsg));
        // The listener captures the position at bind time, so a click cancels whatever task sits
        // at that index then.
        holder.mCancelButton.setOnClickListener(new CancelButtonListener(position));
        holder.progressListener.setDownloadTask(task);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void refreshListView() {
        if (mContext != null) {
            mContext.refreshListView(this);
        }
    }

    private class ViewHolder {
        private ImageView mIcon;
        private TextView mName;
        private TextView mSize;
        private TextView mVersion;
        private Button mCancelButton;
        private DownloadProgressListener progressListener;
        private TextView mDownloadTextView;
        private ProgressBar mProgressBar;
    }

    @Override
    public void refreshListView(String filename, Bitmap thumbnail, ImageView iconView) {

    }
    /**
     * Wraps the bitmap that WebDiskIconUtil picks for this file name in a drawable.
     */
    public Drawable getIcon(String mFilePath) {
        BitmapDrawable bd = new BitmapDrawable(iconUtils.fromFileName(mFilePath));

        return bd;
    }

    private class CancelButtonListener implements View.OnClickListener {
        private int position;

        public CancelButtonListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            // Bounds are checked at click time because the list can shrink after the row was
            // bound; with two tasks left, a captured position of 2 does nothing.
            if (taskList.size() > 0 && position < taskList.size()) {
                taskList.get(position).cancel();
            }
        }
    }

    @Override
    public void remove(DownloadTask downloadTask) {
        if (mContext != null) {
            mContext.remove(downloadTask);
        }
    }

    public void removeTask(DownloadTask task) {
        taskList.remove(task);
    }

}
