/*
 * Strips inline markup tags from stored text and looks up a contact's display name from a content
 * URI. The tag patterns match face tags of the form [face_N] and non-greedy blocks that run from
 * an opening tag such as [RECORD] or [FILE] to its closing tag, across line breaks. The public
 * begin and end constants are used elsewhere to build and parse such tags. The class keeps no
 * state beyond a singleton created on first use.
 */
package com.huawei.dsm.mail.page.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.huawei.dsm.mail.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 标签过滤与联系人名称查询的公共逻辑
 */
public class CommonBookLogic
{
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static CommonBookLogic mInstance = null;
    
    private CommonBookLogic()
    {
    }
    
    /**
     * 图片正则标识: IMG_PATTERN
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("\\[IMGPATH\\][\\s\\S]*?\\[/IMGPATH\\]");
    
    /**
     * IMG_PATTERN matches [IMGPATH] blocks, not these [IMAGE] markers, so filterAllTag leaves
     * [IMAGE] blocks in the text.
     */
    public  static final String TAG_IMAGE_BEGIN = "[IMAGE]";
    public  static final String TAG_IMAGE_END = "[/IMAGE]";
    
    /**
     * 附件块正则标识: FILE_PATTERN
     */
    private static final Pattern FILE_PATTERN = Pattern.compile("\\[FILE\\][\\s\\S]*?\\[/FILE\\]");
    
    public  static final String TAG_FILE_BEGIN = "[FILE]";
    public  static final String TAG_FILE_END = "[/FILE]";
    
    /**
     * 视频块正则标识: VIDEO_PATTERN
     */
    private static final Pattern VIDEO_PATTERN = Pattern.compile("\\[VIDEO\\][\\s\\S]*?\\[/VIDEO\\]");
    
    public  static final String TAG_VIDEO_BEGIN = "[VIDEO]";
    public  static final String TAG_VIDEO_END = "[/VIDEO]";
    
    /**
     * 录音块正则标识: RECORD_PATTERN
     */
    private static final Pattern RECORD_PATTERN = Pattern.compile("\\[RECORD\\][\\s\\S]*?\\[/RECORD\\]");
    
    public  static final String TAG_RECORD_BEGIN = "[RECORD]";
    public  static final String TAG_RECORD_END = "[/RECORD]";
    
    /**
     * 表情块正则标识: FACE_PATTERN
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[face_[0-9]+?\\]");
    
    public static CommonBookLogic getInstance()
    {
        if (null == mInstance)
        {
            mInstance = new CommonBookLogic();
        }
        return mInstance;
    }
    
    /**
     * 取消所有标签部分
     * 
     * 
     */
    public String filterAllTag(String content)
    {
        // Null or empty input returns null rather than an empty string.
        if(!TextUtils.isEmpty(content))
        {
        	// Each match removes every copy of that exact block through String.replace. The
        	// matcher keeps scanning the older string, so a later repeat of the same block just
        	// replaces nothing. Example: "hi[face_12] there[RECORD]a.amr[/RECORD]" becomes "hi
        	// there".
        	Matcher matcher = FACE_PATTERN.matcher(content);
        	while (matcher.find())
        	{
        		String str = matcher.group();
        		content = content.replace(str, "");
        	}
        	
        	matcher = RECORD_PATTERN.matcher(content);
        	while (matcher.find())
        	{
        		String str = matcher.group();
        		content = content.replace(str, "");
        	}
        	
        	// Face tags go first, then record, image-path, file and video blocks. Each block
        	// pattern is non-greedy, so two blocks in one string are removed separately instead of
        	// together with the text between them.
        	matcher = IMG_PATTERN.matcher(content);
        	while (matcher.find())
        	{
        		String str = matcher.group();
        		content = content.replace(str, "");
        	}
        	
        	matcher = FILE_PATTERN.matcher(content);
        	while (matcher.find())
        	{
        		String str = matcher.group();
        		content = content.replace(str, "");
        	}
        	
        	matcher = VIDEO_PATTERN.matcher(content);
        	while (matcher.find())
        	{
        		String str = matcher.group();
        		content = content.replace(str, "");
        	}
        	
        	return content;
        }
        else
        	return null;
    }
    
    /**
     * 根据联系人URI查询联系人名称
     * 
     * @param uri
     *            联系人URI
     * @return
     */
    public String getContactsNameByUri(Context context, Uri uri)
    {
        if (null != uri)
        {
            Util.log("Contact", "Contact uri: " + uri);
            String constactName = "";
            ContentResolver cr = context.getContentResolver();
            Util.log("Contact", "Begin query...");
            // All columns are requested, but only DISPLAY_NAME of the first row is read;
            // getColumnIndexOrThrow throws if the cursor has no such column.
            Cursor cursor = cr.query(uri, null, null, null, null);
            // No row yields an empty string, while a null uri yields null, so callers can tell the
            // two cases apart.
            if (cursor != null && cursor.moveToFirst())
            {
                constactName = cursor.getString(cursor
                        .getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
                Util.log("Contact", "Result name: " + constactName);
            }
            // The cursor is closed on both the found and the not-found path.
            if (cursor != null)
            {
                cursor.close();
            }
            return constactName;
        }
        else
        {
            return null;
        }
    }
    
}
