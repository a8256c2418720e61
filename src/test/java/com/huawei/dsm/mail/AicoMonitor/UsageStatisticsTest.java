package com.huawei.dsm.mail.AicoMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.huawei.dsm.mail.AicoMonitor.data.MonitorDataOpenHelper;
import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;
import com.huawei.dsm.mail.AicoMonitor.receiver.PackageUpdateReceiver;
import com.huawei.dsm.mail.AicoMonitor.info.MonitorEventInfo;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.stubs.StatisticsServer;
import com.huawei.dsm.mail.util.MonitorUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {

    /** The device is on Wi-Fi (Robolectric's default mobile network has no subtype name). */
    @Before
    public void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Opens the launcher, waits until the session's login record is saved, and returns it. */
    private static ActivityController<Accounts> openLauncher() throws Exception {
        ActivityController<Accounts> launcher = Robolectric.buildActivity(Accounts.class).setup();
        // Polls every 20 ms for up to 10 s until the stored record parses as JSON whose
        // USR_LOGIN_INFO holds local_login_ts. The assertion fails the test on timeout, and a
        // record that is not valid JSON fails it through the JSONException.
        long end = System.currentTimeMillis() + 10000;
        for (byte[] login; (login = MonitorDataOpenHelper.getMonitorData(2)) == null
                || !new JSONObject(new String(login)).getJSONObject("USR_LOGIN_INFO").has("local_login_ts");) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return launcher;
    }

    /** Leaves the launcher and returns the uploads once the round has ended. */
    private static List<String[]> leave(ActivityController<Accounts> launcher, StatisticsServer server,
            int uploads) throws Exception {
        // Finishing the activity and then driving it through pause, stop and destroy ends the
        // session, which sends its records.
        launcher.get().finish();
        launcher.pause().stop().destroy();
        // The count covers all uploads since the server started, not only this round's.
        List<String[]> received = server.awaitUploads(uploads);
        long end = System.currentTimeMillis() + 10000;
        // Unlike openLauncher, a queue that stays non-empty past 10 s does not fail the test here;
        // the uploads already received are returned anyway.
        while (!MonitorControlor.listMonitorRequestSize.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return received;
    }

    private static JSONObject record(List<String[]> uploads, int index, String path) throws Exception {
        // Checks the upload's path before parsing its body, so an upload out of order fails on the
        // path rather than on a missing key.
        assertEquals(path, uploads.get(index)[0]);
        return new JSONObject(uploads.get(index)[1]);
    }

    @Test
    public void sessionUploadsInstallLoginAndLogoutThenOnlyTheNewSession() throws Exception {
        // a new run of the app: no events left from screens that other tests opened
        MonitorEventInfo.getInstance().destoryEventInfoObject();
        StatisticsServer server = StatisticsServer.start();
        ActivityController<Accounts> launcher = openLauncher();
        // Event ids are numeric strings, and the login record carries this one back as a long in
        // SELFDEF_EVENT_INFO.
        MonitorUtil.addEventInfo("100410041006");
        List<String[]> uploads = leave(launcher, server, 3);

        assertEquals(3, uploads.size());
        JSONObject install = record(uploads, 0, "Install").getJSONObject("DEVICE_ACTIVE_INFO");
        assertEquals("1004", install.getString("package_id"));
        assertEquals(4, install.getInt("connect_type"));
        assertEquals("320*470", install.getString("screen_resolution"));
        JSONObject login = record(uploads, 1, "Startup");
        assertEquals(100410041006L, login.getJSONArray("SELFDEF_EVENT_INFO").getJSONObject(0).getLong("event_id"));
        JSONObject logout = record(uploads, 2, "Shutdown").getJSONObject("USR_LOGOUT_INFO");
        // The logout record names its session by the same local_login_ts as the login record.
        assertEquals(login.getJSONObject("USR_LOGIN_INFO").getString("local_login_ts"),
                logout.getString("local_login_ts"));
        assertTrue(logout.getInt("duration") >= 0);

        uploads = leave(openLauncher(), server, 5);
        assertEquals(5, uploads.size());
        // Uploads 3 and 4 belong to the second session: there is no new Install record, and no
        // custom events, since the one added earlier went out with the first login.
        assertFalse(record(uploads, 3, "Startup").has("SELFDEF_EVENT_INFO"));
        record(uploads, 4, "Shutdown");
    }

    @Test
    public void replacedAppSendsTheInstallRecordAgain() throws Exception {
        StatisticsServer server = StatisticsServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The preference starts out true here, yet the test still expects an Install record once
        // the receiver has run.
        app.getSharedPreferences(AicoMonitorConstant.SHARE_MONITOR, 0).edit()
                .putBoolean(AicoMonitorConstant.MONITOR_ACTIVE, true).commit();
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(replaced, 0);
        // Checks that the manifest routes the replace broadcast to PackageUpdateReceiver, then
        // delivers the broadcast by calling onReceive directly.
        assertEquals(PackageUpdateReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageUpdateReceiver().onReceive(app, replaced);

        List<String[]> uploads = leave(openLauncher(), server, 3);
        record(uploads, 0, "Install");
    }
}
