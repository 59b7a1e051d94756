/*
 * Splits streamed characters into lines and hands each batch to processNewLines. Each character
 * goes through append(char), which buffers text and ends a line on a newline, treating a carriage
 * return followed by a newline as one break. Finished lines wait in a list until flush passes them
 * on. Appending a sequence flushes at the end of each call, and close turns any unterminated tail
 * into a last line.
 */
package org.ixvanix.sdb.command.receiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class LineReceiver implements OutputReceiver
{
    /**
     * NORMAL is plain text, and CANDIDATE means a carriage return was just seen and not yet
     * written to the buffer.
     */
    enum Status {NORMAL, CANDIDATE};
    protected boolean needTrim = true;
    Status status = Status.NORMAL;
    private final List<String> lines = new ArrayList<String>();
    protected final StringBuilder buffer = new StringBuilder();

    /**
     * Creates a LineReceiver which will trim lines.
     */
    public LineReceiver()
    {
        this(true);
    }

    /**
     * Creates a LineReceiver.
     * 
     * @param trimLine whether to trim the line or not.
     */
    public LineReceiver(boolean trimLine)
    {
        needTrim = trimLine;
    }

    @Override
    public Appendable append(CharSequence csq) throws IOException
    {
        if (csq == null)
        {
            return this;
        }
        return append(csq, 0, csq.length());
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) throws IOException
    {
        if (csq == null)
        {
            return this;
        }

        for (int position = start; position < end; position++)
        {
            append(csq.charAt(position));
        }
        flush();

        return this;
    }

    @Override
    public Appendable append(char c) throws IOException
    {
        if (status == Status.NORMAL)
        {
            if ('\r' == c)
            {
                // The carriage return is held back so that "\r\n" ends one line without leaving a
                // '\r' in it.
                status = Status.CANDIDATE;
            }
            else if ('\n' == c)
            {
                makeLine();
            }
            else
            {
                buffer.append(c);
            }
        }
        else if (status == Status.CANDIDATE)
        {
            if ('\n' == c)
            {
                makeLine();
            }
            else if ('\r' == c)
            {
                // A second '\r' writes out the held one and stays CANDIDATE, so "a\r\r\n" yields
                // "a\r" before trimming.
                buffer.append(c);
            }
            else
            {
                // A lone carriage return is kept as text, so "a\rb" leaves "a\rb" in the buffer.
                buffer.append('\r');
                buffer.append(c);
                status = Status.NORMAL;
            }
        }
        
        return this;
    }

    private void makeLine()
    {
        String str = buffer.toString();
        if (needTrim)
        {
            str = str.trim();
        }

        lines.add(str);
        
        buffer.delete(0, buffer.length());
        status = Status.NORMAL;
    }

    @Override
    public void flush() throws IOException
    {
        // An empty list is not passed on, so processNewLines never receives an empty batch.
        if (lines.size() > 0)
        {
            processNewLines(lines.toArray(new String[lines.size()]));
            lines.clear();
        }
    }

    @Override
    public void close() throws IOException
    {
        if (buffer.length() > 0)
        {
            // The tail line is added untrimmed even when needTrim is set.
            lines.add(buffer.toString());
            buffer.delete(0, buffer.length());
            flush();
        }
    }

    public abstract void processNewLines(String[] lines);
}
