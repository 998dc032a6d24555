/*
 * Checks AndroidUtils once MainActivity has set it up. One test covers package details, platform
 * id, connectivity, local broadcasts, URL opening and thread priority. The other loads the bundled
 * key store and fetches over plain HTTP and over HTTPS from local servers through the shared HTTP
 * clients. Each server listens on port 0 so the OS picks a free port, which is read back through
 * getAddress.
 */
package com.ixbevex.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.ixbevex.tech.app.MainActivity;
import com.ixbevex.xlr8.R;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest
{
	/** The password of res/raw/certks and of the test server's localhost.p12. */
	private static final String PASSWORD = "xlr8pass";

	@Test
	public void appInformationAndServices() throws Exception
	{
		MainActivity activity = TestApp.start();
		assertEquals("com.ixbevex.xlr8", AndroidUtils.getPackageName());
		assertEquals("1.7", AndroidUtils.GetPackageVersionName());
		assertEquals(7, AndroidUtils.GetPackageVersionCode());
		assertEquals(Build.VERSION.SDK_INT, AndroidUtils.getPlatformId());
		assertTrue(AndroidUtils.IsOnline());

		List<String> received = new ArrayList<String>();
		// Registered unexported, so only broadcasts sent from within the app reach it.
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent.getAction());
			}
		}, new IntentFilter("com.ixbevex.xlr8.PING"), Context.RECEIVER_NOT_EXPORTED);
		AndroidUtils.BroadcastLocal(new Intent("com.ixbevex.xlr8.PING"));
		// Robolectric delivers the broadcast through the main looper, so the receiver runs only
		// once the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());

		// An empty URL must start no activity, while a real one must start a VIEW intent for
		// exactly that URI.
		AndroidUtils.OpenURL("");
		assertNull(shadowOf(activity).getNextStartedActivity());
		AndroidUtils.OpenURL("http://localhost/help");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/help"), view.getData());

		// After boostThreadPriority(0) the test expects the current thread at priority 9, one
		// below Thread.MAX_PRIORITY of 10.
		AndroidUtils.boostThreadPriority(0);
		assertEquals(9, Thread.currentThread().getPriority());
	}

	@Test
	public void httpClientsFetchWithTheBundledTrustStore() throws Exception
	{
		TestApp.start();
		// A wrong password must make loading return false rather than throw.
		assertFalse(AndroidUtils.loadKeyStore(R.raw.certks, "wrong"));
		assertTrue(AndroidUtils.loadKeyStore(R.raw.certks, PASSWORD));

		// A one-element array, so the handler lambda, which runs on the server's thread, can hand
		// the User-Agent back.
		String[] agent = new String[1];
		HttpServer http = TestApp.serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), exchange ->
		{
			agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
			TestApp.reply(exchange, 200, "plain".getBytes());
		});
		// The HTTPS server and its URL use the name localhost, matching the key store
		// localhost.p12 that the server presents.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		TestApp.serve(https, exchange -> TestApp.reply(exchange, 200, "secure".getBytes()));
		String httpsUrl = "https://localhost:" + https.getAddress().getPort() + "/";
		try
		{
			assertEquals("plain", fetch(AndroidUtils.GetGlobalHttpClient(true), "http://127.0.0.1:" + http.getAddress().getPort() + "/"));
			// The User-Agent must begin with the package name and version name, followed by a
			// parenthesised part that holds the Android release.
			assertTrue(agent[0], agent[0].startsWith("com.ixbevex.xlr8/1.7 ("));
			assertTrue(agent[0], agent[0].contains("; Android " + Build.VERSION.RELEASE + ";"));
			HttpClient client = AndroidUtils.GetGlobalHttpClient(false);
			assertEquals("secure", fetch(client, httpsUrl));
			// Closing the clients must make the next call build a new instance that still works
			// over HTTPS.
			AndroidUtils.closeHttpClients();
			HttpClient fresh = AndroidUtils.GetGlobalHttpClient(false);
			assertNotSame(client, fresh);
			assertEquals("secure", fetch(fresh, httpsUrl));
		}
		finally
		{
			http.stop(0);
			https.stop(0);
		}
	}

	private static String fetch(HttpClient client, String url) throws Exception
	{
		return EntityUtils.toString(client.execute(new HttpGet(url)).getEntity());
	}

	/**
	 * Builds the server's TLS context from the PKCS12 test resource, with default trust managers
	 * and randomness, since the server only presents its key.
	 */
	private static SSLContext serverContext() throws Exception
	{
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = AndroidUtilsTest.class.getResourceAsStream("/localhost.p12"))
		{
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
