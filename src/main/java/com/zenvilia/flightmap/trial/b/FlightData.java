/*
 * A plain mutable record with public fields and no methods or checks, so any code holding an
 * instance may change it. Until assigned, every double reads 0.0, flightPlanState 0 and waypointId
 * null, so a reader cannot tell a missing value from a real zero.
 */
package com.zenvilia.flightmap.trial.b;

/**
 * One FM_GPS message. UdpListener fills it field by field and FlightMapActivity reads it.
 */
public class FlightData
{
	public double latitude;
	public double longitude;
	public double altitudeFt;
	public double trackRadians;
	public double indicatedAirSpeed;
	public double pitch;
	public double roll;
	public double fuelCapacity;
	public double fuelQuantity;
	public double leftFuel;
	public double auxFuelCapacity;
	public double auxFuelQuantity;
	public double rightFuel;
	public double engineRpm1;
	public double engineRpm2;
	public double oilPressure;
	public double fuelFlow;
	public double manifoldPressure;
	public double torque;
	public double temperature;
	public double voltage;
	public double current;
	public double magneticHeading;
	public double relativeBearing;
	/**
	 * The only reference field; code that reads it must allow for null.
	 */
	public String waypointId;
	public double windDirection;
	public double windSpeed;
	/**
	 * 1 while the server has an active flight plan.
	 */
	public int flightPlanState;
	public double airSpeed;
	public double heading;
	public double headingBug;
	public double verticalSpeed;
	public double gpsHeading;
	public double eteSeconds;
	public double distanceMeters;
	public double waypointAltMeters;
	public double desiredTrack;
	public double courseToSteer;
	public double waypointLat;
	public double waypointLon;
}
