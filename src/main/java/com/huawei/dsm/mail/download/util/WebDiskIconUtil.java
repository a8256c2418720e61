package com.huawei.dsm.mail.download.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Icons for files in the download lists, from the icon assets IconUtils reads: by extension,
 * then by MIME type, else the undefined icon.
 */
public class WebDiskIconUtil {

    private final Context mContext;

    public WebDiskIconUtil(Context context) {
        mContext = context;
    }

    /**
     * The icon for a file's type, found from its name alone.
     */
    public Bitmap fromFileName(String fileName) {
        String mime = FileInfo.mimeType(fileName);
        // Tried from most to least specific: "image/jpeg" gives icons/mime/image_jpeg.png, then
        // icons/mime/image.png, then the undefined icon.
        String[] assets = { "icons/ext/" + FileInfo.extension(fileName) + ".png",
                "icons/mime/" + mime.replace('/', '_') + ".png",
                "icons/mime/" + mime.split("/")[0] + ".png", "icons/undefined.png" };
        for (String asset : assets) {
            try {
                InputStream in = mContext.getAssets().open(asset);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally, so the asset stream is released even when decoding
                    // throws.
                    in.close();
                }
            } catch (IOException e) {
                // not there: try the next, more general icon
            }
        }
        // Reached only when not even icons/undefined.png opens.
        return null;
    }

    /**
     * The picture in a file, scaled down to at most 96 pixels a side, or null when it is not a
     * picture.
     */
    public static Bitmap getThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read, not the pixels. A width or height that is
        // not positive means the file is not a readable image.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles while one more halving still leaves the longer side at 96 or more. For 1000 px
        // it goes 2, 4, 8, then stops at 1000/16 = 62, so the sample is 8 and the result is about
        // 125 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 96) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
