package com.huawei.dsm.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageComposeTest {

    @Test
    public void mailStartedWithRecipientsSubjectAndTextIsSentOverSmtp() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP) }));
        greenMail.start();
        try {
            greenMail.setUser("ann@example.com", "ann@example.com", "secret");
            Preferences prefs = Preferences.getPreferences(DSMMail.app);
            Account account = prefs.newAccount();
            account.setEmail("ann@example.com");
            account.setTransportUri("smtp://ann%40example.com:secret@127.0.0.1:"
                    + greenMail.getSmtp().getPort());
            account.save(prefs);

            // as the About screen's feedback button starts it
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setClass(DSMMail.app, MessageCompose.class);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@example.com" });
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback – Größe");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent)
                    .setup().get();
            ((android.widget.EditText) compose.findViewById(R.id.message_content))
                    .setText("Works well.");
            compose.findViewById(R.id.send).performClick();
            assertTrue(compose.isFinishing());

            assertTrue(greenMail.waitForIncomingEmail(30000, 1));
            MimeMessage mail = greenMail.getReceivedMessages()[0];
            assertEquals("feedback@example.com", mail.getAllRecipients()[0].toString());
            assertEquals("ann@example.com", mail.getFrom()[0].toString());
            assertEquals("Feedback – Größe", mail.getSubject());
            assertEquals("Works well.", GreenMailUtil.getBody(mail).trim());
        } finally {
            greenMail.stop();
        }
    }
}
