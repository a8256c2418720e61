/*
 * Obtains one picture, either from the camera (into a new JPEG file under the directory given by
 * the intent's "mailPath" extra) or from an image picker, then shows a width-limited thumbnail in
 * a TouchView where the user can rotate, crop, zoom or retake it. Pressing "use" hands back a file
 * path. The launching intent's action sets bits in mFlag. Those bits decide which source onResume
 * starts (only once, guarded by FLAG_IS_SECOND_IN), the retake button label, and how the result is
 * delivered. Pictures come back through onActivityResult. The Handler receives the location
 * address and load failures on the main thread. mFlag and the capture path are kept in the saved
 * instance state so they survive recreation while the camera is in front.
 */
package com.huawei.dsm.mail.page.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;
import com.huawei.dsm.mail.page.common.picture.TouchView;
import com.huawei.dsm.mail.util.FusionCode;
import com.huawei.dsm.mail.util.ImageUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ImageHandleActivity extends K9Activity implements View.OnClickListener
{
	private static final String TAG = "ImageHandleActivity";

	private static final String STATE_FLAG = "flag";

	private static final String STATE_IMAGE_PATH = "image_path";
	
	public static final String INTENT_FAST_CAMERA_ACTION = "com.huawei.dsm.mail.ui.trends.fastcamear";
    public static final String INTENT_SELECT_FROM_PHOTOGRATH_ACTION = "com.huawei.dsm.mail.ui.trends.select.phohograth";
    public static final String INTENT_PUBLISH_BLOG_ACTION = "com.huawei.dsm.mail.ui.trends.publishblog";
	
	public static final String FLAG_BITMAP_PATH = "bitmap_path";
	public static final String FLAG_URL = "url";
	public static final String FLAG_SCALE_BITMAP = "scale_bitmap";
	public static final String FLAG_IMAGE_DESCRIBE = "describe";
	public static final String FLAG_IMAGE_BASE64_STRING = "str_image";
    public static final String FLAG_GPS_ADDRESS = "address";
	
	/**
	 * These state bits share mFlag with FLAG_CAPTUER_IMAGE (0x01) and FLAG_SELECT_IMAGE (0x02), so
	 * all five values must stay distinct powers of two. The REQUEST_CODE_* values are a separate
	 * namespace used only with startActivityForResult.
	 */
	private static final int FLAG_IS_SECOND_IN = 0x04;
	private static final int FLAG_IS_REUSE = 0x08;
	private static final int FLAG_IS_IN_FROM_PUBLISH_BLOG = 0x10;
	
	private static final int FLAG_CAPTUER_IMAGE = 0x01;
    private static final int FLAG_SELECT_IMAGE = 0x02;
    
    private static final int REQUEST_CODE_CAPTUER = 0x04;
    private static final int REQUEST_CODE_CROP = 0x05;
    public static final int REQUEST_CODE_SELECT = 0x02;
    public static final int REQUEST_RESULT_GPS = 6;
    
    private static final int FLAG_UPLOAD_IMAGE_SUC = 2;
    private static final int FLAG_UPLOAD_IMAGE_FAILED = 3;
    private static final int FLAG_HANDLER_LOCATION = 7;
    private static final int FLAG_GPS_ERROR = 1;
    private static final int FLAG_IMAGE_HANDLE = 6;
    
    private static final int SCALING = 20;
    
	/**
	 * Bitmask of mode and state. For example, the publish-blog action gives 0x01|0x10 = 0x11, and
	 * the first onResume turns it into 0x15.
	 */
	private int mFlag = 0;
	
	private String mBookPath;
    private Uri mPhotoUri;
	
	private Bitmap[] mScaleBitmaps;
    /**
     * Holds a soft reference to the current thumbnail under key 0. recyle() recycles whichever
     * entries the collector has not cleared yet.
     */
    private HashMap<Integer, SoftReference<Bitmap>> mTempMap = new HashMap<Integer, SoftReference<Bitmap>>();
	
	private Bitmap mPhoto;
	/**
	 * After a rotate this aliases mPhoto, so the isRecycled checks keep the shared bitmap from
	 * being recycled twice.
	 */
	private Bitmap mPhotoForChange;
	private File imageFile;
	private File mPrevImageFile;
	private String mPrevImagePath;
	
	private Button mBtReuse;
	private Button mBtEdit;
	private TouchView mIv;
	private Button mBtUse;
	
	
	private TableLayout mEditLayout;
	private Button mBtCrop;
	private Button mBtLeft;
	private Button mBtRight;
	
	/**
	 * Path of the file that matches the displayed image. Rotate and crop reset it to null so that
	 * setActivityResult writes the edited bitmap to disk before returning a path.
	 */
	private String mImagePath;
	private String mAddress;
	
	private ImageHandle imageHandle = new ImageHandle(this);
	
    private void prompt(int resid)
    {
        Toast.makeText(this, getResources().getText(resid), Toast.LENGTH_LONG).show();
    }	
	
	private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // 提示不支持GPS定位

            case FLAG_GPS_ERROR:
            	// Dialog id 0 is the progress dialog built by onCreateDialog.
            	removeDialog(0);
                prompt(R.string.publishblog_gps_error_prompt);
                break;
                case FLAG_HANDLER_LOCATION:
                {
                    // A non-empty address only closes the dialog; mAddress is filled from the
                    // FLAG_CURRENT_ADDRESS case instead.
                    String adr = (String)msg.obj;
                    removeDialog(0);
                    if (TextUtils.isEmpty(adr))
                    {
                        prompt(R.string.gps_fail);
                    }
                    break;
                }
                // location result requested in findView()
                case ImageHandle.FLAG_CURRENT_ADDRESS:
                {
                    String str = (String)msg.obj;
                    Util.log(TAG, "address:" + str);
                    // Sent back as the FLAG_GPS_ADDRESS extra in setActivityResult; it stays null
                    // if no address has arrived.
                    mAddress = str;
                    break;
                }
                case FLAG_IMAGE_HANDLE:
                    mIv.setImageBitmap(mPhoto);
                    dismissDialog(0);
                    break;
                case FLAG_UPLOAD_IMAGE_FAILED:
                    prompt(R.string.publishblog_fail);
                    // Posted by setImageBitmap when the path is null or the thumbnail cannot be
                    // decoded, so the screen closes instead of showing nothing.
                    finish();
                    break;
                case FLAG_UPLOAD_IMAGE_SUC:
                    prompt(R.string.publishblog_upload_pic);
                    break;

                default:
                    Util.log(TAG, "error:" + msg.what);
                    break;
            }
        }
    };	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagehandle);
		// Runs before the saved state is read, so on recreation the saved mFlag (which includes
		// FLAG_IS_SECOND_IN) replaces the intent-derived bits and onResume does not launch the
		// camera again.
		handlerIntent();
		// Recreated while the camera is in front: the capture file and the started state are kept.
		if (savedInstanceState != null)
		{
			mFlag = savedInstanceState.getInt(STATE_FLAG);
			mImagePath = savedInstanceState.getString(STATE_IMAGE_PATH);
			if (mImagePath != null)
				imageFile = new File(mImagePath);
		}
		// Called after state restore so the capture-mode check for GPS sees the final mFlag.
		findView();
		onLanguageChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_FLAG, mFlag);
		// mImagePath is stored so imageFile can point at the pending capture target after the
		// process is recreated.
		outState.putString(STATE_IMAGE_PATH, mImagePath);
	}
	
	private void findView()
	{
		mBtReuse = (Button) findViewById(R.id.imagehandle_bt_reuse);
		mBtEdit = (Button) findViewById(R.id.imagehandle_bt_edit);
		mBtEdit.setOnClickListener(this);
		mBtUse = (Button) findViewById(R.id.imagehandle_bt_use);
		mBtUse.setOnClickListener(this);
		mIv = (TouchView) findViewById(R.id.imagehandle_iv);
		
		mBtReuse.setOnClickListener(this);
        mBtUse.setOnClickListener(this);
		
        mEditLayout = (TableLayout) findViewById(R.id.imagehandle_layout);
		mBtCrop = (Button) findViewById(R.id.imagehandle_bt_crop);
		mBtLeft = (Button) findViewById(R.id.imagehandle_bt_left_rotate);
		mBtRight = (Button) findViewById(R.id.imagehandle_bt_right_rotate);
		Button zoomInBtn = (Button)findViewById(R.id.bigpic_zoom_in);
        Button zoomOutBtn = (Button)findViewById(R.id.bigpic_zoom_out);
		mBtLeft.setOnClickListener(this);
		mBtRight.setOnClickListener(this);
		mBtCrop.setOnClickListener(this);
		zoomOutBtn.setOnClickListener(this);
		zoomInBtn.setOnClickListener(this);
        // Runs only in capture mode with the auto-GPS setting on. The answer arrives in mHandler
        // as ImageHandle.FLAG_CURRENT_ADDRESS.
        if ((FLAG_CAPTUER_IMAGE == (mFlag & FLAG_CAPTUER_IMAGE)) && FusionCode.autoInsertGPS)
        {
            // 如果是用户第一次进来，则去取手机定位信息
            Util.log(TAG, "Begin get location auto...");
            imageHandle.getLocation(mHandler, this, ImageHandle.FLAG_CURRENT_ADDRESS);
        }		
	}
	
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The id is ignored, so every dialog id yields the same "please wait" progress dialog.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.reg_wait));
        return dialog;
    }    
	
	/**
	 * Derives the mode bits from the intent action. With no action, no "mailPath" extra, or an
	 * unknown action, mFlag keeps no mode bit and onResume launches nothing.
	 */
	private void handlerIntent()
	{
		Intent intent = getIntent();
		if(intent != null)
		{
			String action = intent.getAction();
			if(TextUtils.isEmpty(action))
				return;
			if(intent.getExtras() != null)
				mBookPath = intent.getStringExtra("mailPath");
			if(TextUtils.isEmpty(mBookPath))
				return;
			File file = new File(mBookPath);
			// 目录不存在
			if (!file.exists())
			{
				// 则创建该目录
				file.mkdirs();
			}
			if(INTENT_FAST_CAMERA_ACTION.equals(action))
			{
				mFlag = mFlag | FLAG_CAPTUER_IMAGE;
			}else if(INTENT_SELECT_FROM_PHOTOGRATH_ACTION.equals(action))
			{
				mFlag = mFlag | FLAG_SELECT_IMAGE;
			}else if(INTENT_PUBLISH_BLOG_ACTION.equals(action))
			{
                mFlag = mFlag | FLAG_CAPTUER_IMAGE | FLAG_IS_IN_FROM_PUBLISH_BLOG;
			}
		}
	}	

	@Override
	public void onResume() {
		super.onResume();
		// Launches the picture source only on the first resume; later resumes, including the one
		// after the camera returns, skip this block.
		if( (mFlag & FLAG_IS_SECOND_IN) != FLAG_IS_SECOND_IN )
		{
			mFlag |= FLAG_IS_SECOND_IN;
            if((mFlag & FLAG_CAPTUER_IMAGE) == FLAG_CAPTUER_IMAGE)
            {
                // File name is the current time in milliseconds plus ".jpg", for example
                // mailPath/<millis>.jpg, so successive captures do not collide.
                imageFile =
                    new File(mBookPath + File.separator + Calendar.getInstance().getTimeInMillis() + ".jpg");
                ImageUtil.startCapture(this, imageFile, REQUEST_CODE_CAPTUER);
                // Recorded before the camera returns so onSaveInstanceState can persist it.
                mImagePath = imageFile.getAbsolutePath();
            }
            else if((mFlag & FLAG_SELECT_IMAGE) == FLAG_SELECT_IMAGE)
            {
                ImageUtil.gotoSelectImage(this,REQUEST_CODE_SELECT);
            }
		}
		
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
            case R.id.imagehandle_bt_crop:
                if(mPhoto != null && mBookPath != null)
                	try {
						// The returned Uri is kept for handleCrop when REQUEST_CODE_CROP comes
						// back.
						mPhotoUri = imageHandle.cropImage(this,REQUEST_CODE_CROP, mPhoto, mBookPath);
					} catch (IOException e) {
						e.printStackTrace();
						prompt(R.string.sd_Unavailable);
					}
                break;
            case R.id.bigpic_zoom_in:
                if (mIv != null)
                {
                    // Zoom in and zoom out differ only in the second argument passed to
                    // TouchView.setScale.
                    mIv.setScale(0.04f, 3);
                }
                break;
            case R.id.bigpic_zoom_out:
                if (mIv != null)
                {
                    mIv.setScale(0.04f, 4);
                }
                break;            
            case R.id.imagehandle_bt_left_rotate:
            	rotate(-90);
                break;
            case R.id.imagehandle_bt_right_rotate:
            	rotate(90);
                break;
			case R.id.imagehandle_bt_reuse:
		        // Retake keeps the previous capture file until a new capture arrives.
		        mPrevImageFile = imageFile;
		        mPrevImagePath = mImagePath;
				if((mFlag & FLAG_CAPTUER_IMAGE) == FLAG_CAPTUER_IMAGE)
	            {
	                imageFile =
	                    new File(mBookPath + File.separator + Calendar.getInstance().getTimeInMillis() + ".jpg");
	                ImageUtil.startCapture(this, imageFile, REQUEST_CODE_CAPTUER);
	                mImagePath = imageFile.getAbsolutePath();
	            }
	            else if((mFlag & FLAG_SELECT_IMAGE) == FLAG_SELECT_IMAGE)
	            {
	                ImageUtil.gotoSelectImage(this,REQUEST_CODE_SELECT);
	            }
				// Tells setImageBitmap to recycle the old bitmaps before it decodes the
				// replacement.
				mFlag = mFlag | FLAG_IS_REUSE;
				break;
			case R.id.imagehandle_bt_edit:
	            // Toggles the edit tools between VISIBLE and INVISIBLE; INVISIBLE keeps their
	            // layout space.
	            int i = View.VISIBLE;
	            if (mEditLayout.getVisibility() == i)
	            {
	                i = View.INVISIBLE;
	            }
	            mEditLayout.setVisibility(i);
				break;
			case R.id.imagehandle_bt_use:
				setActivityResult();
				finish();
				break;
				
            default:
                Util.log(TAG, "error:" + v.getId());
                break;				
		}
	}

	
	/**
	 * The new bitmap is shown before the old ones are recycled, so the view never draws a recycled
	 * bitmap. Clearing mImagePath forces the rotated image to be saved on "use".
	 */
	private void rotate(float degress)
	{
		Bitmap bitmap = imageHandle.rotateBitmap(mPhoto, degress);
		mIv.setImageBitmap(bitmap);
		if(mPhoto != null && !mPhoto.isRecycled())
		{
			mPhoto.recycle();
		}		
		if(mPhotoForChange != null && !mPhotoForChange.isRecycled())
		{
			mPhotoForChange.recycle();
		}
		mPhoto = bitmap;
		mPhotoForChange = mPhoto;
		mImagePath = null;
	}
	
	/**
	 * Fills the reply intent according to the mode bits. When mImagePath is null the bitmap is
	 * saved first; if saving throws, the path extra stays null.
	 */
	private void setActivityResult()
	{
		Intent intent = new Intent();
		intent.putExtra(FLAG_GPS_ADDRESS, mAddress);
		if(mImagePath == null)
		{
			try {
				mImagePath = imageHandle.saveBitmap(mPhoto, this, mBookPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Tested before the plain capture branch, which would also match. For example, mFlag 0x15
		// & 0x11 = 0x11, so the publish-blog caller gets the result.
		if( (mFlag & (FLAG_IS_IN_FROM_PUBLISH_BLOG | FLAG_CAPTUER_IMAGE)) == (FLAG_IS_IN_FROM_PUBLISH_BLOG | FLAG_CAPTUER_IMAGE) )
		{
			intent.putExtra(FLAG_BITMAP_PATH, mImagePath);
			setResult(RESULT_OK, intent);
		}else if((mFlag & FLAG_CAPTUER_IMAGE) == FLAG_CAPTUER_IMAGE)
		{
            intent.putExtra(FLAG_BITMAP_PATH, mImagePath);
			// Plain capture does not return a result; it starts whichever activity handles the
			// fast-camera action, passing the path and address.
			intent.setAction(INTENT_FAST_CAMERA_ACTION);
			startActivity(intent);
		}else if((mFlag & FLAG_SELECT_IMAGE) == FLAG_SELECT_IMAGE)
		{
            intent.putExtra(FLAG_BITMAP_PATH, mImagePath);
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// These byte arrays serve only as null checks for whether loading succeeded.
		byte[] capturedImage = null;
		byte[] selectedImage = null;
		Util.log(TAG, "Captuer activity result: resultCode: " + resultCode);
		
        switch (requestCode)// RequestCode是发送时的类型，
        {

            // 相机返回回来imageFile
            case REQUEST_CODE_CAPTUER:
                // A cancel before any picture is loaded closes the screen. A cancelled retake
                // restores the previous file and path so "use" still returns the shown image.
                if (resultCode == RESULT_CANCELED)
                {
                	if(mPhoto == null)
                		finish();
                	else if(mPrevImageFile != null)
                	{
                		imageFile = mPrevImageFile;
                		mImagePath = mPrevImagePath;
                		mPrevImageFile = null;
                	}
                    return;
                }
                // A new capture replaced the old one, so the earlier file is removed.
                if (mPrevImageFile != null && mPrevImageFile.exists())
                {
                    mPrevImageFile.delete();
                }
                mPrevImageFile = null;
                capturedImage = setImage(data);
                // Null means the target file was missing or empty with no usable data to copy, or
                // the thumbnail could not be decoded.
                if (capturedImage == null)
                {
                    Util.log(TAG, "[onActivityResult]capturedImage is null");
                    finish();
                }
                break;
            case REQUEST_CODE_SELECT:
                if (resultCode == RESULT_CANCELED)
                {
                	if(mPhoto == null)
                		finish();
                    return;
                }
                selectedImage = setImageForSelect(data);
                if (selectedImage == null)
                {
                    Util.log(TAG, "[onActivityResult]selectedImage is null");
                    finish();
                }
                break;                
            case REQUEST_CODE_CROP:
                if (resultCode == RESULT_CANCELED)
                {
                	if(mPhoto == null)
                		finish();
                    return;
                }            	
            	// Reads the crop output through the Uri saved when cropImage was called.
            	Bitmap bitmap = imageHandle.handleCrop(this, data, mPhotoUri);
            	if(bitmap == null)
            	{
            		Util.log(TAG, "[onActivityResult]handlecrop bitmap is null");
            		return;
            	}
            	mIv.setImageBitmap(bitmap);
        		// Each field is replaced only if it held a live bitmap. If rotate made both fields
        		// the same bitmap, the second check sees it already recycled.
        		if(mPhoto != null && !mPhoto.isRecycled())
        		{
        			mPhoto.recycle();
        			mPhoto = bitmap;
        		}
        		if(mPhotoForChange != null && !mPhotoForChange.isRecycled())
        		{
        			mPhotoForChange.recycle();
        			mPhotoForChange = bitmap;
        		}
        		mImagePath = null;
            	
        		break;
        }
        super.onActivityResult(requestCode, resultCode, data);
	
	}
	
    /**
     * Loads the camera result from the capture target file; null when no target was set.
     */
    private byte[] setImage(Intent dataIntent)
    {
        if (imageFile == null)
        {
            return null;
        }
        else
        {
            return setImageBitmap(imageFile.getAbsolutePath(),dataIntent);
        }

    }	

    /**
     * Resolves the picked Uri to a file path and remembers it as the current path. Null result
     * data yields null.
     */
    private byte[] setImageForSelect(Intent resultData)
    {
        byte[] imageDate = null;
        String path = null;
        Uri uri = null;
        if (resultData != null)
        {
            uri = resultData.getData();
            mImagePath = ImageUtil.filterPath(this, uri);
            path = mImagePath;
            imageDate = setImageBitmap(path,resultData);
        }
        return imageDate;
    }	
    
    /**
     * Loads the image at path, falling back to copying the file behind the intent's data Uri into
     * path. It returns null on every failure, but only a null path or a failed decode posts
     * FLAG_UPLOAD_IMAGE_FAILED.
     */
    private byte[] setImageBitmap(String path, Intent dataIntent)
    {
        File f = null;
        byte[] bytes = null;
        String imagePath = null;
        File file = null;
        Uri imageUri = null;
        int width = 0;
        if (path == null)
        {
            Util.log(TAG, "[setImageBitmap]:Path is null");
            mHandler.sendEmptyMessage(FLAG_UPLOAD_IMAGE_FAILED);
        }
        else
        {
            f = new File(path);
            // 文件不存在或为空时，从返回的数据中取图片并复制到目标路径
            if (!f.exists() || f.length() == 0)
            {
                if(dataIntent != null && dataIntent.getData() != null)
                {
                    imageUri = dataIntent.getData();
                    imagePath = ImageUtil.filterPath(this, imageUri);
                
                    if (TextUtils.isEmpty(imagePath))
                    {
                        return bytes;
                    }
                    Util.log(TAG, "imagePath: " + imagePath);
                    file = new File(imagePath);
                    if (file != null && file.exists())
                    {
                        try
                        {
                            Util.copyFile(imagePath, path);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Util.log(TAG, "Copy from " + imagePath + " to " + path + " fail...");
                            return bytes;
                        }
                    }
                    else
                    {
                        Util.log(TAG, "Path: " + imagePath + " do not exist...");
                        return bytes;
                    }
                }else
                {
                    return bytes;
                }
            }
            mImagePath = path;
            if((mFlag & FLAG_IS_REUSE) == FLAG_IS_REUSE)
            {
            	recyle();
            	// Subtraction clears the bit because it is known to be set here; for example, 0x0D
            	// - 0x08 = 0x05.
            	mFlag = mFlag - FLAG_IS_REUSE;
            }
            // Device width minus 20 density-independent pixels. For example, 480 px at density 1.5
            // gives 480 - 30 = 450.
            width = (int) (DSMMail.getDeviceWidth() - SCALING * DSMMail.getDensity());
            mPhoto = ImageUtil.getThumbnailFromLocalImageWithWidth(path, width, -1);
            if (mPhoto != null)
            {
                mIv.setImageBitmap(mPhoto);
                // Callers only test this array for null; its contents are not otherwise used here.
                bytes = imageHandle.getBitmap2Byte(mPhoto);
                // Key 0 is overwritten on each load, so the map holds at most this one entry from
                // this method.
                mTempMap.put(0, new SoftReference<Bitmap>(mPhoto));
            }
            else
            {
                Util.log(TAG, "[setImageBitmap]:photo is null");
                mHandler.sendEmptyMessage(FLAG_UPLOAD_IMAGE_FAILED);
            }
        }
        return bytes;
    }	
    
	
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        recyle();        
    }	
	
	/**
	 * The view is cleared first so it does not draw a bitmap being recycled.
	 */
	private void recyle()
	{
		mIv.setImageBitmap(null);
		if(mPhoto != null && !mPhoto.isRecycled())
		{
			mPhoto.recycle();
		}
		Set<Map.Entry<Integer, SoftReference<Bitmap>>> set =  mTempMap.entrySet();
		Entry<Integer, SoftReference<Bitmap>> entry = null;
		SoftReference<Bitmap> sr = null;
		Bitmap b = null;
		for(Iterator<Entry<Integer, SoftReference<Bitmap>>> i = set.iterator(); i.hasNext();)
		{
			entry = i.next();
			sr = entry.getValue();
			// The soft reference may already have been cleared, in which case get() returns null
			// and the entry is skipped.
			b = sr.get();
			if(b != null && !b.isRecycled())
			{
				b.recycle();
			}
		}
		mTempMap.clear();
		
		if(mScaleBitmaps != null)
        {
            int length = mScaleBitmaps.length;
            for(int i = 0; i < length; i++)
            {
                b = mScaleBitmaps[i];
                if(b != null && !b.isRecycled())
                {
                    b.recycle();
                }                
            }
        }
		if(mPhotoForChange != null && !mPhotoForChange.isRecycled())
		{
			mPhotoForChange.recycle();
			mPhotoForChange = null;
		}
	}
	
    /**
     * Applies the localized labels. If neither mode bit is set, the retake button keeps its layout
     * text.
     */
    private void onLanguageChanged()
    {
        if ((mFlag & FLAG_CAPTUER_IMAGE) == FLAG_CAPTUER_IMAGE)
        {
            mBtReuse.setText(getString(R.string.publishblog_fast_camera_bt_restart));
        }
        else if ((mFlag & FLAG_SELECT_IMAGE) == FLAG_SELECT_IMAGE)
        {
            mBtReuse.setText(getString(R.string.publishbog_fast_camera_bt_reselect));
        }

        mBtUse.setText(getString(R.string.publishblog_fast_camera_bt_use));
        mBtEdit.setText(getString(R.string.menu_edit));
    }	
}
