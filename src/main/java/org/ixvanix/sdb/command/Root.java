/*
 * Switches root mode on a device by adding "on" or "off" as the only parameter, executing with no
 * receiver, and reading the status from the base class response.
 */
package org.ixvanix.sdb.command;

import java.io.IOException;

import org.ixvanix.sdb.CommandResponse;
import org.ixvanix.sdb.StatusCode;

public class Root extends Command
{

    public Root()
    {
        this("root");
    }

    protected Root(String command)
    {
        super(command);
    }

    public boolean setRootOnOff(boolean bRootOn, String deviceSerial) throws IOException
    {
        addParameter(bRootOn ? "on" : "off");
        super.execute(deviceSerial, null);

        final CommandResponse res = getResponse();

        // Any status other than SUCCESS yields false, while an IOException from execute propagates
        // instead.
        if (res.getStatusCode() != StatusCode.SUCCESS)
        {
            return false;
        }

        return true;
    }
}
