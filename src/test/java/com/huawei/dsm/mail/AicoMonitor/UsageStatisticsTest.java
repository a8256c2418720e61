package com.huawei.dsm.mail.AicoMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.stubs.StatisticsServer;
import com.huawei.dsm.mail.util.MonitorUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {

    /** Opens the launcher, waits until the session's login record is saved, and returns it. */
    private static ActivityController<Accounts> openLauncher() throws Exception {
        ActivityController<Accounts> launcher = Robolectric.buildActivity(Accounts.class).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!new JSONObject(new String(com.huawei.dsm.mail.AicoMonitor.data.MonitorDataOpenHelper
                .getMonitorData(2))).getJSONObject("USR_LOGIN_INFO").has("local_login_ts")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return launcher;
    }

    /** Leaves the launcher and returns the uploads once the round has ended. */
    private static List<String[]> leave(ActivityController<Accounts> launcher, StatisticsServer server,
            int uploads) throws Exception {
        launcher.get().finish();
        launcher.pause().stop().destroy();
        List<String[]> received = server.awaitUploads(uploads);
        long end = System.currentTimeMillis() + 10000;
        while (!MonitorControlor.listMonitorRequestSize.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return received;
    }

    private static JSONObject record(List<String[]> uploads, int index, String path) throws Exception {
        assertEquals(path, uploads.get(index)[0]);
        return new JSONObject(uploads.get(index)[1]);
    }

    @Test
    public void sessionUploadsInstallLoginAndLogoutThenOnlyTheNewSession() throws Exception {
        StatisticsServer server = StatisticsServer.start();
        ActivityController<Accounts> launcher = openLauncher();
        MonitorUtil.addEventInfo("100410041006");
        List<String[]> uploads = leave(launcher, server, 3);

        assertEquals(3, uploads.size());
        JSONObject install = record(uploads, 0, "Install").getJSONObject("DEVICE_ACTIVE_INFO");
        assertEquals("1004", install.getString("package_id"));
        assertEquals("320*470", install.getString("screen_resolution"));
        JSONObject login = record(uploads, 1, "Startup");
        assertEquals(100410041006L, login.getJSONArray("SELFDEF_EVENT_INFO").getJSONObject(0).getLong("event_id"));
        JSONObject logout = record(uploads, 2, "Shutdown").getJSONObject("USR_LOGOUT_INFO");
        assertEquals(login.getJSONObject("USR_LOGIN_INFO").getString("local_login_ts"),
                logout.getString("local_login_ts"));
        assertTrue(logout.getInt("duration") >= 0);

        uploads = leave(openLauncher(), server, 5);
        assertEquals(5, uploads.size());
        assertFalse(record(uploads, 3, "Startup").has("SELFDEF_EVENT_INFO"));
        record(uploads, 4, "Shutdown");
    }

    @Test
    public void replacedAppSendsTheInstallRecordAgain() throws Exception {
        StatisticsServer server = StatisticsServer.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AicoMonitorConstant.SHARE_MONITOR, 0).edit()
                .putBoolean(AicoMonitorConstant.MONITOR_ACTIVE, true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();

        List<String[]> uploads = leave(openLauncher(), server, 3);
        record(uploads, 0, "Install");
    }
}
