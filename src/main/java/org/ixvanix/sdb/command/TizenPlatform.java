/*
 * Reads a platform environment value from a device. The key is the single parameter, the command
 * runs without a receiver, and the returned string comes from the base class response.
 */
package org.ixvanix.sdb.command;

import java.io.IOException;

import org.ixvanix.sdb.CommandResponse;
import org.ixvanix.sdb.StatusCode;

public class TizenPlatform extends Command
{
    public TizenPlatform()
    {
        this("tzplatform");
    }

    protected TizenPlatform(String command)
    {
        super(command);
    }

    public String getEnvironment(String env_key, String deviceSerial) throws IOException
    {
        addParameter(env_key);
        super.execute(deviceSerial, null);

        final CommandResponse res = getResponse();

        // A non-SUCCESS status becomes an IOException, so callers never get a result from a failed
        // run.
        if (res.getStatusCode() != StatusCode.SUCCESS)
        {
            throw new IOException();
        }

        return res.getResult();
    }
}
