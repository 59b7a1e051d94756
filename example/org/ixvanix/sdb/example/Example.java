/*
 * Runs the command classes once each, in a fixed order, against one device: a shell command, a
 * temp file pushed to the device and pulled back, sysinfo, one tzplatform variable, root switched
 * on, and finally uninstalling the package given as the first argument. Commands that keep a
 * response print its status message, and the others print their return value. main declares
 * IOException, so any step that throws ends the run there and later steps do not run.
 */
package org.ixvanix.sdb.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.ixvanix.sdb.Channel;
import org.ixvanix.sdb.command.Pull;
import org.ixvanix.sdb.command.Push;
import org.ixvanix.sdb.command.Root;
import org.ixvanix.sdb.command.Shell;
import org.ixvanix.sdb.command.SysInfo;
import org.ixvanix.sdb.command.TizenPlatform;
import org.ixvanix.sdb.command.Uninstall;
import org.ixvanix.sdb.command.receiver.LinePrinterReceiver;

/**
 * Runs each device command once against the bridge server. Arguments: the ID of a package to
 * uninstall, then optionally the device serial (default device-1).
 */
public class Example
{
    public static void main(String[] args) throws IOException
    {
        // args[0] is only used by the final uninstall, but without it the program stops before it
        // opens any connection.
        if (args.length == 0)
        {
            System.out.println("usage: Example PACKAGE_ID [DEVICE_SERIAL]");
            return;
        }
        String serial = args.length > 1 ? args[1] : "device-1";
        // Only prints whether the server answered; the commands below run whatever it reports.
        System.out.println("server answers: " + new Channel().tryConnection());

        Shell shell = new Shell();
        shell.addParameter("echo hello from the device; uname -a");
        shell.execute(serial, new LinePrinterReceiver());
        System.out.println("shell: " + shell.getResponse().getStatusMessage());

        Path local = Files.createTempFile("sdb-example", ".txt");
        Files.writeString(local, "pushed by the example\n");
        // The device path is the local temp path plus ".remote", and the pull below copies it back
        // to a third path ending in ".pulled".
        String remote = local + ".remote";
        Push push = new Push();
        push.push(local, remote, serial, new LinePrinterReceiver());
        System.out.println("push: " + push.getResponse().getStatusMessage());

        Pull pull = new Pull();
        pull.pull(remote, Paths.get(local + ".pulled"), serial, new LinePrinterReceiver());
        System.out.println("pull: " + pull.getResponse().getStatusMessage());

        System.out.println("sysinfo: " + new SysInfo().getSysInfo(serial));
        System.out.println("tzplatform HOME: " + new TizenPlatform().getEnvironment("HOME", serial));
        System.out.println("root on: " + new Root().setRootOnOff(true, serial));

        Uninstall uninstall = new Uninstall();
        // Uninstall runs last, so a missing or unknown package ID cannot stop the earlier steps.
        uninstall.uninstallPackage(args[0], serial, new LinePrinterReceiver());
        System.out.println("uninstall: " + uninstall.getResponse().getStatusMessage());
    }
}
