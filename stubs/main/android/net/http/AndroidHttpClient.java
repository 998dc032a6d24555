package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for Android's android.net.http.AndroidHttpClient, which no served jar holds: httpclient's
 * DefaultHttpClient, sending the given user agent, does the requests.
 */
public final class AndroidHttpClient extends DefaultHttpClient
{
	public static AndroidHttpClient newInstance(String userAgent, Context context)
	{
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}

	/**
	 * Shuts the connection manager down; the client is not to be used after this.
	 */
	public void close()
	{
		getConnectionManager().shutdown();
	}
}
