/*
 * Talks to a local server over a TCP socket using a framed packet format. Each packet is an 8-byte
 * header ('T','I','M', a type byte, then a big-endian session id that stays 0 here), a 4-byte
 * little-endian payload size, and the payload bytes. A command goes out as one COMMAND packet of
 * UTF-8 text followed by an empty COMMAND packet marking its end. Data goes out as any number of
 * DATA packets, closed by the empty DATA packet from endWriteData. On the read side, readCommand
 * and read also consume the empty packet after a command, while readData returns one DATA packet
 * per call. connect must succeed before any read or write, since all I/O goes through m_channel.
 */
package org.ixvanix.sdb;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class Channel {

	public static final Charset UTF_CHARSET = Charset.forName("UTF-8");
	/**
	 * Static, so every Channel shares one address and each constructor overwrites it; if
	 * resolution fails the previous value stays, which is null if none was ever set.
	 */
	private static InetSocketAddress m_socketAddr;
    /**
     * Set by connect and left non-blocking; readFully closes it on any read error.
     */
    SocketChannel m_channel = null;

    private final static byte COMMAND = 1;
	private final static byte DATA = 2;
	private final static int TIM_HEADER_SIZE = 8;
	private final static int READ_CHUNK_SIZE = 8192;

	public Channel() {
		try {
			m_socketAddr = new InetSocketAddress(InetAddress.getByName(SDBConstants.SDB_DEFAULT_HOST), 
						 								SDBConstants.SDB_DEFAULT_PORT);
		}
		catch (SecurityException e) {
		}
		catch (UnknownHostException e) {
		}
	}
	
    private void tryClose(Closeable obj) {
        if (null == obj) return;
        try {
            obj.close();
        } catch(IOException e) {
            // in theory, this shouldn't happen, and there's nothing we can do
            // anyway.
        }
    }    

	class TIMHeader {
		byte[] id = {'T', 'I', 'M'};
		byte type;
		int sessionID = 0;
		
		byte[] toBytes() {
			byte[] data = new byte[TIM_HEADER_SIZE];
			
			System.arraycopy(id, 0, data, 0, 3);
			data[3] = type;
			// ByteBuffer defaults to big-endian, so the session id goes out high byte first,
			// unlike the little-endian size field written by writePacket.
			byte[] session_bytes = ByteBuffer.allocate(4).putInt(sessionID).array();
			System.arraycopy(session_bytes, 0, data, 4, 4);

			
			return data;
		}
	}

    /**
     * SocketChannel.open(address) connects in blocking mode before the switch to non-blocking, so
     * the finishConnect loop normally exits at once. Any failure closes the half-opened channel
     * and rethrows a bare IOException without the cause.
     */
    public void connect() throws IOException {
		assert(m_socketAddr != null);
		try {
			m_channel = SocketChannel.open(m_socketAddr);
			m_channel.configureBlocking(false);
        } catch (Exception e) {
            tryClose(m_channel);
            throw new IOException();
        }
        while (m_channel.isConnectionPending()) {
        	m_channel.finishConnect();
        }
	}
    
    public boolean isConnected() {
    	if (m_channel == null)
    		return false;
    	else
    		return m_channel.isConnected();
    }

	/**
	 * Probes reachability with a separate short-lived channel and leaves m_channel untouched.
	 */
	public boolean tryConnection() {
		boolean result = false;
		assert(m_socketAddr != null);
		try {
			SocketChannel channel = SocketChannel.open(m_socketAddr);
			result = channel.isConnected();
			channel.close();
		}
		catch (IOException e) {
			return false;
		}
		return result;
	}
	
	public SocketChannel getSocketChannel() {
		return m_channel;
	}

	public void close() throws IOException {
		tryClose(m_channel);
	}

	public boolean writeCommand(String data) {
		// the length field carries the size of the UTF-8 encoded bytes
		return writeCommand(data, data.getBytes(UTF_CHARSET).length);
	}

	public boolean writeCommand(String data, int length) {
		
		if (!writePacket(COMMAND, length, data))
			return false;
		
		if (!writeLastPacket(COMMAND))
			return false;
		
		return true;
	}
	
	public boolean writeData(String buffer, int length) {
		
		if (!writePacket(DATA, length, buffer))
			return false;
		
		return true;
	}
	
	/**
	 * Protocol failures come back as a FAILURE CommandResponse JSON string rather than an
	 * exception, so callers always get a string. An IOException from readFully still propagates,
	 * and by then the channel is closed.
	 */
	public String readCommand() throws IOException {
		ByteBuffer header = ByteBuffer.allocate(TIM_HEADER_SIZE);
		
		if (!readPacketHeader(header, COMMAND)) {
			return new CommandResponse(StatusCode.FAILURE, "Failure", "Communication error: failed to get packet header").makeJson();
		}
		
		// clear() rewinds to 0 after readPacketHeader's four get() calls, so getInt reads the four
		// size bytes just stored at the start of the array.
		header.clear();
		header.order(ByteOrder.LITTLE_ENDIAN);

		int readValue = readFully(header.array(), Integer.SIZE/Byte.SIZE);
		if (readValue <= 0) {
			return new CommandResponse(StatusCode.FAILURE, "Failure", "Communication error: failed to read data size").makeJson();
		}
		
		int size = header.getInt();
		// A size of zero or less yields an empty string.
		byte[] data = new byte[0];
		if (size > 0) {
			data = readPayload(size);
			if (data == null) {
				return new CommandResponse(StatusCode.FAILURE, "Failure", "Communication error: failed to read data").makeJson();
			}
		}
		
		// Read last packet header
		header.clear();
		if (!readPacketHeader(header, COMMAND)) {
			return new CommandResponse(StatusCode.FAILURE, "Failure", "Communication error: failed to read command header").makeJson();
		}

		// Read the size field of the last packet
		readValue = readFully(header.array(), Integer.SIZE/Byte.SIZE);
		if (readValue <= 0) {
			return new CommandResponse(StatusCode.FAILURE, "Failure", "Communication error: failed to read command data").makeJson();
		}

		return new String(data, UTF_CHARSET);
	}

	/**
	 * Reads one DATA packet into the caller's array and returns its payload size. A zero return
	 * matches the empty end packet that endWriteData sends, and a zero or negative result from
	 * readFully is passed on. The array must hold at least size bytes.
	 */
	public int readData(byte[] data) throws IOException {
		
		int size = 0;
		int readValue = 0;
		
		ByteBuffer header = ByteBuffer.allocate(TIM_HEADER_SIZE);

		readPacketHeader(header, DATA);
		header.clear();
		header.order(ByteOrder.LITTLE_ENDIAN);
		
		readValue = readFully(header.array(), Integer.SIZE/Byte.SIZE);
		if (readValue <= 0) {
			return readValue;
		}
		
		size = header.getInt();
		if (size > 0) {
			readValue = readFully(data, size);
			if (readValue <= 0) {
				return readValue;
			}
		}
		
		return size;
	}

	/**
	 * Reads one packet of any type and tags it by its type byte (1 COMMAND, 2 DATA, 0 RAW,
	 * anything else UNIDENTIFIED). Returns null when the header, size or payload read reports zero
	 * or less.
	 */
	public Buffer read() throws IOException {
		int readValue = 0;
		byte[] data = null;
		
		ByteBuffer header = ByteBuffer.allocate(TIM_HEADER_SIZE);
		
		readValue = readFully(header.array(), header.capacity());
		if (readValue <= 0) {
			return null;
		}
		
		// the id bytes are consumed even when assertions are disabled
		boolean isTimHeader = (header.get() == 'T') &&
		                      (header.get() == 'I') &&
		                      (header.get() == 'M');
		assert(isTimHeader);
        
		Buffer.BufferType bufferType = Buffer.BufferType.UNIDENTIFIED;
		byte type = header.get();
		switch (type) {
		case COMMAND:
			bufferType = Buffer.BufferType.COMMAND;
			break;
		case DATA:
			bufferType = Buffer.BufferType.DATA;
			break;
		case 0:
			bufferType = Buffer.BufferType.RAW;
			break;
		default:
			break;
		}

		header.clear();
		header.order(ByteOrder.LITTLE_ENDIAN);

		readValue = readFully(header.array(), Integer.SIZE/Byte.SIZE);
		if (readValue <= 0) {
			return null;
		}

		int size = header.getInt();
		if (size > 0) {
			data = readPayload(size);
			if (data == null) {
				return null;
			}
		}
		
		// A COMMAND packet is followed by an empty end packet, which is consumed here so the next
		// read starts on a fresh header.
		if (bufferType == Buffer.BufferType.COMMAND) {
			header.clear();
			if (!readPacketHeader(header, COMMAND)) {
				return null;
			}
			readValue = readFully(header.array(), Integer.SIZE/Byte.SIZE);
		}
		
		return new Buffer(bufferType, data, size);
	}
	
	public boolean endWriteData() {
		if (!writeLastPacket(DATA))
			return false;
		
		return true;		
	}

	/**
	 * With a non-blocking channel, write may take fewer bytes or none, so the loop repeats until
	 * the buffer drains. Returns the count from the last write call, or 0 on any IOException; a
	 * negative length means the whole array. Callers treat 0 as failure.
	 */
	private int writeFully(byte[] data, int length) {
		int written = 0;
		ByteBuffer buf = ByteBuffer.wrap(data, 0, length < 0 ? data.length : length);
		while (buf.hasRemaining()) {
			try {
				written = m_channel.write(buf);
				if (written < 0) {
					throw new IOException("channel EOF");
				}
			} catch (IOException e) {
				return 0;
			}
		}
		return written;
	}

	/**
	 * Writes the header, the little-endian size, then the UTF-8 payload; length counts encoded
	 * bytes and must not exceed them. With length 0 the payload step is skipped, which is why
	 * writeLastPacket can pass null data.
	 */
	private boolean writePacket(byte type, int length, String data) {
		int written = 0;

		TIMHeader header = new TIMHeader();
		header.type = type;
		written = writeFully(header.toBytes(), TIM_HEADER_SIZE);
		if (written == 0) {
			return false;
		}
		
		ByteBuffer sizeField = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
		sizeField.order(ByteOrder.LITTLE_ENDIAN);
		sizeField.putInt(length);
		written = writeFully(sizeField.array(), Integer.SIZE/Byte.SIZE);
		if (written == 0) {
			return false;
		}
		
		if (length > 0) {
			written = writeFully(data.getBytes(UTF_CHARSET), length);
			if (written == 0) {
				return false;
			}
		}	
		
		return true;
	}
	
	private boolean writeLastPacket(byte type) {
		if (!writePacket(type, 0, null)) 
			return false;
				
		return true;
	}

	/**
	 * Reads in chunks of at most READ_CHUNK_SIZE bytes into one reused array. For example, size
	 * 20000 gives reads of 8192, 8192 and 3616 bytes. Returns null if any chunk read reports zero
	 * or less.
	 */
	private byte[] readPayload(int size) throws IOException {
		byte[] chunk = new byte[Math.min(size, READ_CHUNK_SIZE)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			if (readFully(chunk, n) <= 0) {
				return null;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Loops until length bytes arrive, since a non-blocking read can return 0. Returns the count
	 * of the last read call, not the total: length 4 arriving as 3 then 1 returns 1, and length 0
	 * returns 0. Any read error, including end of stream, closes the channel and surfaces as
	 * IOException("channel EOF").
	 */
	private int readFully(byte[] buffer, int length) throws IOException {
        int count = 0;
        int readValue = 0;
        ByteBuffer buf = ByteBuffer.wrap(buffer, 0, length > buffer.length ? buffer.length : length);
        while (count < length) {
            try {
                buf.position(count);
                readValue = m_channel.read(buf);

                if (readValue < 0) {
                    throw new IOException("channel EOF");
                } else {
                    count += readValue;
                }
            } catch (SocketTimeoutException e) {
                tryClose(m_channel);
                throw new IOException("channel EOF");
            } catch (InterruptedIOException e) {
                tryClose(m_channel);
                throw new IOException("channel EOF");
            } catch (IOException e) {
                tryClose(m_channel);
                throw new IOException("channel EOF");
            }
        }
        return readValue;
    }

	
	/**
	 * Fills the whole 8-byte header and checks 'T','I','M' and the expected type only through
	 * assert, so with assertions off it returns true for any fully read header.
	 */
	private boolean readPacketHeader(ByteBuffer timHeader, byte type) throws IOException {
		
		int readValue = readFully(timHeader.array(), timHeader.array().length);
		if (readValue <= 0) {
			return false;
		}

		// the header bytes are consumed even when assertions are disabled
		boolean isExpectedHeader = (timHeader.get() == 'T') &&
			   (timHeader.get() == 'I') &&
			   (timHeader.get() == 'M') &&
			   (timHeader.get() == type);
		assert(isExpectedHeader);
		
		return true;
	}
}
