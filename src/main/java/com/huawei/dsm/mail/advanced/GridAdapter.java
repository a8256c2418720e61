/*
 * Feeds a grid with one cell per map in the list, each showing an image resource and a caption
 * read from the keys adv_grid_img and adv_grid_text. Cells are inflated once and then recycled,
 * with a ViewHolder kept in the view's tag so that rebinding skips the view lookups.
 */
package com.huawei.dsm.mail.advanced;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;

import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter {
    Context context;
    LayoutInflater mInflater;
    /**
     * Each map must hold an Integer resource id under adv_grid_img, because getView casts that
     * value directly.
     */
    List<Map<String, Object>> sub_itemList;
    
    public GridAdapter(Context context, List<Map<String, Object>> sub_itemList){
        super();
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.sub_itemList = sub_itemList;
    }
    
   public  GridAdapter() {}
    
    public int getCount() {
        return sub_itemList.size();
    }

    public Object getItem(int position) {
        return sub_itemList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list keeps
        // its order.
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled cell, so a new one is inflated and its
        // holder is stored in the tag; otherwise the tag returns the holder built earlier.
        if (convertView==null) {
            convertView=mInflater.inflate(R.layout.advanced_feature_item, null);
            viewHolder=new ViewHolder();
            viewHolder.adv_grid_img=(ImageView) convertView.findViewById(R.id.adv_grid_img);
            viewHolder.adv_grid_text=(TextView) convertView.findViewById(R.id.adv_grid_text);
            convertView.setTag(viewHolder);
            viewHolder.adv_grid_img.setImageResource((Integer) sub_itemList.get(position).get("adv_grid_img"));
            viewHolder.adv_grid_text.setText(String.valueOf(sub_itemList.get(position).get("adv_grid_text")));
        } else {
            viewHolder=(ViewHolder) convertView.getTag();
            viewHolder.adv_grid_img.setImageResource((Integer) sub_itemList.get(position).get("adv_grid_img"));
            viewHolder.adv_grid_text.setText(String.valueOf(sub_itemList.get(position).get("adv_grid_text")));
        }
        return convertView;
    }
    
    static class ViewHolder {
         ImageView adv_grid_img;
         TextView adv_grid_text;
    }
}
