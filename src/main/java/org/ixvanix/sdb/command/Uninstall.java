/*
 * Uninstalls a package by ID. After rejecting a null or empty ID, it adds the ID as the single
 * parameter and runs the base command with the caller's receiver.
 */
package org.ixvanix.sdb.command;

import java.io.IOException;

import org.ixvanix.sdb.command.receiver.OutputReceiver;

public class Uninstall extends Command
{
    public Uninstall()
    {
        this("uninstall");
    }
    
    protected Uninstall(String command)
    {
        super(command);
    }
    
    public void uninstallPackage(String packageID, String deviceSerial, OutputReceiver receiver) throws IOException
    {
        if (packageID == null || packageID.isEmpty())
        {
            // The empty-ID case prints a notice to standard output before throwing, and nothing is
            // executed.
            System.out.println("package id is empty");
            throw new IOException();
        }
        
        addParameter(packageID);
        super.execute(deviceSerial, receiver);
    }
}
