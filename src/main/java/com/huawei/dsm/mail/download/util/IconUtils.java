package com.huawei.dsm.mail.download.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图标获取类
 */
public class IconUtils {
	/** 打印日志用 */
	private static final String TAG = "IconUtils";
	/** 上下文 */
	private Context mContext;

	/** 用于多线程获取图标 */
	private ExecutorService fixedThreadPool;
	/** 获取图标后用于刷新显示 */
	private ListViewRefresher refresher;

	public IconUtils(Context context, ListViewRefresher refresher) {
		super();
		mContext = context;
		// There are three worker threads, so at most three icons are decoded at once; the pool is
		// never shut down here.
		fixedThreadPool = Executors.newFixedThreadPool(3);
		this.refresher = refresher;
	}

	/**
	 * @param filename
	 * @return
	 */
	private Bitmap loadFromImage(String filename) {
		// This stage, we rebuild the icon through
		// {@link BitmapFactory.Options#inSampleSize method, the
		// {@link BitmapFactory.Options} can set only power of 2 values
		Bitmap bm = null;
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// The first pass reads only the dimensions; outWidth or outHeight of -1 means the file
			// could not be decoded, so the extension-based icon is used instead.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, options);
			if ((options.mCancel)
					|| (options.outWidth == -1)
					|| (options.outHeight == -1)) {
				bm = fromExt(filename);
			} else {
				setSampleSize(options);
				options.inDither = true;
				options.inJustDecodeBounds = false;
				Bitmap temp_bm = BitmapFactory.decodeFile(filename, options);
				if (temp_bm != null) {
					bm = scaleBitmap(temp_bm);
					// A bitmap already at the icon size comes back itself and is kept.
					if (bm != temp_bm) {
						temp_bm.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	/**
	 * @param options
	 */
	private void setSampleSize(BitmapFactory.Options options) {
		int i = 1;
		int j = options.outWidth > options.outHeight ? options.outWidth
				: options.outHeight;
		// The sample size is the smallest power of two greater than (longest side / 96) / 2. For
		// example, a longest side of 1000 gives 1000/96 = 10, then 10>>1 = 5, so k = 8.
		i = j / 96 >> 1;
		for (int k = 1;; k <<= 1) {
			if (k > i) {
				options.inSampleSize = k;
				break;
			}
		}
	}

	/**
	 * @param bitmap
	 * @return
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Final render bitmap
		int max = bitmap.getWidth() > bitmap.getHeight() ? bitmap
				.getWidth() : bitmap.getHeight();
		// This scales so the longer side becomes 96 and keeps the aspect ratio; for example,
		// 200x100 becomes 96x48.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 96 / max,
				bitmap.getHeight() * 96 / max, true);
	}

	/**
	 * @param filename
	 * @return
	 */
	private Bitmap loadFromAudio(String filename) {
		Bitmap bm = null;
		// Get the MIME type.
		String mime = FileInfo.mimeType(filename);
		// Only the top-level MIME type picks the asset, for example icons/mime/audio.png.
		String mimetype = mime.split("/")[0];
		// This stage, we will search the extension name in assert
		// folder.
		InputStream ins;
		try {
			ins = mContext.getAssets().open(
					"icons/mime/" + mimetype + ".png");
			bm = scaleBitmap(BitmapFactory.decodeStream(ins));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * @param filename
	 * @return
	 */
	private Bitmap loadFromVideo(String filename) {
		Bitmap bm = null;
		try {
			Bitmap video_bm = ThumbnailUtils.createVideoThumbnail(filename,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			bm = scaleBitmap(video_bm);
			// The source thumbnail is freed after scaling, unless it came back itself at the icon
			// size; if it is null, null is returned.
			if (bm != video_bm) {
				video_bm.recycle();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error ex) {
			ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * @param filename
	 * @return
	 */
	private Bitmap loadFromApk(String filename) {
		Bitmap bm = null;

		// get the PackageManager from mContext
		PackageManager pm = mContext.getPackageManager();
		// Get the package information about this APK
		PackageInfo packageInfo = pm.getPackageArchiveInfo(
				filename, PackageManager.GET_ACTIVITIES);
		// If the package information is avalid, then retrive the
		// icon from the package using
		// PackageManager#getApplicationIcon()
		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;

			// Point the application info at the archive file so its
			// icon can be loaded
			appInfo.sourceDir = filename;
			appInfo.publicSourceDir = filename;

			Drawable icon = pm.getApplicationIcon(appInfo);

			try {
				// The cast fails for icons that are not BitmapDrawable; the exception is caught
				// and null is returned.
				bm = scaleBitmap(((BitmapDrawable)icon).getBitmap());
			} catch (Exception e) {
				Log.i("catch crash", "catch crash");
			}

		}

		return bm;

	}

	/**
	 * @param filename
	 * @return
	 */
	private Bitmap fromExt(String filename) {
		// Get extension name
		String ext = FileInfo.extension(filename);
		Bitmap bm = null;
		try {
			// The lookup order is icons/ext/<ext>.png, then icons/mime/<type_subtype>.png, then
			// icons/mime/<type>.png, then the undefined icon.
			InputStream ins = mContext.getAssets().open(
					"icons/ext/" + ext + ".png");
			bm = scaleBitmap(BitmapFactory.decodeStream(ins));
			ins.close();
		} catch (IOException e) {
			try {
				String mime = FileInfo.mimeType(filename);
				InputStream ins = mContext.getAssets().open(
						"icons/mime/" + mime.replace('/', '_') + ".png");
				bm = scaleBitmap(BitmapFactory.decodeStream(ins));
				ins.close();
			} catch (IOException x) {
				try {
					String mime = FileInfo.mimeType(filename).split("/")[0];
					InputStream ins = mContext.getAssets().open(
							"icons/mime/" + mime + ".png");
					bm = scaleBitmap(BitmapFactory.decodeStream(ins));
					ins.close();
				} catch (IOException y) {
					y.printStackTrace();
					// this is all we can do, undefined
					bm = getUndefined();
				}
			}
		}
		return bm;
	}

	public Bitmap getUndefined() {
		Bitmap mDefaultThumbnail = null;
		InputStream ins;

		// The local variable is always null here, so the asset is decoded again on every call.
		if (mDefaultThumbnail == null) {
			try {
				ins = mContext.getAssets().open("icons/undefined.png");
				mDefaultThumbnail = scaleBitmap(BitmapFactory.decodeStream(ins));
				ins.close();
			} catch (IOException e) {
				mDefaultThumbnail = null;
			}
		}

		return mDefaultThumbnail;
	}

	/**
	 * 根据文件类型生成对应的图标
	 * 
	 * @param view
	 *        目标的显示控件
	 * @param filepath
	 *        文件路径
	 */
	public void getImage(ImageView view, String filepath) {
		fixedThreadPool.execute(new IconGetterThread(view, filepath));
	}

	private class IconGetterThread implements Runnable {
		// 用于将对应的图片显示到目标控件里
		private ImageView view;
		// 图片对应的文件路径
		private String filename;

		public IconGetterThread(ImageView view, String filepath) {
			super();
			this.view = view;
			filename = filepath;
		}

		@Override
		public void run() {
			Log.i(TAG, "start get image");
			String mime;
			Bitmap result = null;
			mime = FileInfo.mimeType(filename);
			if (mime.startsWith("image/")) {
				result = loadFromImage(filename);
			} else if (mime.startsWith("video/")) {
				result = loadFromVideo(filename);
			} else if (mime.startsWith("audio/")) {
				result = loadFromAudio(filename);
			} else if (mime.startsWith("text/plain")) {
				// Plain text reuses the audio loader, which picks the icon by top-level MIME type.
				result = loadFromAudio(filename);
			} else if (mime.equals("application/vnd.android.package-archive")) {
				result = loadFromApk(filename);
			}

			// Any loader that returned null falls back to the extension lookup and then to the
			// undefined icon.
			if (result == null) {
				result = fromExt(filename);
			}

			if (result == null) {
				result = getUndefined();
			}
			if (result != null && refresher != null) {
				refresher.refreshListView(filename, result, view);
			}
			Log.i(TAG, "finish getting image");
		}
	}

}
