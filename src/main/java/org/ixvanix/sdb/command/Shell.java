/*
 * Binds the command name "shell" to the base command and adds nothing else.
 */
package org.ixvanix.sdb.command;

public class Shell extends Command
{
    public Shell()
    {
        this("shell");
    }

    protected Shell(String command)
    {
        super(command);
    }

}
