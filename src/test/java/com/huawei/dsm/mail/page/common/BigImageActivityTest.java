/*
 * Tests the full-screen picture viewer. Tapping an ImageClickSpan for an existing JPEG starts
 * BigImageActivity, which scales the picture to the device width and closes on its back button. A
 * missing file gives a toast and starts nothing, and a file that does not decode makes the viewer
 * toast and finish. Native graphics mode makes Bitmap compress and decode real, so written JPEGs
 * can be read back. ImageHandleActivityTest reuses the static picture and shown helpers.
 */
package com.huawei.dsm.mail.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a width x height JPEG, as the camera or the gallery would hold it. */
    static File picture(File file, int width, int height) throws IOException {
        // Creates any missing parent folders first and returns the same file, so a call can sit
        // inside an expression.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(out, width, height);
        }
        return file;
    }

    static void picture(OutputStream out, int width, int height) {
        // A solid blue ARGB_8888 bitmap compressed as JPEG at quality 90; the stream is left open
        // for the caller to close.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    static Bitmap shown(ImageView view) {
        // The cast assumes the view shows a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void tap(Activity host, String path) {
        // The span's own bitmap is only an 8 x 8 blank; the path given to init decides what the
        // tap opens.
        ImageClickSpan span = new ImageClickSpan(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        span.init(host, path, 0, new File(path).getName());
        span.onClick(new View(host), 0);
    }

    @Test
    public void tappedPictureIsShownAcrossTheScreen() throws Exception {
        File file = picture(tmp.newFile("a.jpg"), 160, 120);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        tap(host, file.getPath());
        Intent open = shadowOf(host).getNextStartedActivity();

        BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class, open).setup().get();
        Bitmap bitmap = shown((ImageView) viewer.findViewById(R.id.trends_bigimage_imageview));
        // A 160 x 120 picture is 4:3, so at the device width the height is width * 3 / 4 in
        // integer arithmetic; for a width of 320 that is 240.
        assertEquals(DSMMail.getDeviceWidth(), bitmap.getWidth());
        assertEquals(DSMMail.getDeviceWidth() * 3 / 4, bitmap.getHeight());
        viewer.findViewById(R.id.trends_bigimage_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void goneOrBrokenPictureIsReported() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        tap(host, new File(tmp.getRoot(), "gone.jpg").getPath());
        // For a missing file nothing is started, and the latest toast must be the origin-image
        // prompt.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.publishblog_origin_image_prompt), ShadowToast.getTextOfLatestToast());

        File broken = tmp.newFile("broken.jpg");
        Files.write(broken.toPath(), "no picture".getBytes());
        // This file exists, so it is given straight to the viewer through INTENT_PATH; its text
        // bytes do not decode as a picture.
        Intent open = new Intent(host, BigImageActivity.class).putExtra(BigImageActivity.INTENT_PATH, broken.getPath());
        BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class, open).setup().get();
        assertEquals(host.getString(R.string.publishblog_load_pic_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}
