package com.huawei.dsm.mail.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.huawei.dsm.mail.stubs.CloudAccountServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The account screens' tests: a phone with a Chinese SIM, the cloud account servers' stand-in,
 * and waiting for the screens' worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudAccountTest {

    protected CloudAccountServer server;

    @Before
    public void startServers() throws Exception {
        // A new server for each test, so accounts never carry over between tests.
        server = CloudAccountServer.start();
        // The SIM's subscriber id sets the country that phone logins use; LoginTest expects "+86".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSubscriberId("460001234567890");
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds, each advancing the looper clock 50 ms and sleeping 20 ms, which is
        // about 6 s of real time and 15 s of looper time.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            // Advancing the looper runs posted and delayed messages, and the sleep lets worker
            // threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more so a timeout fails with an assertion.
        assertTrue(condition.call());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle() runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert shown last, or null. */
    protected static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
