/*
 * Sends one request string to a given socket address, which may be a broadcast address, and
 * returns the first reply, trimmed, if it contains the expected marker, or null otherwise. Unlike
 * the fetchers, it lets IOException, including a receive timeout, reach the caller; the finally
 * block closes the socket whether or not an exception occurs.
 */
package com.zenvilia.flightmap.trial.c;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

public class UdpQuery implements Callable<String>
{
	private final String request;
	private final String expected;
	private final InetSocketAddress address;
	
	public UdpQuery(final InetSocketAddress address, final String request, final String expected)
	{
		this.address = address;
		this.request = request;
		this.expected = expected;
	}
	
	public String sendQuery() throws IOException
	{
		String result = null;
		
		DatagramSocket socket = new DatagramSocket();
		try
		{
			socket.setBroadcast(true);
			// The caller waits 5 seconds, then tries once more; the reply is given up a little
			// later.
			socket.setSoTimeout(10000);
			// A new zeroed buffer per query, so trim() removes the unused tail; replies beyond
			// 1024 bytes are cut off.
			byte[] recvBuf = new byte[1024];
			final DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
			
			final DatagramPacket sendPacket = new DatagramPacket(request.getBytes(), request.length(), address);
			socket.send(sendPacket);
			socket.receive(recvPacket);
			result = new String(recvPacket.getData()).trim();
		}
		finally
		{
			socket.close();
		}
		
		if (!result.contains(expected))
			return null;
		
		return result;
	}

	@Override
	public String call() throws IOException
	{
		return sendQuery();
	}
}
