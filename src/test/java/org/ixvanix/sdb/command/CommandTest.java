/*
 * Starts BridgeServerStub once for the class on a daemon thread, bound to the default port, with a
 * temporary "apps" folder whose subfolders are the installed packages. Each test then runs one
 * command class end to end against it. The server answers for this machine, so device paths are
 * local temp paths, and tests check results directly with Files.
 */
package org.ixvanix.sdb.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.ixvanix.sdb.StatusCode;
import org.ixvanix.sdb.command.receiver.LineReceiver;
import org.ixvanix.sdb.command.receiver.StringReceiver;
import org.ixvanix.sdb.stub.BridgeServerStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the device commands against the stand-in bridge server of stubs/, started here.
 */
public class CommandTest
{
    /**
     * Must match the serial the server was started with; any other target gets
     * UNRECOGNIZED_TARGET.
     */
    private static final String SERIAL = "device-1";

    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();

    private static BridgeServerStub stub;
    private static Path apps;

    @BeforeClass
    public static void startStub() throws IOException
    {
        apps = tmp.newFolder("apps").toPath();
        stub = new BridgeServerStub(SERIAL, apps);
        Thread thread = new Thread(stub::serve);
        // As a daemon thread, the blocked accept loop cannot keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterClass
    public static void stopStub() throws IOException
    {
        // Closing the server socket makes the pending accept throw; serve catches that and leaves
        // its loop because the socket is closed.
        stub.close();
    }

    @Test
    public void shell() throws IOException
    {
        Shell shell = new Shell();
        shell.addParameter("echo hello");
        StringReceiver receiver = new StringReceiver();
        shell.execute(SERIAL, receiver);
        // The shell output arrives as "hello\n" in a WORKING_NEXT response, and the receiver's
        // text is expected without the trailing newline.
        assertEquals("hello", receiver.getString());
        assertEquals(StatusCode.SUCCESS, shell.getResponse().getStatusCode());
    }

    @Test
    public void push() throws IOException
    {
        Path local = tmp.newFile().toPath();
        Files.writeString(local, "pushed");
        Path remote = tmp.getRoot().toPath().resolve("pushed-remote");
        Push push = new Push();
        // A null receiver is allowed: Command.execute skips append and close for it.
        push.push(local, remote.toString(), SERIAL, null);
        assertEquals(StatusCode.SUCCESS, push.getResponse().getStatusCode());
        assertEquals("pushed", Files.readString(remote));
    }

    @Test
    public void pull() throws IOException
    {
        Path remote = tmp.newFile().toPath();
        Files.writeString(remote, "pulled");
        Path local = tmp.getRoot().toPath().resolve("pulled-local");
        Pull pull = new Pull();
        pull.pull(remote.toString(), local, SERIAL, null);
        assertEquals(StatusCode.SUCCESS, pull.getResponse().getStatusCode());
        assertEquals("pulled", Files.readString(local));
    }

    @Test
    public void root() throws IOException
    {
        assertTrue(new Root().setRootOnOff(true, SERIAL));
    }

    @Test
    public void sysInfo() throws IOException
    {
        HashMap<String, String> expected = new HashMap<String, String>();
        // The values follow the order of the lines the server sends after the serial: host name,
        // os.name, os.version, os.arch.
        expected.put("model_name", InetAddress.getLocalHost().getHostName());
        expected.put("platform_name", System.getProperty("os.name"));
        expected.put("platform_version", System.getProperty("os.version"));
        expected.put("profile_name", System.getProperty("os.arch"));
        assertEquals(expected, new SysInfo().getSysInfo(SERIAL));

        // The appends split the text at different points and start with the serial, which is not a
        // map entry, so the receiver must skip it and join lines across chunks.
        SysInfoReceiver receiver = new SysInfoReceiver();
        receiver.append(SERIAL + "\n" + expected.get("model_name") + "\n");
        receiver.append(expected.get("platform_name") + "\n" + expected.get("platform_version") + "\n");
        receiver.append(expected.get("profile_name") + "\n");
        assertEquals(expected, receiver.getSysInfo());
    }

    @Test
    public void tizenPlatform() throws IOException
    {
        // The server runs in this JVM, so it answers with this process's own environment.
        assertEquals(System.getenv("PATH"), new TizenPlatform().getEnvironment("PATH", SERIAL));
    }

    @Test
    public void uninstall() throws IOException
    {
        // The nested bin folder checks that uninstall deletes the contents before the package
        // folder itself.
        Path app = Files.createDirectories(apps.resolve("org.example.app").resolve("bin"));
        Uninstall uninstall = new Uninstall();
        uninstall.uninstallPackage("org.example.app", SERIAL, null);
        assertEquals(StatusCode.SUCCESS, uninstall.getResponse().getStatusCode());
        assertFalse(Files.exists(app.getParent()));
    }

    @Test
    public void pushOfRelativePathResolvesAgainstCurrentDirectory() throws IOException
    {
        // The path is relative to the JVM working directory, which must already contain a target
        // folder.
        Path relative = Paths.get("target", "relative-push.txt");
        Files.writeString(relative, "relative");
        Path remote = tmp.getRoot().toPath().resolve("relative-remote");
        List<String> lines = new ArrayList<String>();
        new Push().push(relative, remote.toString(), SERIAL, new LineReceiver()
        {
            @Override
            public void processNewLines(String[] newLines)
            {
                lines.addAll(Arrays.asList(newLines));
            }
        });
        assertEquals("relative", Files.readString(remote));
        // The first output line is the server's "pushing" message, which shows the source resolved
        // against the request's current directory.
        assertTrue(lines.get(0).contains(relative.toAbsolutePath().toString()));
    }

    @Test
    public void errorPaths() throws IOException
    {
        Push push = new Push();
        assertThrows(IOException.class, () -> push.push(tmp.getRoot().toPath().resolve("missing"), "/tmp/x", SERIAL, null));
        // The push threw before any response was read, so getResponse is still null.
        assertNull(push.getResponse());

        Uninstall uninstall = new Uninstall();
        // An empty package ID also throws before any response is read.
        assertThrows(IOException.class, () -> uninstall.uninstallPackage("", SERIAL, null));
        assertNull(uninstall.getResponse());

        // The server answers FAILURE for an unset variable, and getEnvironment reports that as an
        // IOException.
        assertThrows(IOException.class, () -> new TizenPlatform().getEnvironment("SDB_TEST_UNSET_VARIABLE", SERIAL));

        Pull pull = new Pull();
        // A failed pull does not throw: the PULLING response keeps the loop reading, and the final
        // status PULLING_ERR is read from getResponse.
        pull.pull(tmp.getRoot().toPath().resolve("missing").toString(), tmp.getRoot().toPath().resolve("x"), SERIAL, null);
        assertEquals(StatusCode.PULLING_ERR, pull.getResponse().getStatusCode());

        Shell shell = new Shell();
        shell.addParameter("true");
        // An unknown serial is reported only through the response status, not as an exception.
        shell.execute("no-such-device", null);
        assertEquals(StatusCode.UNRECOGNIZED_TARGET, shell.getResponse().getStatusCode());
    }
}
