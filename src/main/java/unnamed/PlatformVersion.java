package unnamed;

import android.os.Build;

public class PlatformVersion
{
	/**
	 * The SDK level of the Android platform the app runs on.
	 */
	public static final int value = Build.VERSION.SDK_INT;
}
