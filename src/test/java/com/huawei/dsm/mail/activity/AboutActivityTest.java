package com.huawei.dsm.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.stubs.CloudAccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private CloudAccountServer server;

    @Before
    public void startServers() throws Exception {
        server = CloudAccountServer.start();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The About screen as the launcher's menu opens it, after a tap on "update". */
    private static AboutActivity checkForUpdate() {
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        shadowOf(accounts).clickMenuItem(R.id.about);
        Intent intent = shadowOf(accounts).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.update).performClick();
        return about;
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        server.addComponent("Dsm_Mail", "1.1", "Fixes");
        AboutActivity about = checkForUpdate();
        waitFor(() -> shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                about.getString(R.string.client_update)));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://download.example/OUS/download/1.1/Dsm_Mail.apk",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionIsTheNewest() throws Exception {
        server.addComponent("Dsm_Mail", "1.0", "This build");
        AboutActivity about = checkForUpdate();
        waitFor(() -> about.getString(R.string.about_notepad_already_newest_version)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
