/*
 * An ImageSpan that draws a bitmap inside edit text and, when its onClick runs, opens the stored
 * media file in a viewer the user picks for the given MIME type. If the path is empty or the file
 * does not exist, it shows a toast instead.
 */
package com.huawei.dsm.mail.page.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.UpdateAppearance;
import android.view.View;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.util.Util;

import java.io.File;

/**
 * 
 * UI 编辑框内添加播放语音的span
 */

public class MediaPlaySpan extends ImageSpan implements UpdateAppearance
{

    /**
     * log tag
     */
    private static final String TAG = "RecordPlaySpan";
    
    private String mRecordPath;
    
    private Activity mActivity;
    
    private String mMediatype;

    /**
     * 构造函数
     * 
     * @param b b
     * @param aActivity aActivity
     * @param path  文件路径
     * @param mtype  语音文件类型
     */
    public MediaPlaySpan(Bitmap b, Activity aActivity, String path, String mtype)
    {
        super(b);
        mRecordPath = path;
        mActivity = aActivity;
        mMediatype=mtype;
    }

    /**
     * ImageSpan does not call this itself, so the hosting text view or its movement handling must
     * forward clicks to it.
     */
    public void onClick(View widget)
    {
        Util.log(TAG, "begin play..." + mRecordPath);
        if(TextUtils.isEmpty(mRecordPath) || !(new File(mRecordPath)).exists())
        {
            Toast.makeText(widget.getContext(), widget.getContext().getString(R.string.record_no_exist), Toast.LENGTH_LONG).show();
        }else
        {
            Intent intent=new Intent();
            // The chooser is started through the stored activity. The new-task flag lets the
            // chosen viewer run in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(mRecordPath)),mMediatype);
            mActivity.startActivity(Intent.createChooser(intent,mActivity.getString(R.string.please_choose)));
        }
        

    }
}
