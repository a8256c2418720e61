package com.huawei.dsm.mail.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The sending half of the remote control that another app uses: it asks this mail app for its
 * accounts with an ordered broadcast, which the app's AccountRequestReceiver answers; the answer
 * reaches the receptor through an AccountReceiver.
 */
public class K9RemoteControl {

    public static final String K9_PACKAGE = "com.huawei.dsm.mail";

    public static final String K9_REQUEST_ACCOUNTS = "com.huawei.dsm.mail.K9RemoteControl.requestAccounts";

    public static final String K9_ACCOUNT_UUIDS = "com.huawei.dsm.mail.K9RemoteControl.accountUuids";

    public static final String K9_ACCOUNT_DESCRIPTIONS = "com.huawei.dsm.mail.K9RemoteControl.accountDescriptions";

    /**
     * Asks the mail app for its accounts; the receptor gets their uuids and descriptions.
     */
    public static void requestAccounts(Context context, K9AccountReceptor receptor) {
        // setPackage keeps the broadcast inside the mail app's package, so only its
        // AccountRequestReceiver answers.
        Intent intent = new Intent(K9_REQUEST_ACCOUNTS).setPackage(K9_PACKAGE);
        // AccountReceiver is the final receiver: it runs last and reads the result extras that
        // AccountRequestReceiver filled. The initial code is RESULT_OK, with no initial data or
        // extras.
        context.sendOrderedBroadcast(intent, null, new AccountReceiver(receptor), null,
                Activity.RESULT_OK, null, null);
    }
}
