package com.huawei.dsm.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.stubs.StatisticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: launches the launcher activity, prints the texts the screen shows
 * and saves a picture of it to target/start.png; with -Dscreen=<activity class> it then opens
 * that screen too (target/screen.png). Leaving the launcher ends the usage session, whose
 * records the statistics stand-in receives. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the device: on Wi-Fi, with an SD card
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both device settings are made before the launcher is built, so the launcher's startup
        // already sees Wi-Fi and mounted storage.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StatisticsServer statistics = StatisticsServer.start();

        // visible() attaches the window, which gives the decor view a size; show needs this, since
        // createBitmap rejects a zero width or height.
        ActivityController<Accounts> launcher = Robolectric.buildActivity(Accounts.class).setup().visible();
        show(launcher.get(), "target/start.png");
        String screen = System.getProperty("screen");
        if (screen != null) {
            // The property must name a class that extends Activity: asSubclass throws
            // ClassCastException otherwise, and Class.forName throws ClassNotFoundException for an
            // unknown name.
            show(Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class))
                    .setup().visible().get(), "target/screen.png");
        }

        launcher.get().finish();
        launcher.pause().stop().destroy();
        // Blocks until three records arrive, then prints each one as its path followed by its JSON
        // body.
        for (String[] upload : statistics.awaitUploads(3)) {
            System.out.println("Usage record sent: " + upload[0] + " " + upload[1]);
        }
    }

    private static void show(Activity activity, String picture) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(picture);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first in child order and prints each non-empty TextView text; a
     * view that is invisible or gone hides its whole subtree, so hidden texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
