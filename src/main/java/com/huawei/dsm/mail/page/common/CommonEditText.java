/*
 * EditText that renders and reacts to inline media spans: images, recordings, attached files and
 * faces. Each touch is mapped to a text offset. Among the spans at that offset, an image tap opens
 * the big-image viewer, a recording tap plays through MediaPlaySpan and a file tap opens through
 * FileOpenSpan. Paste is taken over so that clipboard text carrying face and [IMAGE] tags becomes
 * FaceSpan and ImageClickSpan objects before insertion, with spaces adjusted around it. The host
 * passes in its activity, a status value and the face panel grid through setters.
 */
package com.huawei.dsm.mail.page.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.util.FacesConstant;
import com.huawei.dsm.mail.util.FileOpenSpan;
import com.huawei.dsm.mail.util.ImageUtil;
import com.huawei.dsm.mail.util.Util;

import java.util.regex.Matcher;

/**
 * 自定义的 EditText包含 输入，查看和展示模式
 */
public class CommonEditText extends EditText
{
    /**
     * 屏幕宽为SCREEN_WIDTH时的图片基准宽度
     */
    public static final int BITMAP_SIDE = 240;
    
    /**
     * Mode value set through setStatus and handed to an image span's onClick.
     */
    private int mStatus;
    
    public static final int STATUS_EDIT = 1;
    
    public static final int STATUS_VIEW = 2;
    
    /**
     * Face panel grid, hidden by any touch on this view.
     */
    private GridView mGridView;
    
    /**
     * 屏幕宽
     */
    public final static int SCREEN_WIDTH = 320;
    
    /**
     * @param context
     * @param attrs
     */
    public CommonEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.TextView#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Any touch, including a move, first closes an open face panel.
        if (mGridView != null && mGridView.getVisibility() == View.VISIBLE)
        {
            mGridView.setVisibility(View.GONE);
        }
        
        int action = event.getAction();
        Util.log("CommonEditText", "action: " + action);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            // Touch coordinates move from view space into layout space: padding is subtracted and
            // scroll is added, so offsets stay right when the text is scrolled.
            int x = (int)event.getX();
            int y = (int)event.getY();
            x -= this.getTotalPaddingLeft();
            y -= this.getTotalPaddingTop();
            x += this.getScrollX();
            y += this.getScrollY();
            
            Layout layout = this.getLayout();
            int line = layout.getLineForVertical(y);
            Rect layoutrect = new Rect();
            layout.getLineBounds(line, layoutrect);
            
            // This is the character offset under the touch, and spans are looked up at that one
            // position.
            int off = layout.getOffsetForHorizontal(line, x);
            
            ImageClickSpan[] link = getText().getSpans(off, off, ImageClickSpan.class);
            
            if (link.length != 0 && action == MotionEvent.ACTION_UP)
            {
                ImageClickSpan imageclickSpan = link[0];
                // 只对图片进行判断
                Rect boundsRect = imageclickSpan.getDrawable().getBounds();
                // The hit area runs from the line's left edge to the right edge of the drawable's
                // bounds, over the full line height. A tap further right on the same line falls
                // through to normal handling.
                Rect clickRect = new Rect(layoutrect.left, layoutrect.top, boundsRect.right, layoutrect.bottom);
                
                if (clickRect.contains(x, y))
                {
                    // Only ACTION_UP opens the image, so a DOWN over an image is not consumed here
                    // and goes on to the later checks.
                    imageclickSpan.onClick(this, mStatus);
                    return true;
                }
            }
            
            MediaPlaySpan[] recordLink = getText().getSpans(off, off, MediaPlaySpan.class);

