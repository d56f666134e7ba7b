/*
 * Listens on UDP port 8005 on its own thread for status packets pushed by the server. A
 * colon-separated FM_GPS packet is parsed into a new FlightData and posted to gpsHandler. A packet
 * containing FM_FP_LOADED posts an empty message to flightPlanHandler, and any other packet is
 * ignored. start() runs the loop until stopListening() clears running, and isActive() reports
 * whether the loop has begun and not yet shut down.
 */
package com.zenvilia.flightmap.trial.c;

import android.os.Handler;
import android.os.Message;

import com.crash.logging.Logger;
import com.zenvilia.flightmap.trial.b.FlightData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

public class UdpListener extends Thread
{
    private final Handler gpsHandler;
	private final Handler flightPlanHandler;
	private FlightData gpsState;
	/**
	 * These are volatile because other threads call stopListening() and isActive() while run()
	 * reads and writes them.
	 */
	private volatile boolean running;
	private volatile boolean active;
	private byte[] buffer;
	
	public UdpListener(final Handler gpsHandler, final Handler flightPlanHandler)
	{
		setRunning(true);
		setActive(false);
		this.gpsHandler = gpsHandler;
		this.flightPlanHandler = flightPlanHandler;
		// Each GPS packet fills a new instance, so a message already sent is never overwritten.
		this.gpsState = new FlightData();
	}
	
	@Override
	public void run()
	{
    	DatagramSocket server = null;
    	final String FM_GPS = "FM_GPS";
    	final String FM_FP_LOADED = "FM_FP_LOADED";
    	
		Logger.log("Initializing UDP Socket");
		
		try {
			// If the port cannot be bound, the error is logged, the loop is skipped and the thread
			// ends with active still false.
			server = new DatagramSocket(8005);
			buffer = new byte[10000];
		} catch (SocketException e) 
		{
			Logger.log("UDPSERVER - Unknown Error creating Socket: " + e.toString());
		}
		
		if (server != null)
        {
        	DatagramPacket packet;
        	// radians to degrees
        	double conversion = 57.2957795;

        	// running is checked only between packets, and receive() has no timeout here, so after
        	// stopListening() the loop ends once the next packet arrives or a receive fails.
        	while (running)
        	{
        		try 
        		{
        			setActive(true);
       				// Cleared so bytes from a longer earlier packet cannot trail this one; the
       				// message is not trimmed, so the NUL tail stays inside the last field.
       				Arrays.fill(buffer, (byte)0);
       				packet = new DatagramPacket(buffer, buffer.length);
	        		server.receive(packet);
    	    		final String message = new String(packet.getData());

        			if (message.contains(FM_GPS))
        			{
        				// parts[0] holds the marker, and fields 5 and 15 are not read; a packet
        				// with fewer than 41 fields throws, and the generic catch logs it and
        				// sends no message before waiting for the next packet.
        				final String[] parts = message.split(":");
        				gpsState = new FlightData();
        				
        				gpsState.latitude = Double.parseDouble(parts[1]); 
        				gpsState.longitude = Double.parseDouble(parts[2]);
        				gpsState.altitudeFt = Double.parseDouble(parts[3]);
        				gpsState.trackRadians = Double.parseDouble(parts[4]);
        				gpsState.indicatedAirSpeed = Double.parseDouble(parts[6]);
        				// Angles sent in radians are turned into degrees, so 0.5236 × 57.2957795 ≈
        				// 30.0; trackRadians, heading and the other fields below that lack the
        				// factor stay as received.
        				gpsState.pitch = Double.parseDouble(parts[7]) * conversion;
        				gpsState.roll = Double.parseDouble(parts[8]) * conversion;
        				gpsState.fuelCapacity = Double.parseDouble(parts[9]);
        				gpsState.fuelQuantity = Double.parseDouble(parts[10]);
        				// Tank percentage rounded to a whole number: 30 of 40 gives 0.75 × 100 =
        				// 75.
        				gpsState.leftFuel = Math.round((gpsState.fuelQuantity / gpsState.fuelCapacity) * 100.0);
        				gpsState.auxFuelCapacity = Double.parseDouble(parts[11]);
        				gpsState.auxFuelQuantity = Double.parseDouble(parts[12]);
        				gpsState.rightFuel = Math.round((gpsState.auxFuelQuantity / gpsState.auxFuelCapacity) * 100.0);
        				gpsState.engineRpm1 = Double.parseDouble(parts[13]);
        				gpsState.engineRpm2 = Double.parseDouble(parts[14]);
        				gpsState.oilPressure = Double.parseDouble(parts[16]);
        				gpsState.fuelFlow = Double.parseDouble(parts[17]);
        				gpsState.manifoldPressure = Double.parseDouble(parts[18]);
        				gpsState.torque = Double.parseDouble(parts[19]);
        				
        				gpsState.temperature = Double.parseDouble(parts[20]);
        				gpsState.voltage = Double.parseDouble(parts[21]);
        				gpsState.current = Double.parseDouble(parts[22]);
        				
        				gpsState.magneticHeading = Double.parseDouble(parts[23]) * conversion;
        				gpsState.relativeBearing = Double.parseDouble(parts[24]) * conversion;
        				
        				gpsState.waypointId = parts[25];
        				
        				gpsState.windDirection = Double.parseDouble(parts[26]) * conversion;
        				gpsState.windSpeed = Double.parseDouble(parts[27]);
        				
        				gpsState.flightPlanState = Integer.parseInt(parts[28]);
        				gpsState.airSpeed = Double.parseDouble(parts[29]);
        				gpsState.heading = Double.parseDouble(parts[30]);
        				gpsState.headingBug = Double.parseDouble(parts[31]);
        				gpsState.verticalSpeed = Double.parseDouble(parts[32]);
        				gpsState.gpsHeading = Double.parseDouble(parts[33]);
        				gpsState.eteSeconds = Double.parseDouble(parts[34]);
        				gpsState.distanceMeters = Double.parseDouble(parts[35]);
        				gpsState.waypointAltMeters = Double.parseDouble(parts[36]);
        				gpsState.desiredTrack = Double.parseDouble(parts[37]);
        				gpsState.courseToSteer = Double.parseDouble(parts[38]);
        				gpsState.waypointLat = Double.parseDouble(parts[39]);
        				gpsState.waypointLon = Double.parseDouble(parts[40]);
        				
        				final Message posMsg = gpsHandler.obtainMessage();
        				posMsg.obj = gpsState;
        				gpsHandler.sendMessage(posMsg);
	        			
        			}
        			else if(message.contains(FM_FP_LOADED))
        			{
        				// This message carries no object, only the signal that a flight plan was
        				// loaded.
        				final Message msg = flightPlanHandler.obtainMessage();
        				flightPlanHandler.sendMessage(msg);
        			}
        		} 
        		catch (final IOException e) 
        		{
        			Logger.log("UDPSERVER - IO Error In Socket: " + e.toString());
				} 
        		catch (Exception e) 
        		{
        			Logger.log("UDPSERVER - Unknown Error In Socket: " + e.toString());
				}
        	}
    	}
    	
    	// Reached after the loop ends; active goes false only after the socket is closed.
    	if (server != null)
    		server.close();
    	
    	Logger.log("UDP Socket Shutdown");
		setActive(false);
	}
	
	public void stopListening()
	{
		setRunning(false);
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public void setActive(boolean b)
	{
		active = b;
	}
	
    public void setRunning(final boolean b)
	{
		running = b;
	}
}
