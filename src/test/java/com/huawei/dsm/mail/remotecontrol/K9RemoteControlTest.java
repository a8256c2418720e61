package com.huawei.dsm.mail.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class K9RemoteControlTest {

    @Test
    public void theAccountRequestReturnsTheSavedAccounts() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(context);
        Map<String, String> saved = new HashMap<String, String>();
        for (String description : Arrays.asList("Work", "Home")) {
            Account account = prefs.newAccount();
            account.setDescription(description);
            account.save(prefs);
            saved.put(account.getUuid(), description);
        }
        final Map<String, String> received = new HashMap<String, String>();
        K9RemoteControl.requestAccounts(context, new K9AccountReceptor() {
            @Override
            public void accounts(String[] uuids, String[] descriptions) {
                for (int i = 0; i < uuids.length; i++) {
                    received.put(uuids[i], descriptions[i]);
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved, received);
    }
}
