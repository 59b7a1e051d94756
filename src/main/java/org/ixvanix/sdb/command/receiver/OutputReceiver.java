/*
 * Combines Appendable, Flushable and Closeable into one sink type for command output.
 */
package org.ixvanix.sdb.command.receiver;

import java.io.Closeable;
import java.io.Flushable;

public interface OutputReceiver extends Appendable, Flushable, Closeable
{
}
