// Stand-in for the outside crash-reporting service: it reports nothing anywhere.
package crash.reporting.sdk.core;

import android.content.Context;

import com.crash.logging.Logger;

public class CrashReporter
{
	public static void init(final Context context, final Logger logger)
	{
		Logger.log("Crash reporting stand-in ready");
	}
}
