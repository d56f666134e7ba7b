/*
 * Retrieves the VOR list from the server at a given host using one UDP request to port 8004 and
 * turns the single reply into Vor objects. Failures are logged and not thrown, so a list comes
 * back either way, empty if no usable reply arrived.
 */
package com.zenvilia.flightmap.trial.c;

import com.google.android.gms.maps.model.LatLng;
import com.zenvilia.flightmap.trial.b.Vor;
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

public class VorListFetcher implements Callable<List<Vor>>
{
	private final byte requestBytes[] = "6".getBytes();
	private final byte[] buffer = new byte[80000];
	private final String host;
	
	public VorListFetcher(final String host)
	{
		this.host = host;
	}
	
	@Override
	public List<Vor> call()
	{
		List<Vor> result = new ArrayList<Vor>();
		DatagramSocket socket = null;
		try
		{
			final InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			// The caller stops waiting after 3 seconds; the reply is given up a little later.
			socket.setSoTimeout(5000);
			
			DatagramPacket sendPacket;
			// getData() returns all 80000 bytes, so clearing first lets trim() cut the reply at
			// its end and drops leftovers of an earlier call on this instance.
			Arrays.fill(buffer, (byte)0);
			final DatagramPacket recvPacket = new DatagramPacket(buffer, buffer.length);
			sendPacket = new DatagramPacket(requestBytes, requestBytes.length, address, 8004);
			socket.send(sendPacket);
			socket.receive(recvPacket);
			final String response = new String(recvPacket.getData()).trim();
			if (response.contains("VORS"))
			{
				final String[] parts = response.split(":");
				
				Logger.log("Recieved " + parts.length + " VOR(s) from server.");
				for(int i = 1; i < parts.length; i++)
				{
					// Fields are name;frequency;latitude;longitude;flag, as in
					// "AB;113.5;10.5;20.25;true"; Boolean.parseBoolean gives true only for "true"
					// in any letter case and false for anything else, and a short entry ends
					// parsing while keeping the VORs already added.
					final String[] part = parts[i].split(";");
					final LatLng location = new LatLng(Double.parseDouble(part[2]), Double.parseDouble(part[3]));
					final Vor vor = new Vor(part[0], Double.parseDouble(part[1]), location, Boolean.parseBoolean(part[4]));
					result.add(vor);
				}

			}
		}
		catch(SocketException se)
		{
			Logger.log("Socket Exception getting VOR List: " + se.toString());
		}
		catch(IOException ioe) 
		{
            Logger.log("IO Exception getting VOR List: " + ioe.toString());
		}
		catch (Exception e)
		{
			Logger.log("Exception getting VOR List: " + e.toString());
		}
		finally
		{
			if (socket != null)
				socket.close();
		}
		
		return result;
	}
}
