/*
 * ImageSpan that draws the drawable resource given as its face id and returns that id as its
 * source text, so code reading the spans can map each one back to its face.
 */
package com.huawei.dsm.mail.page.common;

import android.content.Context;
import android.text.style.ImageSpan;

public class FaceSpan extends ImageSpan
{
    Integer faceID = null;
    
    public FaceSpan(Context context, Integer faceID)
    {
        // The Integer is unboxed, so a null id throws here.
        super(context, faceID);
        this.faceID = faceID;
    }
    
    public Integer getFaceID()
    {
        return faceID;
    }
    
    public void setFaceID(Integer faceID)
    {
        this.faceID = faceID;
    }
    
    @Override
    public String getSource()
    {
        return String.valueOf(this.faceID);
    }
}
