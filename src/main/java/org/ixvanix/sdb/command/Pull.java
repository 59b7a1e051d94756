/*
 * Pulls a remote path to a local path on a device. After a null check, it adds the remote path and
 * then the local path as parameters, and runs the base command with the given serial and receiver.
 */
package org.ixvanix.sdb.command;

import java.io.IOException;
import java.nio.file.Path;

import org.ixvanix.sdb.command.receiver.OutputReceiver;

public class Pull extends Command
{
    public Pull()
    {
        this("pull");
    }

    protected Pull(String command)
    {
        super(command);
    }

    public void pull(String remotePath, Path localPath, String deviceSerial, OutputReceiver receiver) throws IOException
    {
        // If either path is missing, the method throws an IOException with no message before any
        // parameter is added.
        if (localPath == null || remotePath == null)
        {
            throw new IOException();
        }
        
        addParameter(remotePath);
        addParameter(localPath.toString());
        super.execute(deviceSerial, receiver);
    }
}
