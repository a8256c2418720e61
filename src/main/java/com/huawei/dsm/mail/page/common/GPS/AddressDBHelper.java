/*
 * Static helpers that read and write saved GPS addresses through the content provider at
 * DataInfo.GPS_CONTENT_URI. Writes go in as ContentValues or as AddressBean lists. One read
 * returns a single row as ContentValues keyed by the column constants, and another returns every
 * row as AddressBean objects. Rows are linked to a contact through BOOK_ID: updates and single
 * reads select by it, and deleteUnusedAddress removes rows where it is null. AddressBean compares
 * equal by address text and orders by distance, which the caller fills in.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.dsm.mail.storage.data.DataInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressDBHelper {
    /**
     * Column keys shared by every insert, update and query here; reads look each column up with
     * getColumnIndex by these exact strings, so each must match a provider column.
     */
    public static final String TITLE = "title";
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "mLongitude";
    public static final String ID = "_id";
    public static final String BOOK_ID = "bookId";
    
    /**
     * 保存地址
     * @param values
     */
    public static void  saveAddress(ContentValues values,ContentResolver resolver){
        if (values != null){
            resolver.insert(DataInfo.GPS_CONTENT_URI, values);
        }
    }

    /**
     * 更新地址
     * @param values
     */
    public static void  updateAddress(ContentValues values,ContentResolver resolver,Integer bookId){
        // A null or negative bookId, or null values, makes this a no-op; otherwise every row whose
        // bookId equals the bound argument is updated.
        if (bookId != null && bookId >= 0){
            String where = BOOK_ID + " = ?";
            String[] selectionArgs = new String[] { bookId.toString() };
            if (values != null){
                resolver.update(DataInfo.GPS_CONTENT_URI, values, where, selectionArgs);
            }           
        }
    }
	public static ContentValues getGpsByBookid(Integer bookId,ContentResolver resolver){
		Cursor cursor = null;
		// Returns null for a null or negative id and when no row matches.
		if (bookId != null && bookId >=0) {
			ContentValues addressValues = null;
			try {
     			String where = BOOK_ID + " = ?";
				String[] selectionArgs = new String[] { bookId.toString() };
				cursor = resolver.query(DataInfo.GPS_CONTENT_URI, null,where, selectionArgs, null);
				// Only the first matching row is read. Returning from inside try still runs
				// finally, so the cursor is closed on every path.
				if(cursor != null && cursor.moveToFirst()){
					addressValues = new ContentValues();
					addressValues.put(ID, cursor.getLong(cursor.getColumnIndex(ID)));
					addressValues.put(BOOK_ID, cursor.getInt(cursor.getColumnIndex(BOOK_ID)));
					addressValues.put(LATITUDE, cursor.getDouble(cursor.getColumnIndex(LATITUDE)));
					addressValues.put(LONGITUDE, cursor.getDouble(cursor.getColumnIndex(LONGITUDE)));
					addressValues.put(TITLE, cursor.getString(cursor.getColumnIndex(TITLE)));
					addressValues.put(ADDRESS, cursor.getString(cursor.getColumnIndex(ADDRESS)));
					return addressValues;
				}
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return null;
	}
	/**
	 * 查询所有地址
	 * @return 地址列表
	 */
	public static ArrayList<AddressBean> queryAllAddress(ContentResolver resolver){
		// Never returns null: an empty result or a null cursor gives an empty list. Only address,
		// title and coordinates are copied, so bookId, mId and mDistance keep their defaults.
		ArrayList<AddressBean> AddressList = new ArrayList<AddressBean>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(DataInfo.GPS_CONTENT_URI, null,
					null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				do{
					AddressBean addrBean = new AddressBean();
					addrBean.setmAdr(cursor.getString(cursor.getColumnIndex(ADDRESS)));
					addrBean.setmTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
					addrBean.setmLatitude(cursor.getDouble(cursor.getColumnIndex(LATITUDE)));
					addrBean.setmLongitude(cursor.getDouble(cursor.getColumnIndex(LONGITUDE)));
					AddressList.add(addrBean);
				}while(cursor.moveToNext());
			}
		}  finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return AddressList;
	}

    /**
     * 删除所有地址列表
     *
     */
    public static void delAllAddress(ContentResolver resolver){
        // A null selection deletes every row in the table.
        resolver.delete(DataInfo.GPS_CONTENT_URI, null, null);
    }


	/**
	 * These values carry no BOOK_ID, so unless the provider fills one in, the rows match the IS
	 * NULL delete below. Both methods lock on the class, so they never interleave in this process.
	 * A null list throws NullPointerException.
	 */
	public synchronized static void saveAddress(List<AddressBean> adrList,ContentResolver resolver) {
		for(AddressBean bean:adrList){
			ContentValues values = new ContentValues();
			values.put(TITLE, bean.getmTitle());
			values.put(ADDRESS, bean.getmAdr());
			values.put(LATITUDE, bean.getmLatitude());
			values.put(LONGITUDE, bean.getmLongitude());
            resolver.insert(DataInfo.GPS_CONTENT_URI, values);
		}
	}

    public synchronized static void deleteUnusedAddress(ContentResolver resolver) {
        resolver.delete(DataInfo.GPS_CONTENT_URI, BOOK_ID + " IS NULL", null);
    }

	public static class AddressBean implements Comparable{
		private String  mTitle;        // 标题
	    private String  mAdr;          // 详细地址
	    private double  mLatitude;     // 纬度
	    private double  mLongitude;    // 经度
	    /**
	     * Filled in by callers through setmDistance; compareTo is its only reader here.
	     */
	    private float   mDistance;     // 到手机当前位置的距离
        private int     bookId;        // 在通讯录中ID

        // 增加区域信息
        public String   mCity = "";

        public String   mDistrict = "";

        public String   mRoute = "";

        public String   mReference;

        public int      mId;

	    public AddressBean(){}
	    public AddressBean(String title, String adr, double lat, double lon) {
	        mTitle = title;
	        mAdr = adr;
	        mLatitude = lat;
	        mLongitude = lon;
	    }

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

	    public String getmTitle() {
	        return mTitle;
	    }

		public String getmOther() {
			return mOther;
		}
		public void setmOther(String mOther) {
			this.mOther = mOther;
		}

	    public String getmAdr() {
	        return mAdr;
	    }
	    public void setmTitle(String mTitle) {
	        this.mTitle = mTitle;
	    }
	    public void setmAdr(String mAdr) {
	        this.mAdr = mAdr;
	    }
	    public double getmLatitude() {
	        return mLatitude;
	    }
	    public void setmLatitude(double mLatitude) {
	        this.mLatitude = mLatitude;
	    }
	    public double getmLongitude() {
	        return mLongitude;
	    }
	    public void setmLongitude(double mLongitude) {
	        this.mLongitude = mLongitude;
	    }
	    public float getmDistance() {
	        return mDistance;
	    }
	    public void setmDistance(float mDistance) {
	        this.mDistance = mDistance;
	    }

	    @Override
	    public boolean equals(Object o) {
	        // Two beans with the same non-null address are equal whatever their titles or
	        // coordinates; a null address falls back to identity.
	        if (o instanceof AddressBean){
	            AddressBean other = (AddressBean) o;
	            if (this.mAdr != null){
	                return this.mAdr.equals(other.getmAdr());
	            }
	        }
	        return super.equals(o);
	    }

        private  String  mOther = "";

		@Override
		public int compareTo(Object another) {
			if (another != null) {
				AddressBean other = (AddressBean)another;
				// The float difference is truncated to int, so distances 10.7 and 10.2 give 0 and
				// compare equal, while 3.0 and 5.5 give -2. Sorting is therefore ascending by
				// distance. A null argument gives 0, and a non-AddressBean argument throws
				// ClassCastException.
				return (int)(mDistance - (other.getmDistance()));
			}
			return 0;
		}

	}


}
