package com.ixbevex.tech;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native engine, which is not part of this project: a Robolectric shadow
 * that answers AndroidWebRequest's two native callbacks from engine-side request proxies, each
 * held under its nativeProxyRef.
 */
@Implements(AndroidWebRequest.class)
public class ShadowAndroidWebRequest
{
	/**
	 * The engine's side of one request: the body it sends and the response it is handed.
	 */
	public static class Proxy
	{
		public byte[] body = new byte[0];
		public int sent;
		public boolean cancelled;
		public final ByteArrayOutputStream response = new ByteArrayOutputStream();
		public int status = -1;
		public int totalSize;
	}

	private static final Map<Long, Proxy> proxies = new ConcurrentHashMap<Long, Proxy>();

	/**
	 * Holds proxy under a new nativeProxyRef and returns that ref.
	 */
	public static synchronized long add(Proxy proxy)
	{
		long ref = proxies.size() + 1;
		proxies.put(ref, proxy);
		return ref;
	}

	/**
	 * Copies the next part of the body into buf from index 0, as native code writes through the
	 * buffer's address, leaving its position alone. Returns the count, 0 at the end, -1 once
	 * cancelled.
	 */
	@Implementation
	protected static int WriteToServer(AndroidWebRequest request, long nativeProxyRef, ByteBuffer buf)
	{
		Proxy proxy = proxies.get(nativeProxyRef);
		if (proxy.cancelled)
		{
			return -1;
		}
		int count = Math.min(buf.capacity(), proxy.body.length - proxy.sent);
		buf.put(0, proxy.body, proxy.sent, count);
		proxy.sent += count;
		return count;
	}

	/**
	 * Appends bytes 0 to size-1 of buf to the response and keeps status and totalSize.
	 */
	@Implementation
	protected static int ReadFromServer(AndroidWebRequest request, long nativeProxyRef, int status, int size, ByteBuffer buf, int totalSize)
	{
		Proxy proxy = proxies.get(nativeProxyRef);
		for (int i = 0; i < size; i++)
		{
			proxy.response.write(buf.get(i));
		}
		proxy.status = status;
		proxy.totalSize = totalSize;
		return (proxy.cancelled) ? AndroidWebRequest.STATUS_FAILED : AndroidWebRequest.STATUS_ONGOING;
	}
}
