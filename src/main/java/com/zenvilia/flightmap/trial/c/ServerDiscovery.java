/*
 * Finds the server on the local network. It broadcasts a one-byte UDP request to port 8004 on
 * every broadcast address of each running non-loopback interface, then waits for one reply and
 * takes the host out of it. discover() returns that host string, or null when an error occurs or
 * nothing valid arrives before the timeout; call() lets it run on an executor.
 */
package com.zenvilia.flightmap.trial.c;

import com.crash.logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.Callable;

public class ServerDiscovery implements Callable<String>
{
	@Override
	public String call()
	{
		return discover();
	}
	
	public String discover()
	{
		String remoteHost = null;
		DatagramSocket socket = null;
		
        try 
        {
        	socket = new DatagramSocket();
        	// Required for sending to broadcast addresses; without it the sends can fail with an
        	// exception.
        	socket.setBroadcast(true);
        	// The callers wait up to 5 seconds; the reply is given up a little later.
        	socket.setSoTimeout(10000);
        	final byte[] requestBuffer = "1".getBytes();
        	// Java zero-fills a new array, so trim() can remove the unused tail without an
        	// explicit clear.
        	final byte[] responseBuffer = new byte[2048];
        	
        	final DatagramPacket responsePacket = new DatagramPacket(responseBuffer, responseBuffer.length);
        	
        	Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        	
        	while (interfaces.hasMoreElements()) 
        	{
        	    NetworkInterface networkInterface = interfaces.nextElement();

        	    if (networkInterface.isLoopback() || !networkInterface.isUp()) 
        	    {
        	        continue; 
        	    }

        	    for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) 
        	    {
        	        final InetAddress broadcast = interfaceAddress.getBroadcast();
        	        // Addresses that have no broadcast address, such as IPv6 ones, are skipped.
        	        if (broadcast == null) 
        	        {
        	            continue;
        	        }

        	        // A failure on one address is logged and the loop moves on, so the remaining
        	        // interfaces are still tried.
        	        try 
        	        {
        	            final DatagramPacket requestPacket = new DatagramPacket(requestBuffer, requestBuffer.length, broadcast, 8004);
        	            socket.send(requestPacket);
        	        } 
        	        catch (Exception e) 
        	        {
        	        	Logger.log("Discovery - Error sending broadcast message: " + e.toString());
        	        }
        	    }
        	}
        	// Only one reply is read, from whichever host answers first, even if no broadcast was
        	// sent.
        	socket.receive(responsePacket);
        	final String response = new String(responsePacket.getData()).trim();
        
        	Logger.log("Server Response: " + response);
        	if (response.contains("DISCOVER_FM_RESPONSE"))
        	{
            	// For "DISCOVER_FM_RESPONSE:hostA", parts[1] is "hostA"; a reply with nothing
            	// after the colon splits into one part and leaves remoteHost null.
            	final String[] parts = response.split(":");
            	if (parts.length > 1)
            	{
               		remoteHost = parts[1];
                }
        	}
        }
        catch (final SocketException se)
        {
            Logger.log("Discovery Socket Exception: " + se.toString());
        }
        catch(final IOException ioe) 
        {
            Logger.log("Discovery IO Exception: " + ioe.toString());
        }
        catch (Exception e)
        {
        	Logger.log("Discovery Exception: " + e.toString());
        }
        finally
        {
        	if (socket != null)
        		socket.close();
        }
		
        return remoteHost;	
	}
}
