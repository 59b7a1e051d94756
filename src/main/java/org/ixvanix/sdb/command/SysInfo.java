/*
 * Runs the sysinfo command with a SysInfoReceiver as the output sink and returns the map that this
 * receiver filled from the received lines.
 */
package org.ixvanix.sdb.command;

import java.io.IOException;
import java.util.HashMap;

public class SysInfo extends Command
{

    public SysInfo()
    {
        this("sysinfo");
    }

    protected SysInfo(String command)
    {
        super(command);
    }

    public HashMap<String, String> getSysInfo(String deviceSerial) throws IOException
    {
        SysInfoReceiver r = new SysInfoReceiver();
        super.execute(deviceSerial, r);

        // The map stays empty if fewer than five lines arrived.
        return r.getSysInfo();
    }
}
