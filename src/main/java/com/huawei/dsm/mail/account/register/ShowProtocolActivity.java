/*
 * Displays the show_protocol layout with no title bar; it holds no state and reads no input.
 */
package com.huawei.dsm.mail.account.register;

import android.os.Bundle;
import android.view.Window;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.activity.K9Activity;

/**
 * Shows the service agreement that registering accepts.
 */
public class ShowProtocolActivity extends K9Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects a window feature requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_protocol);
    }
}
