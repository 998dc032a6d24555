package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Sends broadcasts that only this app's own receivers get.
 */
public class LocalBroadcaster
{
	private static LocalBroadcaster instance = null;

	private final Context context;

	private LocalBroadcaster(Context context)
	{
		this.context = context;
	}

	/**
	 * One broadcaster a process, on the application context.
	 */
	public static synchronized LocalBroadcaster getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new LocalBroadcaster(context.getApplicationContext());
		}
		return instance;
	}

	public void sendBroadcast(Intent intent)
	{
		context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
	}
}
