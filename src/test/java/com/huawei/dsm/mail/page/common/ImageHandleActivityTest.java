/*
 * Tests ImageHandleActivity's camera and gallery flows with native graphics. MediaStoreStandIn
 * backs content URIs with files and MapsStandIn answers place lookups. Shadows answer the camera,
 * gallery and crop requests the screen starts. Each test opens the screen with an action and a
 * mailPath folder, feeds it a picture, presses buttons and reads the saved file path and the
 * address from the result intent. FusionCode.autoInsertGPS is a static switch that two tests turn
 * on and tearDown turns off, so it does not carry into later tests.
 */
package com.huawei.dsm.mail.page.common;

import static com.huawei.dsm.mail.page.common.BigImageActivityTest.picture;
import static com.huawei.dsm.mail.page.common.BigImageActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.stubs.MapsStandIn;
import com.huawei.dsm.mail.stubs.MediaStoreStandIn;
import com.huawei.dsm.mail.util.FusionCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHandleActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MapsStandIn maps;

    private MediaStoreStandIn media;

    private File mailDir;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card is reported mounted, with 1000 blocks in total, free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        media = MediaStoreStandIn.install();
        maps = MapsStandIn.start();
        // The cafe is about 15 m from the fix used in fix(), and the park is farther off.
        maps.addPlace("Harbour Cafe", "food", 22.5431, 114.0579, "Binhe Road", "Futian", "Shenzhen",
                "Guangdong", "China");
        maps.addPlace("Lotus Hill Park", "park", 22.5562, 114.0590, "Hongli Road", "Futian", "Shenzhen",
                "Guangdong", "China");
        // The folder is not created here; the screen gets its path as mailPath, and the tests
        // expect the chosen picture to be saved in it.
        mailDir = new File(tmp.getRoot(), "mail");
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the activity, so it is reset after every test.
        FusionCode.autoInsertGPS = false;
    }

    private ImageHandleActivity open(String action) {
        // setup() runs the activity through create, start and resume, so for the publish action
        // the camera request already exists when this returns.
        Intent start = new Intent(action).putExtra("mailPath", mailDir.getPath());
        return Robolectric.buildActivity(ImageHandleActivity.class, start).setup().get();
    }

    /** The phone finds itself next to the cafe. */
    private static void fix(Activity screen) {
        // A GPS fix at 22.5430,114.0580 stamped with the current time; idling the looper delivers
        // it to the screen's listeners.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5430);
        here.setLongitude(114.0580);
        here.setTime(System.currentTimeMillis());
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera takes a 200 x 100 photo into the output it was given. */
    private static void takePhoto(ImageHandleActivity screen) throws Exception {
        // Takes the camera request the screen started, writes a 200 x 100 JPEG into its
        // EXTRA_OUTPUT URI as a camera would, then returns RESULT_OK with no data, since the photo
        // is already at that URI.
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            picture(out, 200, 100);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void photoTakenIsRotatedAndReturnedWithTheAddressOfThePlace() throws Exception {
        FusionCode.autoInsertGPS = true;
        ImageHandleActivity screen = open(ImageHandleActivity.INTENT_PUBLISH_BLOG_ACTION);
        fix(screen);

        takePhoto(screen);
        ImageView view = (ImageView) screen.findViewById(R.id.imagehandle_iv);
        // The 200 x 100 photo is shown at 300 x 150, keeping its 2:1 shape.
        assertEquals(300, shown(view).getWidth());
        assertEquals(150, shown(view).getHeight());

        click(screen, R.id.imagehandle_bt_edit);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imagehandle_layout).getVisibility());
        // Rotating right turns the shown 300 x 150 picture a quarter turn, so the saved file is
        // 150 wide and 300 high.
        click(screen, R.id.imagehandle_bt_right_rotate);
        click(screen, R.id.imagehandle_bt_use);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The address comes from the place lookup for the fix, so it is the cafe's full formatted
        // address.
        assertEquals("Binhe Road, Futian, Shenzhen, Guangdong, China", result.getStringExtra("address"));
        File saved = new File(result.getStringExtra(ImageHandleActivity.FLAG_BITMAP_PATH));
        assertEquals(mailDir, saved.getParentFile());
        Bitmap kept = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(150, kept.getWidth());
        assertEquals(300, kept.getHeight());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoPickedIsCroppedAndReturned() throws Exception {
        File picked = picture(tmp.newFile("beach.jpg"), 600, 400);
        ImageHandleActivity screen = open(ImageHandleActivity.INTENT_SELECT_FROM_PHOTOGRATH_ACTION);
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("image/*", gallery.intent.getType());
        // The gallery's answer is a content URI that MediaStoreStandIn maps to the 600 x 400 file.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(media.add(picked)));
        ImageView view = (ImageView) screen.findViewById(R.id.imagehandle_iv);
        // The 600 x 400 picture is shown 200 high, half its size, so 300 wide.
        assertEquals(200, shown(view).getHeight());
        // Idling lets layout run, so the view has a real width before zooming in must make it
        // wider.
        shadowOf(Looper.getMainLooper()).idle();
        int width = view.getWidth();
        click(screen, R.id.bigpic_zoom_in);
        assertTrue(view.getWidth() > width);

        click(screen, R.id.imagehandle_bt_crop);
        IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request's data URI points at a copy of the picture that exists while the crop
        // runs and is deleted once the crop result comes back.
        File galleryCopy = media.fileOf(crop.intent.getData());
        assertTrue(galleryCopy.exists());
        Bitmap cropped = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // The cropped 120 x 90 bitmap comes back in the "data" extra; it replaces the shown
        // picture and is what gets saved, 90 high.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertEquals(120, shown(view).getWidth());
        assertFalse(galleryCopy.exists());
        click(screen, R.id.imagehandle_bt_use);

        File saved = new File(shadowOf(screen).getResultIntent().getStringExtra(ImageHandleActivity.FLAG_BITMAP_PATH));
        assertEquals(90, BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }

    @Test
    public void cancelledRetakeKeepsThePhotoTaken() throws Exception {
        ImageHandleActivity screen = open(ImageHandleActivity.INTENT_PUBLISH_BLOG_ACTION);
        takePhoto(screen);
        // The retake button starts the camera again; cancelling it must keep the first 200-wide
        // photo, which "use" then saves.
        click(screen, R.id.imagehandle_bt_reuse);
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        click(screen, R.id.imagehandle_bt_use);

        File saved = new File(shadowOf(screen).getResultIntent().getStringExtra(ImageHandleActivity.FLAG_BITMAP_PATH));
        assertTrue(saved.exists());
        assertEquals(200, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsReturned() throws Exception {
        Intent start = new Intent(ImageHandleActivity.INTENT_PUBLISH_BLOG_ACTION).putExtra("mailPath", mailDir.getPath());
        ActivityController<ImageHandleActivity> controller = Robolectric.buildActivity(ImageHandleActivity.class, start).setup();
        // The photo is written to the requested output before the screen is recreated, so the URI
        // must outlive the recreation. After it, the result must be accepted without a new camera
        // request.
        IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = controller.get().getContentResolver().openOutputStream(output)) {
            picture(out, 200, 100);
        }
        ImageHandleActivity screen = controller.recreate().get();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        click(screen, R.id.imagehandle_bt_use);

        File saved = new File(shadowOf(screen).getResultIntent().getStringExtra(ImageHandleActivity.FLAG_BITMAP_PATH));
        assertEquals(200, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void placeLookupWithoutNetworkLeavesThePhotoWithoutAddress() throws Exception {
        FusionCode.autoInsertGPS = true;
        // With the maps service offline, the lookup finds no place, so the result carries no
        // address, but the photo is still saved.
        maps.setOnline(false);
        ImageHandleActivity screen = open(ImageHandleActivity.INTENT_PUBLISH_BLOG_ACTION);
        fix(screen);
        takePhoto(screen);
        click(screen, R.id.imagehandle_bt_use);

        Intent result = shadowOf(screen).getResultIntent();
        assertNull(result.getStringExtra("address"));
        assertTrue(new File(result.getStringExtra(ImageHandleActivity.FLAG_BITMAP_PATH)).exists());
    }
}
