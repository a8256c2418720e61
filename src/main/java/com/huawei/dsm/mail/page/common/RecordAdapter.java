/*
 * List adapter for recorded audio entries. Each row shows the entry's name, date and length.
 * Exactly the row at mCurrentSelectItem is highlighted and gets a play icon; tapping that icon
 * opens the file in an external audio player. View holders cache row child views across recycling.
 */
package com.huawei.dsm.mail.page.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.page.common.bean.RecordInfo;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter{
	//参数
	private ArrayList<RecordInfo> mRecordInfos;
	//上下文
    private Context mContext;
    //被选择项位置
    private int mCurrentSelectItem = 0;
    
    public RecordAdapter(ArrayList<RecordInfo> mRecordInfos, Context context) {
        this.mRecordInfos = mRecordInfos;
        this.mContext = context;
    }

    public int getCount() {
        return mRecordInfos.size();
    }

    public Object getItem(int position) {
        return mRecordInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    public int getCurrentSelectItem(){
    	return mCurrentSelectItem;
    }
    
    /**
     * Visible rows change only when the list calls getView again, for example after
     * notifyDataSetChanged.
     */
    public void setCurrentSelectItem(int currentSelectItem){
    	this.mCurrentSelectItem = currentSelectItem;
    }
    
    public View getView(int position, View convertView, ViewGroup parent){
    	//默认长度为0时，添加提示信息
    	if (mRecordInfos == null || mRecordInfos.size() == 0)
    	{
    		TextView tv = new TextView(parent.getContext());
    		tv.setText(parent.getContext().getString(R.string.recards_none));
    		return tv;
    	}
		
		ItemHolder holder;
		// A fresh row is inflated and its children cached in a holder on the tag; recycled rows
		// reuse that holder instead of calling findViewById again.
		if (convertView == null) {
			//解析虚拟项的布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_list_item, null);	
			holder = new ItemHolder();
			//将虚拟项的各部分绑定到holder对象中
			holder.iconView = (ImageView)convertView.findViewById(R.id.record_icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.record_name);
			holder.timeView = (TextView)convertView.findViewById(R.id.record_time);
			holder.lengthView = (TextView)convertView.findViewById(R.id.record_length);
			holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.item_layout);
			//tag方法，绑定并保存holder
			convertView.setTag(holder);
		} else {
			//获取上一个缓存保存的holder
			holder = (ItemHolder) convertView.getTag();
		}
		
		// Final so the click listener below captures this row's entry.
		final RecordInfo recordInfo = mRecordInfos.get(position);
		
		//为视图填入数据，显示视图
		holder.nameView.setText(recordInfo.getName());
		holder.timeView.setText(recordInfo.getRecordDate());
		holder.lengthView.setText(recordInfo.getTimeLength());
		if (position == mCurrentSelectItem) {
			holder.iconView.setImageResource(R.drawable.record_play);
			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击对应图标，调用多媒体播放
					Util.log("RecordAdapter","path: " + recordInfo.getPath());
					Util.log("RecordAdapter","path: " + Environment.getExternalStorageState());
					// The file is passed as a file Uri with a wildcard audio type. Only
					// ActivityNotFoundException is caught, which shows the record_no_exist toast.
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);     
				        Uri uri = Uri.fromFile(new File(recordInfo.getPath()));
				        it.setDataAndType(uri, "audio/*");
				        mContext.startActivity(it);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(mContext, mContext.getText(R.string.record_no_exist), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			});
			
			holder.bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.record_select_blue));
		}else{
			holder.iconView.setImageResource(R.drawable.record_default);
			//复用的视图可能仍带有之前的播放监听
			holder.iconView.setOnClickListener(null);
			holder.bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
    	return convertView ;
    }

	private static class ItemHolder {
		ImageView iconView;
		TextView nameView;
		TextView timeView;
		TextView lengthView;
		LinearLayout bgLayout;
	}  
}
