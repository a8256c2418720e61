/*
 * Robolectric tests that drive RecordActivity through its intent, its record button, its name
 * dialog and its history list, then check the resulting files in a temporary records directory,
 * the activity's result intent and the rows that RecordDbHelper returns. Each test opens the
 * screen with open(), which passes the directory path as the RECORDS_PATH extra. record() starts
 * and stops a recording and then creates the clip file under the name the dialog proposes. Later
 * steps look for that clip after renaming. The history test seeds the database before opening and
 * checks that the list and the table agree after every action.
 */
package com.huawei.dsm.mail.page.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.page.common.bean.RecordInfo;
import com.huawei.dsm.mail.storage.db.RecordDbHelper;
import com.huawei.dsm.mail.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;

    @Before
    public void setUp() {
        // Set before any activity is built, so every screen these tests open sees external storage
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the path is made here; tests that need files before the screen opens call mkdirs
        // themselves, and record() writes into it only after the two button clicks.
        dir = new File(tmp.getRoot(), "records");
    }

    private RecordActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra(RecordActivity.RECORDS_PATH, dir.getPath());
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist when the helpers click them.
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    /** Records a clip (the microphone's part: its file) and stops; gives the name dialog. */
    private AlertDialog record(RecordActivity screen) throws Exception {
        // Two clicks on the same control: the first starts recording, the second stops it and
        // brings up the name dialog.
        screen.findViewById(R.id.control_btn).performClick();
        screen.findViewById(R.id.control_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The clip takes the dialog's prefilled text plus ".amr", which is where the later steps
        // expect the unnamed clip to be; the bytes only give the file some content.
        Files.write(new File(dir, name(dialog).getText() + ".amr").toPath(), new byte[] {'#', '!', 'A'});
        return dialog;
    }

    private static EditText name(AlertDialog dialog) {
        return (EditText) dialog.findViewById(R.id.record_name_et);
    }

    private static void confirm(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the click, so files, rows and the result are in
        // place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowName(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the text reflects the
        // adapter's current data rather than a stale view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.record_name))
                .getText().toString();
    }

    @Test
    public void recordingIsNamedKeptAndReturned() throws Exception {
        RecordActivity screen = open();
        AlertDialog dialog = record(screen);
        name(dialog).setText("memo");
        // Confirming with "memo" moves the clip from its default name to memo.amr, sets RESULT_OK
        // with that file's Uri and finishes the screen.
        confirm(dialog);

        File clip = new File(dir, "memo.amr");
        assertTrue(clip.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Uri.fromFile(clip), shadowOf(screen).getResultIntent().getData());
        assertTrue(screen.isFinishing());
        RecordInfo kept = RecordDbHelper.getAllRecords(screen.getContentResolver()).get(0);
        assertEquals("memo", kept.getName());
        assertEquals(clip.getPath(), kept.getPath());
        // The stored date is compared with today's date in yyyy-MM-dd form.
        assertEquals(Util.getCurrentTime("yyyy-MM-dd"), kept.getRecordDate());
    }

    @Test
    public void recordingNamedLikeAnEarlierOneLeavesTheEarlierFile() throws Exception {
        dir.mkdirs();
        File earlier = new File(dir, "memo.amr");
        Files.write(earlier.toPath(), new byte[] {1});
        RecordActivity screen = open();
        AlertDialog dialog = record(screen);
        // Captured before setText, while the field still holds the default name the clip was
        // written under.
        File clip = new File(dir, name(dialog).getText() + ".amr");
        name(dialog).setText("memo");
        confirm(dialog);

        // The earlier memo.amr keeps its single byte, and the new clip stays under its default
        // name, which is also what the result Uri points to.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(earlier.toPath()));
        assertTrue(clip.exists());
        assertEquals(Uri.fromFile(clip), shadowOf(screen).getResultIntent().getData());
    }

    @Test
    public void historyPlaysRenamesDeletesAndInsertsTheChosenRecording() throws Exception {
        dir.mkdirs();
        // Three rows go in, but only one.amr and two.amr get files, so "gone" is a row without a
        // recording.
        for (String clip : new String[] {"one", "gone", "two"}) {
            ContentValues values = new ContentValues();
            values.put("path", new File(dir, clip + ".amr").getPath());
            values.put("name", clip);
            values.put("timeLength", "5 s");
            values.put("recordDate", "2012-05-01");
            RecordDbHelper.addRecords(values, RuntimeEnvironment.getApplication().getContentResolver());
        }
        Files.write(new File(dir, "one.amr").toPath(), new byte[] {1});
        Files.write(new File(dir, "two.amr").toPath(), new byte[] {2});

        RecordActivity screen = open();
        screen.findViewById(R.id.history_btn).performClick();
        ListView list = (ListView) screen.findViewById(R.id.record_lv);
        // The list and the table both drop to two, so opening the history removes the row whose
        // file is missing.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, RecordDbHelper.getAllRecords(screen.getContentResolver()).size());
        screen.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(dir, "one.amr")), play.getData());
        assertEquals("audio/*", play.getType());

        // Position 1 is "two"; the menu actions below act on this chosen row.
        shadowOf(list).performItemClick(1);
        shadowOf(screen).clickMenuItem(R.id.record_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        name(rename).setText("three");
        confirm(rename);
        // After renaming, the row, the file on disk and the second database row all carry the new
        // name "three".
        assertEquals("three", rowName(list, 1));
        assertTrue(new File(dir, "three.amr").exists());
        assertEquals("three", RecordDbHelper.getAllRecords(screen.getContentResolver()).get(1).getName());

        shadowOf(screen).clickMenuItem(R.id.record_delete);
        confirm(ShadowDialog.getLatestDialog());
        // Deleting removes three.amr together with its row, leaving only "one" in the list and in
        // the table.
        assertFalse(new File(dir, "three.amr").exists());
        List<RecordInfo> left = RecordDbHelper.getAllRecords(screen.getContentResolver());
        assertEquals(1, left.size());
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(screen).clickMenuItem(R.id.record_insert);
        // Insert returns the Uri of the remaining recording and finishes the screen.
        assertEquals(Uri.fromFile(new File(dir, "one.amr")), shadowOf(screen).getResultIntent().getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nameDialogDropsIllegalCharactersAndRefusesAnEmptyName() throws Exception {
        RecordActivity screen = open();
        AlertDialog dialog = record(screen);
        // "a/b:c?" is cut to "abc" as it is entered, and a character_illegal toast is shown.
        name(dialog).setText("a/b:c?");
        assertEquals("abc", name(dialog).getText().toString());
        assertEquals(screen.getString(R.string.character_illegal), ShadowToast.getTextOfLatestToast());

        // A name made only of spaces counts as empty: confirming shows recoerd_name_null, the
        // dialog stays open and the screen does not finish.
        name(dialog).setText("  ");
        confirm(dialog);
        assertEquals(screen.getString(R.string.recoerd_name_null), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }
}
