/*
 * Pairs a map coordinate with a boolean, both set once in the constructor and final afterwards.
 */
package com.zenvilia.flightmap.trial.b;

import com.google.android.gms.maps.model.LatLng;

public class LocationFlag
{
	public final LatLng location;
	public final boolean fromMarker;
	
	public LocationFlag(final LatLng location, final boolean fromMarker)
	{
		this.location = location;
		this.fromMarker = fromMarker;
	}
}
