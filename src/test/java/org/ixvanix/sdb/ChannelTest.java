/*
 * Tests Channel's wire framing against a raw socket peer bound to the default host and port. The
 * packet helper builds each frame by hand: 'T','I','M', a type byte, four zero bytes, a
 * little-endian payload length, then the payload. A test either compares the bytes the peer
 * received with such frames, or feeds frames to Channel's readers and checks what they return.
 */
package org.ixvanix.sdb;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.ixvanix.sdb.command.Shell;
import org.junit.Test;

/**
 * The peer is a plain ServerSocket that writes and reads raw bytes, so a framing fault in Channel
 * is not hidden by the same fault on the other side.
 */
public class ChannelTest {

	/**
	 * Binds the default port with a backlog of 1, so the test fails at once if another process
	 * already holds the port.
	 */
	private static ServerSocket listen() throws IOException {
		return new ServerSocket(SDBConstants.SDB_DEFAULT_PORT, 1, InetAddress.getByName(SDBConstants.SDB_DEFAULT_HOST));
	}

	/** Accepts one connection, sends toSend, and returns the first n bytes that the client wrote. */
	private static Future<byte[]> peer(ServerSocket server, byte[] toSend, int n) {
		// The peer writes toSend first and then reads exactly n bytes; with n = 0 it returns at
		// once and closes the socket.
		return CompletableFuture.supplyAsync(() -> {
			try (Socket socket = server.accept()) {
				socket.getOutputStream().write(toSend);
				return socket.getInputStream().readNBytes(n);
			} catch (IOException e) {
				// The lambda cannot throw a checked exception; the failure reaches the test as an
				// ExecutionException from Future.get.
				throw new UncheckedIOException(e);
			}
		});
	}

	private static byte[] packet(int type, byte[] payload) {
		// Example: packet(1, "") is 12 bytes: 'T','I','M', 1, then eight zero bytes, because the
		// length field is 0.
		return ByteBuffer.allocate(12 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
				.put(new byte[] {'T', 'I', 'M', (byte) type, 0, 0, 0, 0}).putInt(payload.length).put(payload).array();
	}

	private static byte[] packet(int type, String payload) {
		// The length field counts the bytes encoded with Channel.UTF_CHARSET, not the characters
		// of the string.
		return packet(type, payload.getBytes(Channel.UTF_CHARSET));
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.writeBytes(part);
		return out.toByteArray();
	}

	@Test
	public void writeCommandSendsByteLengthPayloadAndEndPacket() throws Exception {
		// The é can encode to more than one byte, so a length field taken from the string's
		// character count would not match.
		String json = "{\"name\":\"caf\u00e9\"}";
		// A command is the JSON packet followed by an empty type-1 packet.
		byte[] expected = join(packet(1, json), packet(1, ""));
		try (ServerSocket server = listen()) {
			// The peer reads exactly expected.length bytes; if Channel writes fewer, the wait
			// below times out after 10 seconds.
			Future<byte[]> wire = peer(server, new byte[0], expected.length);
			Channel channel = new Channel();
			channel.connect();
			assertTrue(channel.writeCommand(json));
			assertArrayEquals(expected, wire.get(10, SECONDS));
			channel.close();
		}
	}

	@Test
	public void readCommandReturnsPayloadAndEmptyPayload() throws Exception {
		String json = "{\"statusCode\":0}";
		try (ServerSocket server = listen()) {
			// The peer sends a command with its end packet, then an empty command with its end
			// packet; the second readCommand must return "".
			peer(server, join(packet(1, json), packet(1, ""), packet(1, ""), packet(1, "")), 0);
			Channel channel = new Channel();
			channel.connect();
			assertEquals(json, channel.readCommand());
			assertEquals("", channel.readCommand());
			channel.close();
		}
	}

	@Test
	public void readMapsPacketTypesAndReadsLargePayloadWhole() throws Exception {
		// The payload is large enough that the socket may deliver it in several reads, and the
		// final 'y' shows up a short or shifted read.
		byte[] large = new byte[20000];
		Arrays.fill(large, (byte) 'x');
		large[large.length - 1] = 'y';
		try (ServerSocket server = listen()) {
			// Types 0, 2, 1 and 9 must map to RAW, DATA, COMMAND and UNIDENTIFIED. The empty
			// type-1 packet after "cmd" is never returned by a read of its own: the next read
			// yields the type-9 packet.
			peer(server, join(packet(0, "raw"), packet(2, large), packet(1, "cmd"), packet(1, ""), packet(9, "?")), 0);
			Channel channel = new Channel();
			channel.connect();
			Buffer raw = channel.read();
			assertEquals(Buffer.BufferType.RAW, raw.getType());
			assertEquals("raw", new String(raw.get(), Channel.UTF_CHARSET));
			Buffer data = channel.read();
			assertEquals(Buffer.BufferType.DATA, data.getType());
			assertArrayEquals(large, data.get());
			Buffer command = channel.read();
			assertEquals(Buffer.BufferType.COMMAND, command.getType());
			assertEquals("cmd", new String(command.get(), Channel.UTF_CHARSET));
			assertEquals(Buffer.BufferType.UNIDENTIFIED, channel.read().getType());
			channel.close();
		}
	}

	@Test
	public void dataPacketsBothWays() throws Exception {
		// writeData then endWriteData must produce a DATA packet and an empty DATA packet.
		byte[] expected = join(packet(2, "abc"), packet(2, ""));
		try (ServerSocket server = listen()) {
			Future<byte[]> wire = peer(server, packet(2, "xyz"), expected.length);
			Channel channel = new Channel();
			channel.connect();
			assertTrue(channel.writeData("abc", 3));
			assertTrue(channel.endWriteData());
			assertArrayEquals(expected, wire.get(10, SECONDS));
			byte[] received = new byte[3];
			// readData returns the number of payload bytes copied into the array, here 3.
			assertEquals(3, channel.readData(received));
			assertEquals("xyz", new String(received, Channel.UTF_CHARSET));
			channel.close();
		}
	}

	@Test
	public void connectionWithAndWithoutServer() throws Exception {
		try (ServerSocket server = listen()) {
			Future<byte[]> accepted = peer(server, new byte[0], 0);
			assertTrue(new Channel().tryConnection());
			// Waiting for the peer confirms that the server really accepted the connection.
			accepted.get(10, SECONDS);
		}
		// The server socket is closed here. tryConnection returns false, connect throws, and
		// Shell.execute throws from connect before it reaches its try block.
		assertFalse(new Channel().tryConnection());
		assertThrows(IOException.class, () -> new Channel().connect());
		assertThrows(IOException.class, () -> new Shell().execute("device-1", null));
	}
}
