/*
 * Supplies list thumbnails from a cache folder on external storage, downloading missing ones over
 * HTTP on a six-thread pool. getBitmap returns a cached thumbnail at once, or returns null after
 * queuing a download task. That task writes the response into FOLDER/name and decodes it through
 * WebDiskIconUtil.getThumbnail. It then hands the bitmap to the ListViewRefresher, together with
 * the ImageView captured when the task was queued.
 */
package com.huawei.dsm.mail.download.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageGetter {

	private static final String TAG = "ImageGetter";
	/**
	 * Resolved once, when the class loads, from the external storage root.
	 */
	public static final String FOLDER = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/aico_mail/temp";

	private ExecutorService fixedThreadPool;
	private ListViewRefresher listener;
	/**
	 * Per-call scratch: each getBitmap call overwrites these, and getFromNet reads them right
	 * after.
	 */
	private ImageView mImageView;
	private String mURL;

	public ImageGetter(ListViewRefresher l) {
		listener = l;
		fixedThreadPool = Executors.newFixedThreadPool(6);
	}

	public Bitmap getBitmap(ImageView imageView, String name, String iconUrl) {
		Bitmap bitmap;
		mImageView = imageView;
		// This removes carriage returns and line feeds.
		mURL = iconUrl.replace("\r", "");
		mURL = mURL.replace("\n", "");
		// A cached file that decodes to a null thumbnail, such as an empty one, is fetched again.
		// In both fetch cases null is returned while the download runs.
		if (!isExist(name)) {
			Log.i(TAG, "not exist");
			getFromNet(name, mURL);
			bitmap = null;
		} else {
			Log.i(TAG, "exist");
			bitmap = WebDiskIconUtil.getThumbnail(FOLDER + "/" + name);
			if (bitmap == null) {
				Log.i(TAG, "url:" + mURL);
				getFromNet(name, mURL);
			} else {
				Log.i(TAG, "load from thumbnail folder");
			}
		}
		return bitmap;
	}

	private boolean isExist(String name) {
		boolean exist = false;
		File file = new File(FOLDER, name);
		exist = file.exists();
		return exist;
	}

	private void getFromNet(String name, String urlString) {
		try {
			// The connection object is made in the task constructor on the caller's thread; the
			// request and the read happen on the pool.
			fixedThreadPool.execute(new ImageGetterTask(mImageView, name,
					new URL(urlString)));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(TAG, "url create failed");
		}
	}

	private class ImageGetterTask implements Runnable {
		private HttpURLConnection conn;
		private String name;
		private ImageView imageView;

		public ImageGetterTask(ImageView view, String name, URL url) {
			super();
			// Each task keeps its own target view.
			imageView = view;
			this.name = name;
			try {
				conn = (HttpURLConnection)url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "connection open failed");
			}
		}

		@Override
		public void run() {
			Log.i(TAG, "start to get Image");
			try {
				// getResponseCode sends the request, and an IOException here ends the task before
				// any cache file is created.
				Log.i(TAG, "response code:" + conn.getResponseCode()
						+ " response messeage:" + conn.getResponseMessage());
			} catch (IOException e2) {
				e2.printStackTrace();
				return;
			}

			File file = ifNotExistThenCreate(name);
			RandomAccessFile out = null;
			InputStream inputStream = null;
			try {
				// Writes start at offset 0 of the cache file.
				out = new RandomAccessFile(file, "rw");
			} catch (FileNotFoundException e1) {
				Log.e(TAG, "randomAccessFile open failed");
				e1.printStackTrace();
				return;
			}

			try {
				inputStream = conn.getInputStream();
			} catch (IOException e1) {
				Log.e(TAG, "inputstream open failed");
				e1.printStackTrace();
			}

			Log.i(TAG, "content length:" + conn.getContentLength());

			byte[] buffer = new byte[1024];
			int current;
			// If the input stream could not be opened, nothing is written or refreshed, and only
			// the file is closed.
			if (inputStream != null) {
				try {
					while ((current = inputStream.read(buffer)) != -1) {
						out.write(buffer, 0, current);
					}
				} catch (IOException e) {
					Log.e(TAG, "read error");
					e.printStackTrace();
					closeFile(out);
					return;
				}

				Log.i(TAG, "finish getting Image");
				if (listener != null) {
					// Decodes from the just-written file; a null decode skips the refresh.
					Bitmap bitmap = WebDiskIconUtil.getThumbnail(FOLDER + "/"
							+ name);
					if (bitmap != null) {
						listener.refreshListView(name, bitmap, imageView);
						Log.i(TAG, "refresh view");
					}
				}
				try {
					inputStream.close();
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closes the file on both the success and the no-stream paths; the read-error path has
			// already closed it and returned.
			closeFile(out);

		}

		private void closeFile(RandomAccessFile f) {
			try {
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private File ifNotExistThenCreate(String name) {
		File folder = new File(FOLDER);
		// Creates FOLDER, with any missing parents, on first use.
		if (!folder.exists()) {
			folder.mkdirs();
			Log.d(TAG, "create dir");
		}
		File file = new File(FOLDER, name);
		// An existing file is returned as is, so a repeated download writes into the same file.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "create file failed");
			}
			Log.d(TAG, "create file");
		}

		return file;
	}
}
