/*
 * Wraps text into lines of at most maxLineLength bytes, counting the CRLF inserted at each wrap,
 * and breaks at the last space where it can. Bytes wait in a buffer until the line fills, a CR or
 * LF arrives, or flush is called. Existing line ends pass through unchanged.
 */
package com.huawei.dsm.mail.mail.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LineWrapOutputStream extends FilterOutputStream
{
    private static final byte[] CRLF =
    {
            0x0d, 0x0a
    };

    private byte[] buffer;

    private int bufferStart = 0;

    private int lineLength = 0;

    private int endOfLastWord = 0;

    public LineWrapOutputStream(OutputStream out, int maxLineLength)
    {
        super(out);
        // Two bytes are kept back for the CRLF added at each wrap, so maxLineLength 10 leaves 8
        // content bytes per line.
        buffer = new byte[maxLineLength - 2];
    }

    @Override
    public void write(int oneByte)
        throws IOException
    {
        if (lineLength == buffer.length)
        {
            // Breaks at the last space. For example, a buffer of 8 holding "abc defg" has
            // endOfLastWord 3, so "abc" and a CRLF are sent, the space is dropped, and "defg"
            // moves to the front with lineLength 4.
            if (endOfLastWord > 0)
            {
                out.write(buffer, bufferStart, endOfLastWord - bufferStart);
                out.write(CRLF);
                bufferStart = 0;
                endOfLastWord++;
                lineLength = buffer.length - endOfLastWord;
                if (lineLength > 0)
                {
                    System.arraycopy(buffer, endOfLastWord + 0, buffer, 0, lineLength);
                }
                endOfLastWord = 0;
            }
            else
            {
                // There is no space to break at (a space at index 0 does not count), so the line
                // is cut at the buffer length.
                out.write(buffer, bufferStart, buffer.length - bufferStart);
                out.write(CRLF);
                lineLength = 0;
                bufferStart = 0;
            }
        }
        // A CR or LF sends the pending bytes and the character itself, then starts a new line
        // count with nothing buffered.
        if (oneByte == '\n' || oneByte == '\r')
        {
            if (lineLength - bufferStart > 0)
            {
                out.write(buffer, bufferStart, lineLength - bufferStart);
            }
            out.write(oneByte);
            lineLength = 0;
            bufferStart = 0;
            endOfLastWord = 0;
        }
        else
        {
            if (oneByte == ' ')
            {
                endOfLastWord = lineLength;
            }
            buffer[lineLength] = (byte) oneByte;
            lineLength++;
        }
    }

    @Override
    public void flush()
        throws IOException
    {
        if (lineLength > bufferStart)
        {
            out.write(buffer, bufferStart, lineLength - bufferStart);
            // Marks the bytes already sent, so a later wrap or line end does not send them again.
            bufferStart = lineLength;
            endOfLastWord = 0;
        }
        out.flush();
    }
}
