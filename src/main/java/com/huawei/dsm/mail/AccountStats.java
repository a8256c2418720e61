/*
 * Serializable, publicly mutable per-account counters and an availability flag; size starts at -1
 * while the counts start at zero.
 */
package com.huawei.dsm.mail;

import java.io.Serializable;

public class AccountStats implements Serializable
{
    private static final long serialVersionUID = -5706839923710842234L;

    public long size = -1;

    public int unreadMessageCount = 0;

    public int flaggedMessageCount = 0;

    public boolean available = true;

    public int totleMessageCount = 0;
}
