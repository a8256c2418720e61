/*
 * Discards every byte written and only tallies how many there were, so a caller can measure output
 * size without storing it.
 */
package com.huawei.dsm.mail.mail.filter;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream
{
    private long mCount;
    
    public long getCount()
    {
        return mCount;
    }

    @Override
    public void write(int oneByte)
        throws IOException
    {
        mCount++;
    }

    @Override
    public void write(byte[] b, int offset, int len)
        throws IOException
    {
        // Counts len bytes; the array contents are never read.
        mCount += len;
    }

    @Override
    public void write(byte[] b)
        throws IOException
    {
        mCount += b.length;
    }
}
