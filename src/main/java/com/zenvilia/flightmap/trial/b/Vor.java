/*
 * Plain holder for one radio station: its name, map position, frequency and a dme flag, all public
 * and mutable.
 */
package com.zenvilia.flightmap.trial.b;

import com.google.android.gms.maps.model.LatLng;

public class Vor
{
	public String name;
	public LatLng location;
	public double frequency;
	public boolean dme;
	
	/**
	 * Leaves name and location null, frequency at 0.0 and dme false.
	 */
	public Vor()
	{
		
	}
	
	/**
	 * Frequency comes before location here, unlike the field order.
	 */
	public Vor(final String name, final double frequency, final LatLng location, final boolean dme)
	{
		this.name = name;
		this.location = location;
		this.frequency = frequency;
		this.dme = dme;
	}
}
