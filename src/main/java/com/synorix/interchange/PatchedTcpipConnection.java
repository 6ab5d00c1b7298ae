/*
 * Client-side SMPP library Connection over a plain socket that frames incoming data by the
 * four-byte big-endian length at the start of each PDU. Both constructors set up the socket and
 * buffered streams, so open() only checks that the socket exists, and accept() always fails.
 * receive() reads one whole PDU byte by byte. Any IOException it raises is reported to the
 * ConnectionListener before being rethrown. send() writes a buffer and flushes it.
 */
package com.synorix.interchange;

import org.smpp.Connection;
import org.smpp.util.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

public class PatchedTcpipConnection extends Connection {

	protected Socket socket;
	protected BufferedInputStream in;
	protected BufferedOutputStream out;
	
	protected ConnectionListener listener;
	
	public PatchedTcpipConnection(String address, int port, ConnectionListener listener) throws IOException {
		socket = new Socket(address, port);
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
		this.listener = listener;
	}

	public PatchedTcpipConnection(Socket socket, ConnectionListener listener) throws IOException {
		this.socket = socket;
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
		this.listener = listener;
	}

	public void setConnectionListener(ConnectionListener listener) {
		this.listener = listener;
	}
	
	public void open() throws IOException {
		if(this.socket == null) {
			throw new IOException("Attempt to open connection when socket is null");
		}
	}

	public void close() throws IOException {
		if(this.in != null) {
			this.in.close();
		}
		if(this.out != null) {
			this.out.close();
		}
		if(this.socket != null) {
			this.socket.close();
		}
	}

	public boolean isOpened() {
		return socket != null && !socket.isClosed();
	}

	public Connection accept() throws IOException {
		throw new IOException("PatchedTcpipConnections are client->server only.");
	}

	public ByteBuffer receive() throws IOException {
		ByteBuffer netInput = null;
		byte[] PDU;
		long PDUlength = 0L;
		byte[] length;
		int rcvByte = 0;
		try {
			length = new byte[4];
			{
				// an interrupted read retries the same byte
				int readCount = 0;
				while (readCount < 4) {
					try {
						rcvByte = this.in.read();
						length[readCount] = (byte)rcvByte;
						if(rcvByte == -1) {
							throw new IOException("The stream was terminated");
						}
						readCount++;
					} catch(InterruptedIOException ex1) { }
				}
			}
			// Big-endian assembly: the bytes 00 00 00 10 give 16, the length of the whole PDU
			// including these four bytes.
			for(int i = 0; i < 4; ++i) {
				PDUlength <<= 8;
				PDUlength += fix(length[i]);
			}
			// Lengths under 4 cannot even hold the length field, and lengths above
			// Integer.MAX_VALUE cannot fit in one array.
			if (PDUlength < 4 || PDUlength > Integer.MAX_VALUE) {
				throw new IOException("Invalid PDU length: " + PDUlength);
			}
			// the buffer grows with the bytes actually received
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			// The length bytes are kept so that the returned buffer begins with the length field.
			received.write(length, 0, 4);
			{
				int readCount = 4;
				while (readCount < PDUlength) {
					try {
						rcvByte = this.in.read();
						if(rcvByte == -1) {
							// End of stream partway through a PDU returns null without notifying
							// the listener, unlike end of stream while reading the length.
							return null;
						}
						received.write(rcvByte);
						readCount++;
					} catch(InterruptedIOException ex2) { }
				}
			}
			PDU = received.toByteArray();
			netInput = new ByteBuffer(PDU);
		} catch (IOException ioe) {
			// The listener hears of the failure first, then the caller still receives the
			// exception.
			if (listener != null) {
				listener.connectionTerminated();
			}
			throw ioe;
		}
		return netInput;
	}

	public void send(ByteBuffer bufferNetOutput) throws IOException {
		this.out.write(bufferNetOutput.getBuffer(), 0, bufferNetOutput.length());
		this.out.flush();
	}

	private int fix(byte data) {
		// Masks the value to the range 0..255, so the byte 0xFF adds 255 rather than -1.
		return data & 0xFF;
	}

}
