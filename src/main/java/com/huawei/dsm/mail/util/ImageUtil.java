package com.huawei.dsm.mail.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.dsm.mail.DSMMail;

import java.io.File;

/**
 * Pictures: the camera and the gallery picker, the file behind a picture's URI, and decoding a
 * picture file to a given width.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    private ImageUtil() {
    }

    /**
     * Asks the camera for a photo written to out; the result comes to the activity under
     * requestCode.
     */
    public static void startCapture(Activity activity, File out, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo into out, so the caller reads it from there, not from the
        // result's data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        start(activity, intent, requestCode);
    }

    /**
     * Asks the gallery for a picture; its URI comes back as the result's data.
     */
    public static void gotoSelectImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Offers only apps that return images.
        intent.setType("image/*");
        start(activity, intent, requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            // With no camera or gallery app, the failure is only logged, and no result comes back
            // to the activity.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Util.log(TAG, "No activity for " + intent.getAction());
        }
    }

    /**
     * The file path of a file:// URI or of a picture in the media store; otherwise null.
     */
    public static String filterPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI carries the path itself.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            return getPathFromUri(context, uri);
        }
        return null;
    }

    /**
     * The file behind a media store URI (its DATA column), or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            // A provider without a DATA column may throw; that is caught below and gives null.
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Util.log(TAG, "No path for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * The picture at path scaled to the screen's width.
     */
    public static Bitmap getFitBitmapAccordingWidth(String path) {
        return getThumbnailFromLocalImageWithWidth(path, DSMMail.getDeviceWidth(), -1);
    }

    /**
     * The picture at path scaled to width by height; a height of -1 keeps the picture's aspect.
     * Returns null when the file is no picture.
     */
    public static Bitmap getThumbnailFromLocalImageWithWidth(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass: only the size is read, with no pixels decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // outWidth and outHeight stay non-positive when the file is no picture.
        if (opts.outWidth <= 0 || opts.outHeight <= 0 || width <= 0) {
            return null;
        }
        if (height < 0) {
            // For 4000x3000 at width 480: 3000 * 480 / 4000 = 360. The long keeps the product from
            // overflowing, and max keeps at least one pixel.
            height = Math.max(1, (int) ((long) opts.outHeight * width / opts.outWidth));
        }
        // decode no larger than needed, then scale to the exact size
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
        // Second pass decodes the pixels. For 4000x3000 to 480x360 the sample size is min(8, 8) =
        // 8, giving 500x375, which is scaled below. Integer division rounds down, so the sample is
        // never smaller than the target.
        opts.inJustDecodeBounds = false;
        Bitmap sampled = BitmapFactory.decodeFile(path, opts);
        if (sampled == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
        // createScaledBitmap may return the same bitmap when the size already matches; recycling
        // it then would free the result.
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }

    /**
     * A picture scaled to width, keeping its aspect: the bitmap src, or when it is null the
     * picture at path. Returns null when there is no picture.
     */
    public static Bitmap getBitmapByWidth(Bitmap src, int width, String path) {
        if (src == null) {
            return getThumbnailFromLocalImageWithWidth(path, width, -1);
        }
        // A zero width would divide by zero below.
        if (width <= 0 || src.getWidth() <= 0) {
            return null;
        }
        // Same aspect rule as above. src is not recycled; the caller keeps it.
        int height = Math.max(1, (int) ((long) src.getHeight() * width / src.getWidth()));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
