package com.huawei.dsm.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows a message's HTML body.
 */
public class MessageWebView extends WebView {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
