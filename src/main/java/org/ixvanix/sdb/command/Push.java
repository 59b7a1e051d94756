/*
 * Pushes a local file to a remote path. It checks that both paths are given and that the local
 * file exists, then adds the local path and then the remote path as parameters and runs the base
 * command.
 */
package org.ixvanix.sdb.command;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.ixvanix.sdb.command.receiver.OutputReceiver;

public class Push extends Command
{
    public Push()
    {
        this("push");
    }

    protected Push(String command)
    {
        super(command);
    }

    public void push(Path localPath, String remotePath, String deviceSerial, OutputReceiver receiver) throws IOException
    {
        if (localPath == null || remotePath == null)
        {
            throw new IOException();
        }

        // A local file that does not exist fails here with a bare IOException, so nothing is added
        // or executed.
        File f = localPath.toFile();
        if (!f.exists())
        {
            throw new IOException();
        }

        addParameter(localPath.toString());
        addParameter(remotePath);
        super.execute(deviceSerial, receiver);
    }
}
