/*
 * Holds process-wide Android state in static fields and builds shared services from it. initialize
 * must run first: most methods read appContext and preferences, which stay null until then. The
 * activity context, set separately, decides whether work is queued on MainActivity and how URLs
 * are opened. GetGlobalHttpClient lazily builds two AndroidHttpClient instances that share a
 * cached user agent and the key store loaded by loadKeyStore, and closeHttpClients discards them
 * so the next call rebuilds them.
 */
package com.ixbevex.tech;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.ixbevex.tech.app.MainActivity;
import com.ixbevex.xlr8.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.TextSanitizer;
import unnamed.PlatformVersion;
import unnamed.WrappingHostnameVerifier;
import unnamed.LocalBroadcaster;
import unnamed.EditorCompat;

public class AndroidUtils
{
	private static Context appContext                 = null;
	private static Context activityContext            = null;
	private static SharedPreferences preferences      = null;
	private static boolean firstInstall               = false;

	private static KeyStore keyStore                  = null;
	private static AndroidHttpClient httpClient       = null;
	private static AndroidHttpClient secureHttpClient = null;
	private static Object lock                        = new Object();

	private static boolean initialized                = false;

	/**
	 * appContext is set before getPreferences runs, so the preferences can be opened. firstInstall
	 * is true only on a launch where no "install_date" value was stored yet.
	 */
	public  static void       initialize(Context appContext)
	{
		AndroidUtils.appContext = appContext;
		getPreferences();
		firstInstall = setInstallDateIfAbsent("install_date");
	}

	public static Context GetApplicationContext()
	{
		return appContext;
	}

	public static void setActivityContext(Context activityContext)
	{
		AndroidUtils.activityContext = activityContext;
	}

	public static Context getActivityContext()
	{
		return activityContext;
	}

	public static MainActivity GetMainActivity()
	{
		// Returns null when no activity context was set or it is some other Context.
		return (activityContext != null && activityContext instanceof MainActivity) ? (MainActivity)activityContext : null;
	}

	/**
	 * With a MainActivity set, the runnable is handed to its queueRunnable. Otherwise it runs at
	 * once on the calling thread before this method returns.
	 */
	public static void runOnUiThread(Runnable runnable)
	{
		MainActivity activity = null;
		if (activityContext != null && activityContext instanceof MainActivity)
		{
			activity = (MainActivity)activityContext;
		}
		if (activity != null)
		{
			activity.queueRunnable(runnable);
		}
		else
		{
			runnable.run();
		}
	}

	public static String getPackageName()
	{
		return appContext.getPackageName();
	}

	public static int BroadcastLocal(Intent message)
	{
		LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(appContext);
		localBroadcaster.sendBroadcast(message);
		return -1;
	}

	/**
	 * Opened once and cached. Before initialize, appContext is null, so this returns null and
	 * stays uncached until a later call.
	 */
	public static SharedPreferences getPreferences()
	{
		if (AndroidUtils.preferences == null && appContext != null)
		{
			AndroidUtils.preferences = appContext.getSharedPreferences("2xl_prefs", Context.MODE_PRIVATE);
		}
		return AndroidUtils.preferences;
	}

	public static void applyEdits(SharedPreferences.Editor edit)
	{
		EditorCompat.apply(edit);
	}

	/**
	 * Returns true only when it stores a new value, so a second call with the same key returns
	 * false. The date uses the default time zone and the "yyyy-MM-dd HH:mm:ss" pattern.
	 */
	public static boolean setInstallDateIfAbsent(String key)
	{
		final SharedPreferences prefs = getPreferences();
		final String date = prefs.getString(key, null);
		if (date == null)
		{
			final Calendar calendar = Calendar.getInstance();
			final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			EditorCompat.apply(prefs.edit().putString(key, dateTimeFormat.format(calendar.getTime())));
			return true;
		}
		return false;
	}

