package com.huawei.dsm.mail.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.MessageList;
import com.huawei.dsm.mail.activity.MessageView;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.stubs.WidgetHost;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class AicoAppWidgetTest {

    private MessagingController controller;

    private View widget;

    /** Lets the controller's work and the broadcasts it leads to run to the end. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            controller.putCommand(controller.getCommands(), "test", null, done::countDown, false);
            assertTrue(done.await(60, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private void tap(int id) throws InterruptedException {
        widget.findViewById(id).performClick();
        settle();
    }

    @Test
    public void widgetShowsNewestInboxMessageStepsAndDeletes() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
        greenMail.start();
        try {
            GreenMailUser ann = greenMail.setUser("ann@example.com", "ann@example.com", "secret");
            ann.deliver(GreenMailUtil.newMimeMessage("From: carol@example.com, dave@example.com\r\n"
                    + "Subject: Older\r\nDate: Tue, 1 Oct 2024 10:00:00 +0000\r\n\r\nFirst.\r\n"));
            ann.deliver(GreenMailUtil.newMimeMessage("From: eve@example.com\r\n"
                    + "Subject: Newer\r\nDate: Wed, 2 Oct 2024 10:00:00 +0000\r\n\r\nSecond.\r\n"));
            Preferences prefs = Preferences.getPreferences(DSMMail.app);
            Account account = prefs.newAccount();
            account.setEmail("ann@example.com");
            account.setStoreUri("imap://ann%40example.com:secret@127.0.0.1:"
                    + greenMail.getImap().getPort());
            account.save(prefs);
            controller = MessagingController.getInstance(DSMMail.app);

            ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(DSMMail.app));
            int id = host.createWidget(AicoAppWidget.class, R.layout.app_widget);
            settle();
            widget = host.getViewFor(id);
            assertEquals("", text(R.id.widget_message_subject));

            // new mail in the inbox: the widget searches again
            controller.synchronizeMailbox(account, "INBOX", null, null);
            settle();
            assertEquals("eve@example.com", text(R.id.widget_message_from));
            assertEquals("Newer", text(R.id.widget_message_subject));
            assertEquals("Second.", text(R.id.widget_message_content));
            assertEquals("2", text(R.id.widget_message_count));

            tap(R.id.widget_message_next);
            assertEquals("carol@example.com, dave@example.com", text(R.id.widget_message_from));
            assertEquals("Older", text(R.id.widget_message_subject));
            tap(R.id.widget_message_last);
            assertEquals("Newer", text(R.id.widget_message_subject));

            tap(R.id.widget_message_content);
            Intent list = shadowOf(DSMMail.app).getNextStartedActivity();
            assertEquals(AicoAppWidget.ACTION_MESSAGEVIEW, list.getAction());
            MessageList messageList = Robolectric.buildActivity(MessageList.class, list).setup()
                    .get();
            Intent view = shadowOf(messageList).getNextStartedActivity();
            MessageView messageView = Robolectric.buildActivity(MessageView.class, view).setup()
                    .get();
            assertEquals("Newer", ((TextView) messageView.findViewById(R.id.subject)).getText()
                    .toString());
            assertEquals("Second.", ((TextView) messageView.findViewById(R.id.message_content))
                    .getText().toString().trim());

            tap(R.id.widget_message_delete);
            assertEquals("Older", text(R.id.widget_message_subject));
            assertEquals("1", text(R.id.widget_message_count));
        } finally {
            greenMail.stop();
        }
    }
}
