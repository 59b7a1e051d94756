/*
 * Loopback address and port that every Channel resolves for its connection.
 */
package org.ixvanix.sdb;

public class SDBConstants {

    public final static String SDB_DEFAULT_HOST = "127.0.0.1";
    public final static int SDB_DEFAULT_PORT = 27099;
}
