/*
 * Picks, crops, rotates and encodes bitmaps, and turns device coordinates into street addresses.
 * cropImage saves the picked bitmap to the media store and starts the system crop activity. The
 * Uri it returns should later go to handleCrop, which deletes that temporary copy and reads the
 * cropped bitmap from the result intent. The address methods get results from
 * GPSAddressHttpHelper.sendRequest and pass them to the caller's Handler as a Message whose what
 * field is the caller's value.
 */
package com.huawei.dsm.mail.page.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.dsm.mail.page.common.GPS.AddressDBHelper;
import com.huawei.dsm.mail.page.common.GPS.GPSAddressHttpHelper;
import com.huawei.dsm.mail.page.common.GPS.LocationFetcher;
import com.huawei.dsm.mail.util.ImageUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageHandle {
	private static final String TAG = "ImageHandle";

	private Context mContext;
	private static final String ACTION_CROP = "com.android.camera.action.CROP";
	/**
	 * Degree values for rotateBitmap; positive turns clockwise, negative counter-clockwise.
	 */
	public static final float RIGHT_ROTATE = 90.0F;
	public static final float LEFT_ROTATE = -90.0F;

	public static final int GALLERY_IMAGE_WIDTH = 66;
	public static final int FLAG_CURRENT_ADDRESS = 21; // 当前地址
	public static final int FLAG_ROUND_ADDRESS = 22; // 周围地址
	/**
	 * The three %s slots are filled in order with latitude, longitude and the locale language code
	 * by getCurrentAddress.
	 */
	private static final String ADDRESS_URL = "https://maps.google.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=%s";

	public ImageHandle(Context context) {
		mContext = context;
	}

	/**
	 * Returns the media store Uri of the temporary copy, or null when bookPath is empty or the
	 * copy could not be saved. If no crop activity exists, the exception is only printed and the
	 * Uri is still returned.
	 */
	public Uri cropImage(Activity act, int requestCode, Bitmap pickBitmap, String bookPath) throws IOException {
		if (TextUtils.isEmpty(bookPath)) {
			return null;
		}

		Util.log(TAG, "Begin crop image: " + bookPath);

		Uri origUri = null;
		// insertImage returns a content Uri string, or null on failure, which selects the branch
		// below.
		String tempFilePath = saveBitmap(act, pickBitmap, "");
		Intent cropIntent = new Intent();
		if (tempFilePath != null) {

			origUri = Uri.parse(tempFilePath);
			cropIntent.setData(origUri);
			File dir = new File(bookPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The storage check runs after mkdirs, so the folder may already exist when the
			// exception is thrown. 1024 * 1024 requires more than 1,048,576 free bytes.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					|| MemoryStatus.getAvailableExternalMemorySize() <= 1024 * 1024) {
				throw new IOException("no sdcard");
			}
			long time = System.currentTimeMillis();
			// The output file is named after the current milliseconds, giving "<millis>.png"
			// inside bookPath.
			Uri cropUri = Uri.fromFile(new File(dir, (time + ".png")));
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			cropIntent.putExtra("return-data", true);

		} else { // modify bitmap directly if temp file save failed
			// Without a saved copy, the bitmap itself goes in the intent with a 1:1 aspect ratio.
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("data", pickBitmap);
			cropIntent.setType("image/*");
			cropIntent.putExtra("return-data", true);
		}

		cropIntent.setAction(ACTION_CROP);
		cropIntent.addCategory("android.intent.category.ALTERNATIVE");
		cropIntent.addCategory("android.intent.category.SELECTED_ALTERNATIVE");
		try {
			act.startActivityForResult(cropIntent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return origUri;
	}

	/**
	 * Returns the string from insertImage unchanged, so null means the insert failed.
	 */
	public String saveBitmap(Context context, Bitmap b, String title) {
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), b, title, "");
	}

	/* 将裁剪完毕的图片保存到临时目录 */
	public String saveBitmap(Bitmap b, Context context, String bookPath) throws Exception {
		String filePath = null;
		if (b == null || bookPath == null) {
			return null;
		}

		File tmpFile;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& MemoryStatus.getAvailableExternalMemorySize() > 1024 * 1024) {
			File dir = new File(bookPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			tmpFile = File.createTempFile("crop", ".png", dir);
			// The file is only removed when the VM exits normally, so it persists while the
			// process lives.
			tmpFile.deleteOnExit();
		} else {
			String path = "/data/data/" + context.getPackageName() + "/files/temp/";
			File dir = new File(path);
			dir.mkdirs();
			tmpFile = File.createTempFile("crop", ".png", dir);
			tmpFile.deleteOnExit();
		}

		FileOutputStream os = new FileOutputStream(tmpFile);
		try {
			// PNG is lossless, so Android ignores the quality value of 75.
			b.compress(Bitmap.CompressFormat.PNG, 75, os);
		} finally {
			os.close();
		}
		filePath = tmpFile.getAbsolutePath();
		return filePath;
	}

	/**
	 * Returns null when there is no result intent. The bitmap comes from the "data" extra, or else
	 * is decoded from a file path carried in the intent's action.
	 */
	public Bitmap handleCrop(Context context, Intent picBack, Uri cropUri) {
		if (picBack == null) {
			return null;
		}
		if (cropUri != null) {
			// Removes both the media store row and any file behind the temporary copy made by
			// cropImage.
			context.getContentResolver().delete(cropUri, null, null);
			String path = ImageUtil.getPathFromUri(context, cropUri);
			if (path != null) {
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
			}
		}

		Bitmap pickBitmap = picBack.getParcelableExtra("data");
		if (pickBitmap == null) {
			String filePath = picBack.getAction();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Purgeable decoding with a 65,536-byte (64 * 1024) scratch buffer lets the system
			// reclaim pixel memory under pressure.
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inTempStorage = new byte[64 * 1024];

			if (!TextUtils.isEmpty(filePath)) {
				Uri pickUri = Uri.parse(filePath);
				pickBitmap = BitmapFactory.decodeFile(pickUri.getPath(), opt);
			}
		}

		return pickBitmap;

	}

	/**
	 * Returns a new bitmap; with RIGHT_ROTATE, a 100x50 source becomes 50x100. A null input gives
	 * null.
	 */
	public Bitmap rotateBitmap(Bitmap originl, float rotateDegree) {

		if (originl == null) {
			Util.log(TAG, "[rotateBitmap]originl bitmap is not null.");
			return null;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		Bitmap rotatedBitmap = Bitmap.createBitmap(originl, 0, 0, originl.getWidth(), originl.getHeight(), matrix, false);

		return rotatedBitmap;
	}

	public byte[] getBitmap2Byte(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 80; returns null for a null bitmap.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

	public void getCurrentAddress(final Handler handler, Context context, String lat,
			String lon, final int what) {
		// The locale language, for example "en", asks the geocoder to answer in the device's
		// language.
		String lan = context.getResources().getConfiguration().locale.getLanguage();
		String url = String.format(ADDRESS_URL, lat, lon, lan);
		GPSAddressHttpHelper http = new GPSAddressHttpHelper(url, 3);
		ArrayList<AddressDBHelper.AddressBean> adBeans = http.sendRequest();
		// Only the first result's address is sent, with what as its msg.what so the
		// receiver can tell requests apart.
		if (adBeans != null && adBeans.size() > 0 && handler != null) {
			Message msg = new Message();
			msg.obj = adBeans.get(0).getmAdr();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}

	public void getLocation(final Handler handler, final Context context,
			final int what) {
		LocationFetcher.getLocation(context, new LocationFetcher.ILocationCallback() {
			@Override
			public void onGetLocation(Location location) {
				// With no location fix, nothing is sent to the handler, so the caller gets no
				// message at all.
				if (location == null) {
					Util.log(TAG,"[onGetLocation]location is null.");
					return;
				}
				// 获取纬度、经度
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				Util.log(TAG, "latitude:" + latitude + "longitude:" + longitude);
				// String concatenation turns the doubles into text, for example 31.2 into "31.2",
				// for the URL.
				getCurrentAddress(handler, context, "" + latitude, "" + longitude, what);
			}
		});
	}

	public static void getRoundAddress(final Handler handler, String url,
			final int what) {
		GPSAddressHttpHelper http = new GPSAddressHttpHelper(url, 1);
		ArrayList<AddressDBHelper.AddressBean> adBeans = http.sendRequest();
		// Unlike getCurrentAddress, this sends the whole list, even when it is empty, and only a
		// null result is skipped.
		if (adBeans != null && handler != null) {
			Message msg = new Message();
			msg.obj = adBeans;
			msg.what = what;
			handler.sendMessage(msg);
		}
	}

}
