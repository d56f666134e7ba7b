/*
 * Fetches the list of NDBs from the server at a given host: one UDP request to port 8004, one
 * reply, parsed into Ndb objects. Errors are logged rather than thrown, so the caller gets a list
 * back, empty when nothing usable arrived.
 */
package com.zenvilia.flightmap.trial.c;

import com.google.android.gms.maps.model.LatLng;
import com.zenvilia.flightmap.trial.b.Ndb;
import com.crash.logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class NdbListFetcher implements Callable<List<Ndb>>
{
	private final byte requestBytes[] = "7".getBytes();
	private final byte[] buffer = new byte[80000];
	private final String host;
	
	public NdbListFetcher(final String host)
	{
		this.host = host;
	}
	
	@Override
	public List<Ndb> call()
	{
		List<Ndb> result = new ArrayList<Ndb>();
		DatagramSocket socket = null;
		try
		{
			final InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			// The caller stops waiting after 3 seconds; the reply is given up a little later.
			socket.setSoTimeout(5000);
			
			DatagramPacket sendPacket;
			// The reply is read from the full buffer, so clearing it lets trim() cut the reply at
			// its real end.
			Arrays.fill(buffer, (byte)0);
			final DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
			sendPacket = new DatagramPacket(requestBytes, requestBytes.length, address, 8004);
			socket.send(sendPacket);
			socket.receive(recvPacket);
			final String response = new String(recvPacket.getData()).trim();
			if (response.contains("NDBS"))
			{
				final String[] parts = response.split(":");
				
				Logger.log("Recieved " + parts.length + " NDB(s) from server.");
				// Each entry after the header holds name;frequency;latitude;longitude, so
				// "XY;350.0;10.5;20.25" gives an Ndb named XY with frequency 350.0 at (10.5,
				// 20.25); a malformed entry ends parsing through the catch below, keeping the
				// earlier entries.
				for(int i = 1; i < parts.length; i++)
				{
					final String[] part = parts[i].split(";");
					final LatLng location = new LatLng(Double.parseDouble(part[2]), Double.parseDouble(part[3]));
					final Ndb ndb = new Ndb(part[0], Double.parseDouble(part[1]), location);
					result.add(ndb);
				}

			}
		}
		catch(SocketException se)
		{
			Logger.log("Socket Exception getting NDB List: " + se.toString());
		}
		catch(IOException ioe) 
		{
            Logger.log("IO Exception getting NDB List: " + ioe.toString());
		}
		catch (Exception e)
		{
			Logger.log("Exception getting NDB List: " + e.toString());
		}
		finally
		{
			if (socket != null)
				socket.close();
		}
		
		return result;
	}
}