	public static int getPlatformId()
	{
		return PlatformVersion.value;
	}

	/**
	 * Any failure, including a null appContext, yields null, so the two callers below fall back to
	 * 0 and "".
	 */
	private static PackageInfo getPackageInfo()
	{
		PackageInfo info = null;
		try
		{
			Context ctx = appContext;
			info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		}
		catch (Exception ex)
		{
			info = null;
		}
		return info;
	}

	public static int GetPackageVersionCode()
	{
		PackageInfo info = getPackageInfo();
		if (info != null)
		{
			try
			{
				return info.versionCode;
			}
			catch (Exception ex)
			{
			}
		}
		return 0;
	}

	public static String GetPackageVersionName()
	{
		PackageInfo info = getPackageInfo();
		if (info != null)
		{
			try
			{
				return info.versionName;
			}
			catch (Exception ex)
			{
			}
		}
		return "";
	}

	/**
	 * Built once and stored under "user_agent". Later calls return the stored text unchanged.
	 * Example shape: "com.app/1.2 (Maker Model; brand; product/board/abi; display 1400000000000;
	 * Android 4.4; en-us)". The "com.example.unknown/?? (" prefix is used when the package lookup
	 * throws before anything is appended.
	 */
	private static String buildUserAgent()
	{
		SharedPreferences prefs = getPreferences();
		String userAgent = prefs.getString("user_agent", null);
		if (userAgent == null)
		{
			Context ctx = appContext;
			StringBuilder agent = new StringBuilder();
			try
			{
				PackageManager pm = ctx.getPackageManager();
				String packageName = ctx.getPackageName();
				PackageInfo pi = pm.getPackageInfo(packageName, 0);
				agent.append(packageName).append('/').append(pi.versionName)
					.append(' ').append('(');
			}
			catch (Exception ex)
			{
			}
			if (agent.length() == 0)
			{
				agent.append("com.example.unknown/?? ").append('(');
			}
			agent.append(TextSanitizer.sanitize(Build.MANUFACTURER)).append(' ')
				.append(Build.MODEL).append(';').append(' ');
			agent.append(TextSanitizer.sanitize(Build.BRAND)).append(';')
				.append(' ');
			agent.append(Build.PRODUCT).append('/').append(Build.BOARD).append('/').append(Build.CPU_ABI)
				.append(';').append(' ');
			agent.append(Build.DISPLAY).append(' ').append(Build.TIME)
				.append(';').append(' ');
			agent.append("Android ").append(Build.VERSION.RELEASE)
				.append(';').append(' ');
			Locale locale = Locale.getDefault();
			agent.append(locale.getLanguage().toLowerCase(Locale.US))
				.append('-').append(locale.getCountry().toLowerCase(Locale.US)).append(')');
			userAgent = agent.toString();
			EditorCompat.apply(prefs.edit().putString("user_agent", userAgent));
		}
		return userAgent;
	}

