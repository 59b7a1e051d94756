/*
 * Checks how LineReceiver splits text into lines across appends and what it delivers on close.
 */
package org.ixvanix.sdb.command.receiver;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LineReceiverTest
{
    private final List<String> lines = new ArrayList<String>();

    private final LineReceiver receiver = new LineReceiver()
    {
        @Override
        public void processNewLines(String[] newLines)
        {
            lines.addAll(Arrays.asList(newLines));
        }
    };

    @Test
    public void splitsLinesTrimsThemAndDeliversLastPartOnClose() throws IOException
    {
        // "\r\n" ends a line but a lone "\r" inside text does not. A trailing "\r" waits for the
        // next chunk, where "\n" completes the break, and each completed line is trimmed.
        receiver.append(" one \r\na\rb\nsplit\r");
        receiver.append("\nlast ");
        assertEquals(Arrays.asList("one", "a\rb", "split"), lines);

        // close delivers the unfinished part "last " without trimming it.
        receiver.close();
        assertEquals(Arrays.asList("one", "a\rb", "split", "last "), lines);
    }
}
