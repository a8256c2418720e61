package com.huawei.dsm.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Message;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Flags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MailBySenderTest {

    private static void awaitCommands(MessagingController controller) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        controller.putCommand(controller.getCommands(), "test", null, done::countDown, false);
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    @Test
    public void senderListOpensTheMailWhichStaysReadAfterTheNextCheck() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
        greenMail.start();
        try {
            GreenMailUser ann = greenMail.setUser("ann@example.com", "ann@example.com", "secret");
            for (String from : new String[] { "carol@example.com", "dave@example.com" }) {
                ann.deliver(GreenMailUtil.newMimeMessage("From: " + from
                        + "\r\nTo: ann@example.com\r\nSubject: Hello from " + from
                        + "\r\n\r\nHi\r\n"));
            }
            // the launcher's form, with the check interval it offers by default
            AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
            ((EditText) setup.findViewById(R.id.account_email)).setText("ann@example.com");
            ((EditText) setup.findViewById(R.id.account_password)).setText("secret");
            ((CheckBox) setup.findViewById(R.id.account_ssl)).setChecked(false);
            ((EditText) setup.findViewById(R.id.account_server)).setText("127.0.0.1:"
                    + greenMail.getImap().getPort());
            assertEquals(2, ((Spinner) setup.findViewById(R.id.account_check_frequency))
                    .getSelectedItemPosition());
            setup.findViewById(R.id.btn_confirm).performClick();
            Account account = Preferences.getPreferences(DSMMail.app).getAccounts()[0];
            assertEquals(15, account.getSyncInterval());

            MessagingController controller = MessagingController.getInstance(DSMMail.app);
            controller.listFoldersSynchronous(account, true, null);
            controller.synchronizeMailbox(account, "INBOX", null, null);
            awaitCommands(controller);

            Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
            MessageList.actionHandle(contacts, "From carol@example.com", "carol@example.com",
                    new String[] { "sender_list" }, true, null, null);
            MessageList list = Robolectric.buildActivity(MessageList.class,
                    shadowOf(contacts).getNextStartedActivity()).setup().get();
            awaitCommands(controller);
            shadowOf(Looper.getMainLooper()).idle();
            ListView rows = list.getListView();
            assertEquals(1, rows.getCount());
            assertEquals("Hello from carol@example.com",
                    ((Message) rows.getItemAtPosition(0)).getSubject());

            rows.performItemClick(null, 0, 0);
            Intent view = shadowOf(list).getNextStartedActivity();
            assertEquals(MessageView.class.getName(), view.getComponent().getClassName());
            Robolectric.buildActivity(MessageView.class, view).setup();
            awaitCommands(controller);
            controller.synchronizeMailbox(account, "INBOX", null, null);
            awaitCommands(controller);

            Message carol = account.getLocalStore().getFolder("INBOX").searchMessages("carol")[0];
            assertTrue(carol.isSet(Flag.SEEN));
            for (jakarta.mail.Message mail : greenMail.getReceivedMessages()) {
                assertEquals(mail.getFrom()[0].toString().startsWith("carol"),
                        mail.isSet(Flags.Flag.SEEN));
            }
        } finally {
            greenMail.stop();
        }
    }
}
