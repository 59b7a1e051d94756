/*
 * STAND-IN, not the real bridge server: a plain stand-in for the device bridge server and for one
 * attached device, so that the library's commands can run here. The "device" is this machine:
 * shell commands run here with sh -c, push and pull copy files here, sysinfo and tzplatform
 * answer from this machine, and the installed packages are the subfolders of one folder.
 */
package org.ixvanix.sdb.stub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.ixvanix.sdb.Channel;
import org.ixvanix.sdb.CommandRequest;
import org.ixvanix.sdb.CommandResponse;
import org.ixvanix.sdb.SDBConstants;
import org.ixvanix.sdb.StatusCode;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Serves one request per connection, one connection at a time: reads one command (COMMAND packet,
 * then the zero-length COMMAND end packet) and answers with one or more responses framed the same
 * way. Arguments: the device serial (default device-1) and the folder of installed packages
 * (default target/device-apps), one subfolder per package ID.
 */
public class BridgeServerStub {
	private final String serial;
	private final Path apps;
	private final ServerSocket server;
	private boolean root = false;

	public BridgeServerStub(String serial, Path apps) throws IOException {
		this.serial = serial;
		this.apps = apps;
		server = new ServerSocket(SDBConstants.SDB_DEFAULT_PORT, 50,
				InetAddress.getByName(SDBConstants.SDB_DEFAULT_HOST));
	}

	public static void main(String[] args) throws IOException {
		Path apps = Paths.get(args.length > 1 ? args[1] : "target/device-apps");
		Files.createDirectories(apps);
		BridgeServerStub stub = new BridgeServerStub(args.length > 0 ? args[0] : "device-1", apps);
		System.out.println("stand-in bridge server on " + SDBConstants.SDB_DEFAULT_HOST + ":"
				+ SDBConstants.SDB_DEFAULT_PORT + ", device " + stub.serial + ", packages in " + apps);
		stub.serve();
	}

	/** Serves until close() is called. */
	public void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				String json = new String(readPacket(in), Channel.UTF_CHARSET);
				readPacket(in);
				CommandRequest request = new CommandRequest();
				request.parseJson((JSONObject) new JSONParser().parse(json));
				handle(request, socket.getOutputStream());
			} catch (Exception e) {
				// a peer that closes without a command (Channel.tryConnection) ends here too
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private void handle(CommandRequest request, OutputStream out) throws Exception {
		List<String> params = request.getParameters();
		if (!serial.equals(request.getTarget())) {
			respond(out, StatusCode.UNRECOGNIZED_TARGET, "unknown device: " + request.getTarget());
			return;
		}
		switch (request.getCommand()) {
		case "shell":
			Process process = new ProcessBuilder("sh", "-c", String.join(" ", params))
					.redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
			byte[] output = process.getInputStream().readAllBytes();
			respond(out, StatusCode.WORKING_NEXT, new String(output, Channel.UTF_CHARSET));
			respond(out, process.waitFor() == 0 ? StatusCode.SUCCESS : StatusCode.FAILURE, "");
			break;
		case "push":
			Path source = Paths.get(request.getCurrentDirectory()).resolve(params.get(0));
			respond(out, StatusCode.PUSHING, "pushing " + source + " to " + params.get(1) + "\n");
			copy(out, source, Paths.get(params.get(1)), StatusCode.PUSHING_ERR, "1 file pushed\n");
			break;
		case "pull":
			Path target = Paths.get(request.getCurrentDirectory()).resolve(params.get(1));
			respond(out, StatusCode.PULLING, "pulling " + params.get(0) + " to " + target + "\n");
			copy(out, Paths.get(params.get(0)), target, StatusCode.PULLING_ERR, "1 file pulled\n");
			break;
		case "root":
			root = "on".equals(params.get(0));
			respond(out, StatusCode.SUCCESS, root ? "root on\n" : "root off\n");
			break;
		case "sysinfo":
			respond(out, StatusCode.SUCCESS, serial + "\n" + InetAddress.getLocalHost().getHostName() + "\n"
					+ System.getProperty("os.name") + "\n" + System.getProperty("os.version") + "\n"
					+ System.getProperty("os.arch") + "\n");
			break;
		case "tzplatform":
			String value = System.getenv(params.get(0));
			respond(out, value != null ? StatusCode.SUCCESS : StatusCode.FAILURE,
					value != null ? value : params.get(0) + " is not set");
			break;
		case "uninstall":
			Path app = apps.resolve(params.get(0));
			if (!Files.isDirectory(app)) {
				respond(out, StatusCode.FAILURE, "no package " + params.get(0) + "\n");
				break;
			}
			try (Stream<Path> files = Files.walk(app)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
			respond(out, StatusCode.SUCCESS, params.get(0) + " uninstalled\n");
			break;
		default:
			respond(out, StatusCode.UNRECOGNIZED_COMMAND, "unknown command: " + request.getCommand());
		}
	}

	private void copy(OutputStream out, Path from, Path to, int errorCode, String done) throws IOException {
		try {
			Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			respond(out, errorCode, "failed to copy " + from + " to " + to + ": " + e + "\n");
			return;
		}
		respond(out, StatusCode.SUCCESS, done);
	}

	private static void respond(OutputStream out, int code, String result) throws IOException {
		String json = new CommandResponse(code, message(code), result).makeJson();
		writePacket(out, json.getBytes(Channel.UTF_CHARSET));
		writePacket(out, new byte[0]);
	}

	private static String message(int code) {
		switch (code) {
		case StatusCode.SUCCESS: return "Success";
		case StatusCode.UNRECOGNIZED_COMMAND: return "Unrecognized command";
		case StatusCode.UNRECOGNIZED_TARGET: return "Unrecognized target";
		case StatusCode.PUSHING: return "Pushing";
		case StatusCode.WORKING_NEXT: return "Working next";
		case StatusCode.PULLING: return "Pulling";
		case StatusCode.PUSHING_ERR: return "Pushing error";
		case StatusCode.PULLING_ERR: return "Pulling error";
		default: return "Failure";
		}
	}

	/** A COMMAND packet: "TIM", type 1, session ID 0, little-endian length, payload. */
	private static void writePacket(OutputStream out, byte[] payload) throws IOException {
		out.write(new byte[] {'T', 'I', 'M', 1, 0, 0, 0, 0});
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array());
		out.write(payload);
		out.flush();
	}

	private static byte[] readPacket(DataInputStream in) throws IOException {
		byte[] header = new byte[8];
		in.readFully(header);
		if (header[0] != 'T' || header[1] != 'I' || header[2] != 'M' || header[3] != 1) {
			throw new IOException("not a TIM command packet");
		}
		byte[] size = new byte[4];
		in.readFully(size);
		byte[] payload = new byte[ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt()];
		in.readFully(payload);
		return payload;
	}
}
