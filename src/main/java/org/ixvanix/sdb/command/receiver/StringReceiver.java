/*
 * Keeps the first line of each batch, so later batches overwrite it, and getString returns null
 * before any line arrives.
 */
package org.ixvanix.sdb.command.receiver;

public class StringReceiver extends LineReceiver
{
    private String data = null;

    @Override
    public void processNewLines(String[] lines)
    {
        if (lines.length > 0)
        {
            data = lines[0];
        }
    }

    public String getString()
    {
        return data;
    }
}
