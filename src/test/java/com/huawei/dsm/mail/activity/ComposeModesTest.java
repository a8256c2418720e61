package com.huawei.dsm.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.widget.EditText;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.page.common.CommonEditText;
import com.huawei.dsm.mail.page.common.FaceSpan;
import com.huawei.dsm.mail.page.common.ImageClickSpan;
import com.huawei.dsm.mail.page.common.ImageHandleActivity;
import com.huawei.dsm.mail.page.common.MediaPlaySpan;
import com.huawei.dsm.mail.page.common.RecordActivity;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeModesTest {

    private GreenMail greenMail;

    private Account account;

    private final Context app = DSMMail.app;

    /** The screen the entry points are called from, as the contacts and advanced screens do. */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP) }));
        greenMail.start();
        greenMail.setUser("ann@example.com", "ann@example.com", "secret");
        account = addAccount("secret");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private Account addAccount(String password) {
        Preferences prefs = Preferences.getPreferences(app);
        Account added = prefs.newAccount();
        added.setEmail("ann@example.com");
        added.setTransportUri("smtp://ann%40example.com:" + password + "@127.0.0.1:"
                + greenMail.getSmtp().getPort());
        added.save(prefs);
        return added;
    }

    /** The compose screen an entry point started. */
    private MessageCompose started() {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
    }

    private static void send(MessageCompose compose, String to) {
        ((EditText) compose.findViewById(R.id.to)).setText(to);
        compose.findViewById(R.id.send).performClick();
    }

    private File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static String text(MimeMessage mail) throws Exception {
        Object content = mail.getContent();
        return content instanceof String ? (String) content
                : (String) ((MimeMultipart) content).getBodyPart(0).getContent();
    }

    private static String fileNames(MimeMessage mail) throws Exception {
        MimeMultipart multipart = (MimeMultipart) mail.getContent();
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < multipart.getCount(); i++) {
            BodyPart part = multipart.getBodyPart(i);
            names.append(part.getFileName()).append(' ').append(part.getDisposition()).append(';');
        }
        return names.toString();
    }

    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void photoAndVoiceMailsCarryTheirFilesAndTaggedText() throws Exception {
        MessageCompose.actionCompose(caller, null, MessageCompose.MODE_PHOTO);
        MessageCompose compose = started();
        Intent camera = shadowOf(compose).getNextStartedActivity();
        assertEquals(ImageHandleActivity.INTENT_PUBLISH_BLOG_ACTION, camera.getAction());
        String photo = picture().getPath();
        shadowOf(compose).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra(ImageHandleActivity.FLAG_BITMAP_PATH, photo));
        Spanned body = ((CommonEditText) compose.findViewById(R.id.message_content)).getText();
        assertEquals(1, body.getSpans(0, body.length(), ImageClickSpan.class).length);
        send(compose, "bob@example.com");

        MessageCompose.actionCompose(caller, null, MessageCompose.MODE_VOICE);
        compose = started();
        Intent recorder = shadowOf(compose).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), recorder.getComponent().getClassName());
        File voice = new File(recorder.getStringExtra(RecordActivity.RECORDS_PATH), "hello.amr");
        FileOutputStream out = new FileOutputStream(voice);
        out.write("#!AMR\n".getBytes());
        out.close();
        shadowOf(compose).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(voice)));
        body = ((CommonEditText) compose.findViewById(R.id.message_content)).getText();
        assertEquals(1, body.getSpans(0, body.length(), MediaPlaySpan.class).length);
        send(compose, "bob@example.com");

        assertTrue(greenMail.waitForIncomingEmail(30000, 2));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        Arrays.sort(mails, (a, b) -> {
            try {
                return text(a).compareTo(text(b));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("[IMAGE]" + photo + "[/IMAGE]", text(mails[0]));
        assertEquals("photo.png attachment;", fileNames(mails[0]));
        assertEquals("[RECORD]" + voice.getPath() + "[/RECORD]", text(mails[1]));
        assertEquals("hello.amr attachment;", fileNames(mails[1]));
    }

    @Test
    public void plainWordsAreRefusedAsRecipients() {
        MessageCompose.actionCompose(caller, null, "bob carl");
        MessageCompose compose = started();
        compose.findViewById(R.id.send).performClick();
        assertFalse(compose.isFinishing());
        assertEquals(app.getString(R.string.message_compose_error_no_recipients),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordOnSendIsShown() throws Exception {
        Account wrong = addAccount("wrong");
        MessageCompose.actionCompose(caller, wrong, "bob@example.com");
        send(started(), "bob@example.com");
        String shown = awaitToast();
        assertNotNull(shown);
        assertTrue(shown, shown.startsWith("Username or password incorrect."));
    }

    @Test
    public void handwrittenSignatureFollowsTheText() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File words = new File(FileManager.genMailSignatureDir(account.getUuid()), "words");
        words.mkdirs();
        assertTrue(picture().renameTo(new File(words, "ann@example.comsignature.png")));
        MessageCompose.actionCompose(caller, account, "bob@example.com");
        MessageCompose compose = started();
        ((EditText) compose.findViewById(R.id.message_content)).setText("See you\n<soon>");
        compose.findViewById(R.id.send).performClick();

        assertTrue(greenMail.waitForIncomingEmail(30000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        String html = text(mail);
        assertTrue(html, html.startsWith("See you<br>&lt;soon&gt;<br><div align=\"right\"><img src=\"cid:signature\">"));
        assertTrue(html.endsWith(app.getString(R.string.default_signature)));
        Part signature = ((MimeMultipart) mail.getContent()).getBodyPart(1);
        assertEquals("<signature>", ((jakarta.mail.internet.MimeBodyPart) signature).getContentID());
        assertEquals(Part.INLINE, signature.getDisposition());
    }

    @Test
    public void pastedFaceTagBecomesAFace() {
        MessageCompose.actionCompose(caller, account, "bob@example.com");
        CommonEditText body = (CommonEditText) started().findViewById(R.id.message_content);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "hi [face_1] [face_69] :)"));
        body.onTextContextMenuItem(android.R.id.paste);
        FaceSpan[] faces = body.getText().getSpans(0, body.length(), FaceSpan.class);
        assertEquals(2, faces.length);
        assertEquals(Integer.valueOf(R.drawable.face_001), faces[0].getFaceID());
        assertEquals("hi [face_1] [face_69] :)", body.getText().toString());
    }

    @Test
    public void composeWithoutAccountOffersToAddOne() {
        Preferences prefs = Preferences.getPreferences(app);
        prefs.getStorage().edit().remove("accountUuids").commit();
        prefs.clearAccounts();
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.compose_no_account),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountSetup.class.getName(),
                shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
    }
}
