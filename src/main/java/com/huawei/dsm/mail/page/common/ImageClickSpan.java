/*
 * ImageSpan for an inline picture that also keeps the file path, position and name of the image it
 * shows. After construction, init must supply the activity and the path, because a tap uses both.
 * When CommonEditText reports a tap, onClick opens BigImageActivity with the path if the file
 * still exists and shows a toast otherwise. getSource returns the path.
 */
package com.huawei.dsm.mail.page.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.UpdateAppearance;
import android.view.View;
import android.widget.Toast;

import com.huawei.dsm.mail.R;

import java.io.File;

public class ImageClickSpan extends ImageSpan implements UpdateAppearance
{
    private String mImagePath;
    
    private int mPosition;
    
    private String mName;
    
    public String getmImagePath()
    {
        return mImagePath;
    }
    
    public void setmImagePath(String mImagePath)
    {
        this.mImagePath = mImagePath;
    }
    
    public int getmPosition()
    {
        return mPosition;
    }
    
    public void setmPosition(int mPosition)
    {
        this.mPosition = mPosition;
    }
    
    public String getmName()
    {
        return mName;
    }
    
    public void setmName(String mName)
    {
        this.mName = mName;
    }

    private Activity mActivity;
    public ImageClickSpan(Bitmap b)
    {
        super(b);
    }
    
    public void init(Activity activity, String path, int position, String name)
    {
        this.mActivity = activity;
        this.mImagePath = path;
        this.mPosition = position;
        this.mName = name;
    }
    
    public void onClick(View widget, int status)
    {
        // 跳转到大图去
        if(!TextUtils.isEmpty(mImagePath) && new File(mImagePath).exists())
        {
            // The path goes under BigImageActivity.INTENT_PATH, the key that activity reads.
            Intent showIntent = new Intent(widget.getContext(), BigImageActivity.class);
            showIntent.putExtra(BigImageActivity.INTENT_PATH, mImagePath);
            mActivity.startActivity(showIntent);
        }
        else
        {
            Toast.makeText(widget.getContext(), widget.getContext().getString(R.string.publishblog_origin_image_prompt), Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public String getSource()
    {
        return mImagePath;
    }
}
