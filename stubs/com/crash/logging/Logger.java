// Stand-in for the crash-reporting service's logger: writes each line to android.util.Log.
package com.crash.logging;

import android.util.Log;

public class Logger
{
	public static void log(final String message)
	{
		Log.i("FlightMap", message);
	}
}
