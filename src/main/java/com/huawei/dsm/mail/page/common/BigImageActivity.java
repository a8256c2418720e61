/*
 * Full-screen viewer for one image file whose path arrives in the launching Intent under
 * INTENT_PATH. onCreate reads the path, binds the back button and image view, then decodes the
 * file scaled to the width through ImageUtil and shows it. An empty path, a missing file or a
 * failed decode closes the activity, the last one after a toast. An out-of-memory error during
 * decode is only logged and leaves the screen open without an image. The decoded bitmap is held in
 * one field so it can be recycled before another decode.
 */
package com.huawei.dsm.mail.page.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.util.ImageUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.File;

/**
 * 展示大图时的页面
 */
public class BigImageActivity extends K9Activity
{
    
    private static final String TAG = "BigImageActivity";
    
    /**
     * 图片路径 图片路径
     * 
     * */
    public static final String INTENT_PATH = "path";
    
    /**
     * 展示图片用的imageview imageview
     * 
     * */
    private ImageView mImageView;
    
    /**
     * 图片路径 图片路径
     * 
     * */
    private String mImageUrl = "";
    
    /**
     * Bitmap currently shown; recyle() releases it before it is replaced.
     */
    private Bitmap mPhoto;
    
    /*
     * (non-Javadoc)
     * 
     * @参数 savedInstanceState
     * 
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trends_bigimage);
        // Order matters: initData sets mImageUrl and initLayout sets mImageView, and
        // setupImageView reads both.
        initData();
        initLayout();
        setupImageView();
    }
    
    /**
     * 初始化图片
     */
    private void setupImageView()
    {
        if (!TextUtils.isEmpty(mImageUrl))
        {
            File imageFile = new File(mImageUrl);
            if (imageFile.exists())
            {
                try
                {
                    // Any earlier bitmap is freed before decoding, so two large bitmaps are not
                    // held at the same time.
                    recyle();
                    mPhoto = ImageUtil.getFitBitmapAccordingWidth(mImageUrl);
                    if (null == mPhoto)
                    {
                        Util.log("BigImageActivity",
                                "[setupImageView]:image bitmap is null");
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.publishblog_load_pic_fail),
                                Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    mImageView.setImageBitmap(mPhoto);
                }
                catch (OutOfMemoryError e)
                {
                    // Memory ran out while decoding; the activity is not finished, so the user
                    // sees an empty view and can leave with the back button.
                    e.printStackTrace();
                    Util.log("BigImageActivity",
                            "[setupImageView()]:outofMemoryError");
                }
            }
            else
            {
                Util.log("BigImageActivity",
                        "[setupImageView]:image file is not exits.");
                finish();
                return;
            }
        }
        else
        {
            Util.log("BigImageActivity",
                    "[setupImageView]:image path is null.");
            finish();
        }
    }
    
    private void initLayout()
    {
        Button backBtn = (Button)this.findViewById(R.id.trends_bigimage_back);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mImageView = (ImageView)this
                .findViewById(R.id.trends_bigimage_imageview);
    }
    
    /**
     * 初始化参数
     */
    private void initData()
    {
        Intent intent = this.getIntent();
        Util.log(TAG, "intent " + intent.getAction());
        // getStringExtra gives null when the extra is absent; setupImageView treats that like an
        // empty path and finishes.
        mImageUrl = intent.getStringExtra(INTENT_PATH);
    }
    
    private void recyle()
    {
        // The isRecycled check keeps a bitmap from being recycled twice; System.gc only requests a
        // collection.
        if (mPhoto != null && !mPhoto.isRecycled())
        {
            mPhoto.recycle();
        }
        System.gc();
    }
}
