package com.ixbevex.tech.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixbevex.tech.AndroidUtils;

/**
 * The app's start. Sets up AndroidUtils and runs the runnables that AndroidUtils.runOnUiThread
 * queues on the main thread.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AndroidUtils.initialize(getApplicationContext());
		AndroidUtils.setActivityContext(this);
	}

	/**
	 * Posts the runnable to the main thread's queue; it runs later, never within this call.
	 */
	public void queueRunnable(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
