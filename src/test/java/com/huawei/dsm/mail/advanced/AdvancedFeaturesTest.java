/*
 * Drives the advanced-features screen under Robolectric, opening it each time from the launcher's
 * menu. Tests tap grid tiles by their label and check what follows: the activity started, the page
 * shown in the WebView, or the dialog raised. Setup clears GetApkInfoTask's static instance and
 * starts a TapsServer before the screen is built. Tests that depend on the apps list first
 * register an offer on that server or make it answer with a result code. The tap helper only
 * searches the page currently shown, so tiles on the second page need showPage first. waitFor
 * idles the main looper between polls so that posted work can run while a test waits on it.
 */
package com.huawei.dsm.mail.advanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.Accounts;
import com.huawei.dsm.mail.activity.MessageCompose;
import com.huawei.dsm.mail.download.DownloadManager;
import com.huawei.dsm.mail.download.DownloadManagerActivity;
import com.huawei.dsm.mail.stubs.FileServer;
import com.huawei.dsm.mail.stubs.TapsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvancedFeaturesTest {

    /**
     * Package name under which the update test installs a fake Notepad and its launcher activity.
     * The apps list is keyed by GetApkInfoTask.DSM_NOTEPAD instead.
     */
    private static final String NOTEPAD = "com.huawei.android.dsm.notepad";

    /**
     * Serves as the download directory in the download test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    /**
     * Answers the screen's apps-list request; a new one is started for every test.
     */
    private TapsServer taps;

    private AdvancedFeatures screen;

    @Before
    public void openFromLauncher() throws Exception {
        // Each test is a new run of the app: the apps list is fetched once per run.
        Field instance = GetApkInfoTask.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clears the cached singleton so that an apps list fetched in an earlier test is not
        // reused against this test's server.
        instance.set(null, null);
        // The server must be up before the screen opens, because the tests expect the list to be
        // requested once the screen is shown.
        taps = TapsServer.start();
        Accounts launcher = Robolectric.buildActivity(Accounts.class).setup().get();
        // The screen is built from the intent that the launcher's menu item recorded, so the
        // launcher's routing is covered as well.
        shadowOf(launcher).clickMenuItem(R.id.advanced);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        screen = Robolectric.buildActivity(AdvancedFeatures.class, opened).setup().get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 rounds, each advancing the main looper 50 ms of simulated time and
        // sleeping 20 ms of real time. That gives about 15 s of looper time, and background
        // threads get time to run.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A last check after the loop turns a timeout into an assertion failure instead of a
        // silent return.
        assertTrue(condition.call());
    }

    private GridView grid() {
        return (GridView) screen.findViewById(R.id.advanced_gridview);
    }

    private String label(int position) {
        // Builds a fresh row view from the adapter instead of reading laid-out children, so
        // positions that are not on screen can be read too.
        return ((TextView) grid().getAdapter().getView(position, null, grid()).findViewById(R.id.adv_grid_text))
                .getText().toString();
    }

    /** Taps the tile with this label on the page shown. */
    private void tap(int labelId) {
        GridView grid = grid();
        // Compares every position's label with the resource string and clicks the first match. The
        // main looper is idled so the click's handlers run before the caller asserts.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label(i).equals(screen.getString(labelId))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No matching tile on the page shown fails the test and names the label.
        throw new AssertionError("no tile " + screen.getString(labelId));
    }

    private void showPage(int page) {
        PageList pages = (PageList) screen.findViewById(R.id.pageList);
        // Page numbers start at 1: showPage(2) clicks child 1 of the PageList.
        pages.getChildAt(page - 1).performClick();
    }

    private AlertMsgDialog awaitDialog() throws Exception {
        // Only the latest dialog is checked, so a dialog that was shown earlier does not satisfy
        // the wait once a newer one exists.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertMsgDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertMsgDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherMenuOpensTwoPagesOfTiles() {
        assertEquals(2, ((PageList) screen.findViewById(R.id.pageList)).getChildCount());
        // The first page holds 12 tiles, photo mail first and the forum last at index 11; the
        // second page holds 3, with the notepad at index 2.
        assertEquals(12, grid().getAdapter().getCount());
        assertEquals(screen.getString(R.string.photo_email), label(0));
        assertEquals(screen.getString(R.string.official_forum), label(11));
        showPage(2);
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals(screen.getString(R.string.adv_notepad), label(2));
    }

    @Test
    public void photoTileComposesInPhotoMode() {
        tap(R.string.photo_email);
        Intent compose = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
        // The extra is read with a default of 0, so it must be set to the photo mode constant.
        assertEquals(MessageCompose.MODE_PHOTO, compose.getIntExtra("mode", 0));
    }

    @Test
    public void shareTileOffersTheShareText() {
        tap(R.string.share_lable);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The tile must wrap a SEND intent in a chooser whose title is the tile's own label.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.share_lable), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void forumPagesOpenInTheScreenAndBackLeavesThemFirst() {
        WebView web = (WebView) screen.findViewById(R.id.advanced_webkit);
        View tiles = screen.findViewById(R.id.gird);
        // Opening the forum must load its page into the screen's own WebView and hide the tile
        // grid.
        tap(R.string.official_forum);
        assertEquals("http://forum.example/forum.php", shown(web));
        assertEquals(View.GONE, tiles.getVisibility());
        // The pages' script can call the notepad download and nothing else of the screen
        for (Method method : shadowOf(web).getJavascriptInterface("AdvancedFeatures").getClass().getMethods()) {
            // Methods inherited from Object are allowed; any other public method fails with its
            // name as the message.
            assertTrue(method.getName(), method.getDeclaringClass() == Object.class
                    || method.getName().equals("clickApkItem"));
        }
        // Simulates a link followed inside the forum; shown then records it so there is history to
        // go back through.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://forum.example/thread-1.html");
        shown(web);
        // The first BACK must go back one page in the WebView, with one goBack call, and leave the
        // pages visible.
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, web.getVisibility());
        // The second BACK, with no history left, must bring the tiles back.
        back();
        assertEquals(View.VISIBLE, tiles.getVisibility());
        // Records whatever the screen loaded on leaving the forum, so the community page later has
        // that one entry before it.
        shown(web);
        showPage(2);
        tap(R.string.waka_community);
        assertEquals("http://community.example", shown(web));
        // The page before is the blank one the forum left: one BACK closes the pages.
        back();
        // With the pages closed by one BACK, the next BACK has nothing left to close and must
        // finish the activity.
        assertEquals(View.GONE, web.getVisibility());
        back();
        assertTrue(screen.isFinishing());
    }

    /** The WebView shows the page it was last asked for: it enters its history. */
    private static String shown(WebView web) {
        // Returns the URL so callers can assert it; call it once per expected load so the history
        // matches the pages visited.
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(url);
        return url;
    }

    private void back() {
        // Delivers BACK straight to the activity's onKeyDown, so only the screen's own key
        // handling is exercised.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void missingNotepadIsOfferedAndYesDownloadsItsApk() throws Exception {
        // Storage is reported mounted, and its StatFs registers 100000 blocks, all of them free
        // and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Downloads are written into the temporary folder so the file can be read back at the end.
        DownloadManager.DOWNLOAD_PATH = sdcard.getRoot() + "/download/";
        Field manager = DownloadManager.class.getDeclaredField("downloadManager");
        manager.setAccessible(true);
        // Clears the static DownloadManager so that one built with an earlier test's path is not
        // reused.
        manager.set(null, null);
        byte[] apk = new byte[200 * 1024];
        // Fixed seed 16 makes the 200 KiB payload repeatable; it is compared byte for byte with
        // the saved file.
        new Random(16).nextBytes(apk);
        FileServer files = new FileServer();
        files.put("/Notepad.apk", apk);
        // Offers version 1.0.12 from the local FileServer, so the download really runs over HTTP.
        taps.offer(GetApkInfoTask.DSM_NOTEPAD, "1.0.12", files.url("/Notepad.apk"));
        showPage(2);
        tap(R.string.adv_notepad);
        AlertMsgDialog offer = awaitDialog();
        // Nothing is installed, so the plain offer text is expected, not the new-version one.
        assertEquals(screen.getString(R.string.dialog_msg_body), text(offer, R.id.dialog_msg_body));
        offer.findViewById(R.id.dialog_btn_yes).performClick();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), download.getComponent().getClassName());
        DownloadManagerActivity downloads = Robolectric.buildActivity(DownloadManagerActivity.class, download)
                .setup().get();
        ListView done = (ListView) downloads.findViewById(R.id.downloaded_list);
        // The done tab is clicked on every poll so its list reloads until the finished download
        // appears.
        waitFor(() -> {
            downloads.findViewById(R.id.download_done).performClick();
            return done.getAdapter().getCount() == 1;
        });
        View row = done.getAdapter().getView(0, null, done);
        assertEquals("Notepad.apk", ((TextView) row.findViewById(R.id.downloaded_name)).getText().toString());
        // A finished APK row must offer the install action.
        assertEquals(downloads.getString(R.string.download_install),
                ((TextView) row.findViewById(R.id.downloaded_button)).getText().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(DownloadManager.DOWNLOAD_PATH + "Notepad.apk").toPath()));
        files.stop();
    }

    @Test
    public void olderNotepadIsOfferedTheUpdate() throws Exception {
        // This URL is never fetched; the test stops at the dialog.
        taps.offer(GetApkInfoTask.DSM_NOTEPAD, "1.0.12", "http://files.example/Notepad.apk");
        PackageInfo installed = new PackageInfo();
        installed.packageName = NOTEPAD;
        installed.versionName = "1.0.9";
        // Installs version 1.0.9 and gives it an activity with a MAIN/LAUNCHER filter, so the
        // screen can resolve a launch intent for it.
        shadowOf(screen.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(NOTEPAD, NOTEPAD + ".Notepad");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(main, launcher);
        showPage(2);
        // Before the apps list has come the installed Notepad is opened.
        tap(R.string.adv_notepad);
        assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
        // Waits until the fetched list holds the notepad entry; only then can the second tap
        // compare versions.
        waitFor(() -> GetApkInfoTask.getInstance().getApkInfoMap().containsKey(GetApkInfoTask.DSM_NOTEPAD));
        tap(R.string.adv_notepad);
        AlertMsgDialog offer = awaitDialog();
        // The test expects 1.0.12 to count as newer than 1.0.9. That holds only if the parts are
        // compared as numbers, because as plain strings "1.0.9" sorts after "1.0.12".
        assertEquals(screen.getString(R.string.dialog_msg_newversion), text(offer, R.id.dialog_msg_body));
    }

    @Test
    public void failedAppsListShowsTheFailure() throws Exception {
        showPage(2);
        // "0" once passed as success, and its missing body then failed without a word.
        for (String result : new String[] { "1001", "0" }) {
            // Clears earlier toasts so the wait sees the toast raised by this round only.
            ShadowToast.reset();
            // Makes the server answer the next list request with this result code.
            taps.suspend(result);
            tap(R.string.adv_notepad);
            waitFor(() -> screen.getString(R.string.adv_fileload_fail).equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
