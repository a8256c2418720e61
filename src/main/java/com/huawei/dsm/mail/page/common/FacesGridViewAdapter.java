/*
 * Supplies the face panel grid with one image per drawable resource id in FacesConstant.FACES_ID,
 * in that array's order. The count is the array length. getItem returns only the position, while
 * getItemId returns the resource id, so an item-click listener's id argument names the chosen
 * face's drawable. Each getView call builds a new padded ImageView sized to its content and shows
 * the drawable at that position.
 */
package com.huawei.dsm.mail.page.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huawei.dsm.mail.util.FacesConstant;

/**
 * 表情gridview 表情gridview
 * 
 * 
 */
public class FacesGridViewAdapter extends BaseAdapter
{
    private Context mContext;
    
    private int[] mFaceIds;
    
    /***
     * 初始化FacesGridViewAdapter
     * 
     * @param ctx
     *            上下文环境
     * 
     * */
    public FacesGridViewAdapter(Context ctx)
    {
        this.mContext = ctx;
        this.mFaceIds = FacesConstant.FACES_ID;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount()
    {
        return this.mFaceIds.length;
    }
    
    /***
     * 返回所选的位置
     * 
     * @param position
     *            所选的位置
     * 
     * */
    public Object getItem(int position)
    {
        // Returns the position itself, boxed, and no face data.
        return position;
    }
    
    /***
     * 获取指定位置图片的id
     * 
     * @param position
     *            位置
     */
    public long getItemId(int position)
    {
        // The item id is the drawable resource id rather than the position.
        return this.mFaceIds[position];
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int,
     * android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView image = new ImageView(mContext);
        image.setPadding(3, 3, 3, 3);
        AbsListView.LayoutParams l = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        
        image.setLayoutParams(l);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(mFaceIds[position]);
        
        return image;
    }
    
}// end class
