/*
 * Mutable pair of a name and a map position; the no-argument constructor leaves both null for
 * callers that fill the public fields.
 */
package com.zenvilia.flightmap.trial.b;

import com.google.android.gms.maps.model.LatLng;

public class Airport
{
	public String name;	
	public LatLng location;
	
	public Airport()
	{
		
	}
	
	public Airport(final String name, final LatLng location)
	{
		this.name = name;
		this.location = location;
	}
}
