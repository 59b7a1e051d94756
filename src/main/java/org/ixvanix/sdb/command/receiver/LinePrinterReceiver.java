/*
 * Prints each line of every batch that LineReceiver delivers to standard output, one per line.
 */
package org.ixvanix.sdb.command.receiver;

public class LinePrinterReceiver extends LineReceiver
{

    @Override
    public void processNewLines(String[] lines)
    {
        for (String line : lines)
        {
            System.out.println(line);
        }
    }

}
