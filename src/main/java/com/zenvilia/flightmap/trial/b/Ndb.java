/*
 * Mutable record of a name, a frequency and a map position; the empty constructor leaves name and
 * location null and frequency zero.
 */
package com.zenvilia.flightmap.trial.b;

import com.google.android.gms.maps.model.LatLng;

public class Ndb
{
	public String name;
	public LatLng location;
	public double frequency;
	
	public Ndb()
	{
		
	}
	
	public Ndb(final String name, final double frequency, final LatLng location)
	{
		this.name = name;
		this.location = location;
		this.frequency = frequency;
	}
}
