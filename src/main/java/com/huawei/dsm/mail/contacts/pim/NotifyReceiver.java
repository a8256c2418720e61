/*
 * Shows toasts for two broadcast actions: a new-friend invite result carrying a count, and a
 * restore notice carrying a title and message. Any other action is ignored.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.dsm.mail.R;

public class NotifyReceiver extends BroadcastReceiver {

    public static int i = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.huawei.android.dsmmail.notifiy.newfriend".equals(action)) {
            // The count travels under the Intent.EXTRA_INTENT key; a missing extra reads as 0 and
            // shows the empty-result text.
            int number = intent.getIntExtra(Intent.EXTRA_INTENT, 0);
            if (number == 0) {
                Toast.makeText(context, context.getText(R.string.friendslist_invite_contact_null), 3000).show();
            } else {
                // Builds prefix text, then the count, then suffix text; a count of 5 gives prefix
                // + "5" + suffix.
                Toast.makeText(context, new StringBuilder(context.getText(R.string.friendslist_invite_contact_ok).toString()).append(number).append(context.getText(R.string.friendslist_invite_contact_num)).toString(), 3000).show();
            }
        }else if("com.huawei.android.dsmmail.notifiy.restore".equals(action)){
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // Both extras must be non-empty, though only the message is shown.
            if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(message)){
                Toast.makeText(context, message, 3000).show();
            }
        }

    }
}