            Util.log("CommonEditText", "recordLinks: " + recordLink.length);
            // A recording consumes DOWN as well as UP inside its icon, unlike an image, so the
            // framework never sees the press; playback starts only on UP.
            if (recordLink.length != 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN))
            {
                MediaPlaySpan recordClickSpan = recordLink[0];
                // 只对录音图标区域进行判断
                Rect boundsRect = recordClickSpan.getDrawable().getBounds();
                Rect clickRect = new Rect(layoutrect.left, layoutrect.top, boundsRect.right, layoutrect.bottom);
                
                if (clickRect.contains(x, y))
                {
                    if(action == MotionEvent.ACTION_UP)
                    {
                        recordClickSpan.onClick(this);
                        getDefaultEditable();
                    }
                    return true;
                }
            }
            
            FileOpenSpan[] linkFile = getText().getSpans(off, off, FileOpenSpan.class);
            // File spans have no area check, so any UP at their offset opens the file.
            if (linkFile.length != 0 && action == MotionEvent.ACTION_UP)
            {
            	FileOpenSpan fileOpenSpan = linkFile[0];
            	fileOpenSpan.onClick(this);
            	return true;
            }
        }
        // Touches that hit no span keep the normal EditText behavior, such as cursor placement and
        // selection.
        return super.dispatchTouchEvent(event);
    }
    
    public void setControlFaceView(GridView gv, ImageView imageview)
    {
        mGridView = gv;
    }
    
    public void setControlFaceView(GridView gv)
    {
        mGridView = gv;
    }
    
    /**
     * 根据屏幕宽度计算图片宽
     * 
     * @return
     */
    public static int getFitScaleWidth()
    {
        int bitmapWidth = 0;
        Util.log("CommonEditText", "FastCameraActivity.screenWidth: "
                + DSMMail.getDeviceWidth());
        // The base width is scaled by device width over the 320 reference. For example, a
        // 480-pixel-wide device gives 480 * 240 / 320 = 360. An unknown width of 0 or less falls
        // back to 240.
        if (DSMMail.getDeviceWidth() > 0)
        {
            bitmapWidth = DSMMail.getDeviceWidth() * BITMAP_SIDE / SCREEN_WIDTH;
        }
        else
        {
            bitmapWidth = BITMAP_SIDE;
        }
        return bitmapWidth;
    }
    
    @Override
    protected boolean getDefaultEditable()
    {
        return super.getDefaultEditable();
    }
    
    /**
     * @param status
     *            设置的状态
     */
    public void setStatus(int status)
    {
        this.mStatus = status;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onTextContextMenuItem(int id)
    {
        // Without focus the range covers the whole text, so a paste then replaces everything.
        int min = 0;
        int max = getText().length();
        
        if (isFocused())
        {
            int selStart = getSelectionStart();
            int selEnd = getSelectionEnd();
            
            // Selection ends may be reversed or -1; min and max are ordered and clamped to at
            // least 0.
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }
        
        ClipboardManager clip = (ClipboardManager)getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        
        
        switch (id)
        {
            // Only paste is handled here; every other menu id goes to the default implementation.
            case android.R.id.paste:
                CharSequence paste = clip.getText();
                // An empty clipboard still returns true, so nothing is pasted and the default
                // paste does not run either.
                if (paste != null && paste.length() > 0)
                {
                    // Spacing may insert or delete a character before min, so min and max come
                    // back shifted, packed into one long.
                    long minMax = prepareSpacesAroundPaste(min, max, paste);
                    min = extractRangeStartFromLong(minMax);
                    max = extractRangeEndFromLong(minMax);
                    Selection.setSelection(getText(), max);
                    Bitmap scaledBitmap;
                    SpannableStringBuilder sp = new SpannableStringBuilder(paste);
                    Matcher m = MessageCompose.FACE_PATTERN.matcher(paste);
                    SpannableString spStr;
                    // Each face tag is replaced by a span over the same text, so lengths do not
                    // change and the matcher's offsets in paste still fit sp.
                    while (m.find())
                    {
                        int start = m.start();
                        int end = m.end();
                        String faceStr = m.group();
                        Integer faceIDInteger = FacesConstant.FACE_MAP.get(faceStr);
                        // A tag the faces panel does not have stays plain text.
                        if (faceIDInteger == null)
                        {
                            continue;
                        }
                        FaceSpan ims = new FaceSpan(DSMMail.app, faceIDInteger);
                        spStr = new SpannableString(faceStr);
                        spStr.setSpan(ims, 0, faceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.replace(start, end, spStr);
                    }
                    
                    m = MessageCompose.IMAGE_PATTERN.matcher(paste);
                    int removed = 0;
                    while (m.find())
                    {
                        int start = m.start() - removed;
                        int end = m.end() - removed;
                        // 只转换图片，音频不转换
                        String imageStringWithTag = m.group();
                        // The path is the text between the [IMAGE] marker and the first closing
                        // marker; for example "[IMAGE]/x/a.jpg[/IMAGE]" gives "/x/a.jpg".
                        String imagePath = imageStringWithTag.substring(CommonBookLogic.TAG_IMAGE_BEGIN.length(), imageStringWithTag.indexOf(CommonBookLogic.TAG_IMAGE_END));
                        String fileName = Util.getFileName(imagePath);
                        // The image is decoded at the screen-scaled width from getFitScaleWidth.
                        int width = getFitScaleWidth();
                        scaledBitmap = ImageUtil.getBitmapByWidth(
                                null, width,
                                imagePath);
                        
                        if (null == scaledBitmap)
                        {
                            Util.log("CommonEditText", "scaledBitmap is null");
                            // If the image cannot be loaded, its whole tag is dropped. That makes
                            // sp shorter, so later match offsets from paste are shifted back by the
                            // removed length.
                            sp = sp.replace(start, end, "");
                            removed += end - start;
                            continue;
                        }
                        
                        // The span is laid over a tag rebuilt from the path, so the underlying
                        // text keeps the [IMAGE] form.
                        String faceStr = CommonBookLogic.TAG_IMAGE_BEGIN + imagePath
                                +  CommonBookLogic.TAG_IMAGE_END;
                        ImageClickSpan ims = new ImageClickSpan(scaledBitmap);
                        // Position is fixed at 0. mActivity must already be set, because a later
                        // tap opens the viewer through it.
                        ims.init(mActivity, imagePath, 0, fileName);
                        spStr = new SpannableString(faceStr);
                        spStr.setSpan(ims, 0, faceStr.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.replace(start, end, spStr);
                    }
                    
                    // This pass scans sp, the text already converted, not paste. It wraps each
                    // SEQ_PATTERN match in a FaceSpan looked up in SEQ_MAP.
                    m = MessageCompose.SEQ_PATTERN.matcher(sp);
                    while (m.find())
                    {
                        int start = m.start();
                        int end = m.end();
                        String faceStr = m.group();
                        Integer faceIDInteger = FacesConstant.SEQ_MAP.get(faceStr);
                        FaceSpan ims = new FaceSpan(DSMMail.app, faceIDInteger);
                        spStr = new SpannableString(faceStr);
                        spStr.setSpan(ims, 0, faceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.replace(start, end, spStr);
                    }
                    
                    
                    // The built text and its spans replace the adjusted selection range in one
                    // edit.
                    getText().replace(min, max, sp);
                }
                return true;
        }
        
        return super.onTextContextMenuItem(id);
    }
    
    private long prepareSpacesAroundPaste(int min, int max, CharSequence paste)
    {
        // Keeps one space between the pasted text and its neighbours. A leading space in paste
        // drops a space just before min, and a non-space start adds one. Example: text "ab" with
        // the cursor at 2 and paste "cd": 'b' is not a space, so a space is inserted at 2, min and
        // max become 3, and the paste gives "ab cd".
        CharSequence beforePaste = getTransformationMethod() == null ? getText()
                : getTransformationMethod().getTransformation(getText(), this);
        
        if (Character.isSpaceChar(paste.charAt(0)))
        {
            if (min > 0 && Character.isSpaceChar(beforePaste.charAt(min - 1)))
            {
                int originalLength = getText().length();
                getText().replace(min - 1, min, "");
                
                // Delta is taken from the real length change, +1 or -1 here, so the range follows
                // the edit.
                int delta = getText().length() - originalLength;
                min += delta;
                max += delta;
            }
        }
        else
        {
            if (min > 0 && !Character.isSpaceChar(beforePaste.charAt(min - 1)))
            {
                int originalLength = getText().length();
                getText().replace(min, min, " ");
                
                int delta = getText().length() - originalLength;
                min += delta;
                max += delta;
            }
        }
        
        // Edits on the trailing side happen at or after max only, so min and max keep their
        // values.
        if (Character.isSpaceChar(paste.charAt(paste.length() - 1)))
        {
            if (max < getText().length()
                    && Character.isSpaceChar(beforePaste.charAt(max)))
            {
                getText().replace(max, max + 1, "");
            }
        }
        else
        {
            if (max < getText().length()
                    && !Character.isSpaceChar(beforePaste.charAt(max)))
            {
                getText().replace(max, max, " ");
            }
        }
        
        return packRangeInLong(min, max);
    }
    
    private static long packRangeInLong(int min, int max)
    {
        // min goes into the high 32 bits and max into the low ones; min 3 and max 7 give
        // 0x0000000300000007.
        return (((long)min) << 32) | max;
    }
    
    private static int extractRangeStartFromLong(long range)
    {
        // The unsigned shift brings back the high half, 3 in that example.
        return (int)(range >>> 32);
    }
    
    private static int extractRangeEndFromLong(long range)
    {
        // The mask keeps the low half, 7 in that example.
        return (int)(range & 0x00000000FFFFFFFFL);
    }
    
    /**
     * Activity handed to each pasted ImageClickSpan, which starts the viewer through it.
     */
    private Activity mActivity;
    
    /**
     * @param activity
     *            设置的activity
     */
    public void setActivity(Activity activity)
    {
        this.mActivity = activity;
    }
}
