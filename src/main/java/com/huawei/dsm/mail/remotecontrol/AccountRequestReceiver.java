package com.huawei.dsm.mail.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;

/**
 * The mail app's answer to K9RemoteControl's account request: the saved accounts' uuids and
 * descriptions, in the same order, put in the ordered broadcast's result.
 */
public class AccountRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action leaves the broadcast's result untouched.
        if (K9RemoteControl.K9_REQUEST_ACCOUNTS.equals(intent.getAction())) {
            Account[] accounts = Preferences.getPreferences(context).getAccounts();
            // Index i of uuids and index i of descriptions belong to the same account.
            String[] uuids = new String[accounts.length];
            String[] descriptions = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                uuids[i] = accounts[i].getUuid();
                descriptions[i] = accounts[i].getDescription();
            }
            // With true, the bundle is created when the broadcast carried none. It travels on to
            // the final receiver, AccountReceiver.
            Bundle result = getResultExtras(true);
            result.putStringArray(K9RemoteControl.K9_ACCOUNT_UUIDS, uuids);
            result.putStringArray(K9RemoteControl.K9_ACCOUNT_DESCRIPTIONS, descriptions);
        }
    }
}
