package com.huawei.dsm.mail.activity;

import com.huawei.dsm.mail.controller.MessagingListener;

/**
 * The base of the listeners that screens and the widget give to the messaging controller.
 */
public class ActivityListener extends MessagingListener {
}
