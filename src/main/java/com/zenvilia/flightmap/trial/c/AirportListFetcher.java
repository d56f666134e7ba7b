/*
 * Asks the server at a given host for its airport list with a one-byte UDP request to port 8004
 * and parses the single reply into Airport objects. call() blocks until a reply arrives or the
 * socket times out. Any failure is logged and yields whatever was parsed so far, often an empty
 * list, rather than null.
 */
package com.zenvilia.flightmap.trial.c;

import com.google.android.gms.maps.model.LatLng;
import com.zenvilia.flightmap.trial.b.Airport;
import com.crash.logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class AirportListFetcher implements Callable<List<Airport>>
{
	private final byte requestBytes[] = "5".getBytes();
	private final byte[] buffer = new byte[80000];
	private final String host;
	
	public AirportListFetcher(final String host)
	{
		this.host = host;
	}

	@Override
	public List<Airport> call()
	{
		List<Airport> result = new ArrayList<Airport>();
		DatagramSocket socket = null;
		try
		{
			final InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			// The caller stops waiting after 3 seconds; the reply is given up a little later.
			socket.setSoTimeout(5000);
			
			DatagramPacket sendPacket;
			// getData() returns the whole buffer, not just the received length, so zeroing it
			// first leaves only NUL bytes after the reply, and trim() below removes them.
			Arrays.fill(buffer, (byte)0);
			final DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
			sendPacket = new DatagramPacket(requestBytes, requestBytes.length, address, 8004);
			socket.send(sendPacket);
			// A reply over 80000 bytes is truncated.
			socket.receive(recvPacket);
			final String response = new String(recvPacket.getData()).trim();
			if (response.contains("AIRPORTS"))
			{
				final String[] parts = response.split(":");
				
				Logger.log("Recieved " + parts.length + " Airports from server.");
				// Index 0 is the header before the first colon, so entries start at 1;
				// "AIRPORTS:AAA;10.5;20.25" yields one Airport named AAA at (10.5, 20.25), and a
				// malformed entry ends parsing in the catch below while keeping the earlier
				// airports.
				for(int i = 1; i < parts.length; i++)
				{
					final String[] part = parts[i].split(";");
					final LatLng location = new LatLng(Double.parseDouble(part[1]), Double.parseDouble(part[2]));
					final Airport airport = new Airport(part[0], location);
					result.add(airport);
				}

			}
		}
		catch(IOException ioe) 
		{
            Logger.log("IO Exception getting Airport List: " + ioe.toString());
		}
		catch (Exception e)
		{
			Logger.log("Exception getting Airport List: " + e.toString());
		}
		finally
		{
			if (socket != null)
				socket.close();
		}
		
		return result;
	}
}
