/*
 * Reads an asset text file on its own thread, one comma-separated record per line, and hands each
 * record to the given Handler as an Airport in a separate Message, so the Handler's thread
 * receives airports one at a time in file order. Call start() to run it; the constructor only
 * stores its arguments.
 */
package com.zenvilia.flightmap.trial.a;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.zenvilia.flightmap.trial.b.Airport;
import com.crash.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AirportFileLoader extends Thread
{
	private final Handler handler;
	private final String fileName;
	private final AssetManager assets;
	
	public AirportFileLoader(final Handler handler, final AssetManager assets, final String fileName)
	{
		this.handler = handler;
		this.assets = assets;
		this.fileName = fileName;
	}
	
	@Override
	public void run()
	{
		try
		{
			final InputStream is = assets.open(fileName);
			final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			while(line != null)
			{
				// Column 0 is the name and columns 1 and 2 are latitude and longitude, so
				// "AAA,10.5,20.25" becomes an Airport named AAA at (10.5, 20.25).
				final String[] parts = line.split(",");
				final LatLng coords = new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
				
				final Airport airport = new Airport(parts[0], coords);
				final Message airportMsg = handler.obtainMessage();
				airportMsg.obj = airport;
				handler.sendMessage(airportMsg);
				
				line = br.readLine();
			}
			
			br.close();
		}
		catch (IOException e)
		{
			Logger.log("IO Error reading airports: " + e.toString());
		}
	}

}
