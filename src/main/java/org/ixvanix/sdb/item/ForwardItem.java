package org.ixvanix.sdb.item;

/**
 * Holds a serial plus local and remote port strings, which are set only in the constructor because
 * there are no setters.
 */
public class ForwardItem
{
    private String serial;
    private String local;
    private String remote;

    public ForwardItem(String serial, String local, String remote)
    {
        this.serial = serial;
        this.local = local;
        this.remote = remote;
    }

    public String getSerial()
    {
        return serial;
    }

    public String getLocalPort()
    {
        return local;
    }

    public String getRemotePort()
    {
        return remote;
    }

    @Override
    public String toString()
    {
        // String.valueOf avoids the NullPointerException that the StringBuilder constructor throws
        // for a null serial, and the fields are joined by tabs.
        return new StringBuilder(String.valueOf(serial)).append("\t").append(local).append("\t").append(remote).toString();
    }
}
