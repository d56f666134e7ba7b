/*
 * Requests the active flight plan from the server at a given host with a one-byte UDP request to
 * port 8004 and returns the reply as text. fetch() and call() do the same work, so it can run
 * directly or through an executor.
 */
package com.zenvilia.flightmap.trial.c;

import com.crash.logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class FlightPlanFetcher implements Callable<String>
{
	private final byte requestBytes[] = "2".getBytes();
	private final byte[] buffer = new byte[100000];
	private final String host;
	
	public FlightPlanFetcher(final String host)
	{
		this.host = host;
	}

	public String fetch()
	{
		String result = "";
		DatagramSocket socket = null;
		try
		{
			final InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			// The caller stops waiting after 3 seconds; the reply is given up a little later.
			socket.setSoTimeout(5000);
			
			DatagramPacket sendPacket;
			// Zeroed so that the trim() below strips the unused tail of the buffer.
			Arrays.fill(buffer, (byte)0);
			final DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
			sendPacket = new DatagramPacket(requestBytes, requestBytes.length, address, 8004);
			socket.send(sendPacket);
			socket.receive(recvPacket);
			final String response = new String(recvPacket.getData()).trim();
			
			// ACTIVE_FP is tested first, so a reply holding both markers is returned whole; a
			// timeout, an error or an unrecognised reply leaves the empty string, which callers
			// can tell apart from "NO_FP_LOADED".
			if (response.contains("ACTIVE_FP"))
			{
				result = response;
			}
			else if (response.contains("NO_FP_LOADED"))
			{
				result = "NO_FP_LOADED";
			}
			
		}
		catch(SocketException se)
		{
			Logger.log("Socket Exception getting FlightPlan: " + se.toString());
		}
		catch(IOException ioe) 
		{
            Logger.log("IO Exception getting FlightPlan: " + ioe.toString());
		}
		catch (Exception e)
		{
			Logger.log("Exception getting FlightPlan: " + e.toString());
		}
		finally
		{
			if (socket != null)
				socket.close();
		}
		
		return result;
	}
	
	@Override
	public String call()
	{
		return fetch();
	}
}
