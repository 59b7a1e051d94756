/*
 * Pairs a packet's byte payload with its type and declared size; Channel.read leaves the array
 * null when the size field is zero or less.
 */
package org.ixvanix.sdb;

public class Buffer {
	public enum BufferType {
		RAW,
		COMMAND,
		DATA,
		
		UNIDENTIFIED
	};
	
	private BufferType m_type;
	private int m_length;
	private byte[] m_buffer;

	public Buffer(BufferType type, byte[] buffer, int length) {
		this.m_type = type;
		this.m_length = length;
		this.m_buffer = buffer;
	}
	
	public BufferType getType() {
		return m_type;
	}
	
	public int getLength() {
		return m_length;
	}
	
	public byte[] get() {
		return m_buffer;
	}

}