	/**
	 * Returns true at once if a key store is already loaded. A null appContext throws. A load
	 * failure returns false and leaves keyStore null, so a later call tries again. The stream is
	 * closed even when load throws.
	 */
	public static boolean loadKeyStore(int certId, String certPass)
	{
		if (keyStore != null)
		{
			return true;
		}
		Context ctx = appContext;
		if (ctx == null)
		{
			throw new RuntimeException();
		}
		KeyStore ks = null;
		try
		{
			ks = KeyStore.getInstance("BKS");
			InputStream is = ctx.getResources().openRawResource(R.raw.certks);
			try
			{
				ks.load(is, certPass.toCharArray());
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception ex)
		{
			ks = null;
		}
		if (ks != null)
		{
			keyStore = ks;
			return true;
		}
		return false;
	}

	/**
	 * A null client is replaced by a new DefaultHttpClient. Only when secure is false is the
	 * "https" scheme changed: it gets a factory built from keyStore when one loads, and otherwise
	 * the existing factory. That factory's hostname verifier is then wrapped. With secure true the
	 * client is returned untouched.
	 */
	public static HttpClient configureSsl(HttpClient client, boolean secure)
	{
		if (client == null)
		{
			client = new DefaultHttpClient();
		}
		SSLSocketFactory socketFactory = null;
		if (!secure)
		{
			if (keyStore != null)
			{
				try
				{
					socketFactory = new SSLSocketFactory(keyStore);
					socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				}
				catch (Exception ex)
				{
				}
			}
			final SchemeRegistry schemeRegistry = client.getConnectionManager().getSchemeRegistry();
			SSLSocketFactory oldSocketFactory = (SSLSocketFactory)schemeRegistry.getScheme("https").getSocketFactory();
			if (socketFactory != null)
			{
				schemeRegistry.register(new Scheme("https", socketFactory, 443));
			}
			else
			{
				socketFactory = oldSocketFactory;
			}
			X509HostnameVerifier hv = socketFactory.getHostnameVerifier();
			// Skipping an already wrapped verifier keeps repeated calls from nesting wrappers. The
			// wrapper takes the previous factory's verifier when there is one.
			if (!(hv instanceof WrappingHostnameVerifier))
			{
				X509HostnameVerifier verifier = (oldSocketFactory != null) ? oldSocketFactory.getHostnameVerifier() : hv;
				socketFactory.setHostnameVerifier(new WrappingHostnameVerifier(verifier));
			}
		}
		return client;
	}

	/**
	 * Both clients are created together on the first call, under lock, each with the same cached
	 * user agent. A failure in configureSsl is swallowed, so the client is still kept and
	 * returned.
	 */
	public static HttpClient GetGlobalHttpClient(boolean secure)
	{
		synchronized (lock)
		{
			if (httpClient == null)
			{
				httpClient = AndroidHttpClient.newInstance(buildUserAgent(), appContext);
				try
				{
					configureSsl(httpClient, false);
				}
				catch (Exception ex)
				{
				}
			}
			if (secureHttpClient == null)
			{
				secureHttpClient = AndroidHttpClient.newInstance(buildUserAgent(), appContext);
				try
				{
					configureSsl(secureHttpClient, true);
				}
				catch (Exception ex)
				{
				}
			}
		}
		return (secure) ? secureHttpClient : httpClient;
	}

	/**
	 * The fields are nulled in finally even if close throws, so the next GetGlobalHttpClient
	 * builds fresh clients.
	 */
	public static void closeHttpClients()
	{
		synchronized (lock)
		{
			if (httpClient != null)
			{
				try
				{
					httpClient.close();
				}
				catch (Exception ex)
				{
				}
				finally
				{
					httpClient = null;
				}
			}
			if (secureHttpClient != null)
			{
				try
				{
					secureHttpClient.close();
				}
				catch (Exception ex)
				{
				}
				finally
				{
					secureHttpClient = null;
				}
			}
		}
	}

	/**
	 * Null or empty input is ignored. Starting an activity from the application context needs
	 * FLAG_ACTIVITY_NEW_TASK, which is added only on that path.
	 */
	public static void OpenURL(String urlString)
	{
		if (urlString == null || urlString.length() <= 0)
		{
			return;
		}
		Uri url = Uri.parse(urlString);
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		if (activityContext != null)
		{
			activityContext.startActivity(intent);
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
	}

	/**
	 * False when initialize has not run or there is no active connected network.
	 */
	public static boolean IsOnline()
	{
		boolean isOnline = false;
		Context ctx = appContext;
		if (ctx != null)
		{
			ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected())
			{
				isOnline = true;
			}
		}
		return isOnline;
	}

	public static void boostThreadPriority(int tpFlag)
	{
		final Thread currentThread = Thread.currentThread();
		// 9 is one below Thread.MAX_PRIORITY (10).
		final int newPriority = 9;
		currentThread.setPriority(newPriority);
	}
}
