/*
 * Runs AndroidWebRequest against a local HTTP server, while ShadowAndroidWebRequest supplies the
 * request body and collects the response through proxies registered with its add method. The
 * server records the body and two headers it received and adds a Checksum header. It answers 404
 * with "gone" for /missing, and 200 with a 100000-byte reply for any other path.
 */
package com.ixbevex.tech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbevex.tech.ShadowAndroidWebRequest.Proxy;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebRequestTest
{
	private final byte[] reply = new byte[100000];
	/**
	 * Values of X-One and X-Two as the server last saw them, null where a header was absent.
	 */
	private final String[] seen = new String[2];
	private byte[] received;
	private HttpServer server;

	@Before
	public void serve() throws Exception
	{
		Arrays.fill(reply, (byte)'r');
		server = TestApp.serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), exchange ->
		{
			received = exchange.getRequestBody().readAllBytes();
			seen[0] = exchange.getRequestHeaders().getFirst("X-One");
			seen[1] = exchange.getRequestHeaders().getFirst("X-Two");
			exchange.getResponseHeaders().add("Checksum", "abc");
			boolean missing = exchange.getRequestURI().getPath().equals("/missing");
			TestApp.reply(exchange, missing ? 404 : 200, missing ? "gone".getBytes() : reply);
		});
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	@Test
	public void postStreamsBodyAndDeliversReply() throws Exception
	{
		Proxy proxy = new Proxy();
		// 40000 bytes of the repeating pattern i cast to byte, so a dropped, repeated or reordered
		// chunk would break the array comparison.
		proxy.body = new byte[40000];
		for (int i = 0; i < proxy.body.length; i++)
		{
			proxy.body[i] = (byte)i;
		}
		LinkedList<BasicNameValuePair> headers = new LinkedList<BasicNameValuePair>();
		headers.add(new BasicNameValuePair("X-One", "1"));
		headers.add(new BasicNameValuePair("X-Two", "2"));
		AndroidWebRequest request = new AndroidWebRequest(url("/upload"), "POST", headers);
		// Execute is given the ref returned by add, which keys this proxy in the shadow's map.
		assertEquals(AndroidWebRequest.RETCODE_SUCCESS, request.Execute(ShadowAndroidWebRequest.add(proxy)));
		assertArrayEquals(proxy.body, received);
		assertArrayEquals(new String[] { "1", "2" }, seen);
		assertArrayEquals(reply, proxy.response.toByteArray());
		assertEquals(200, request.GetResponseCode());
		assertTrue(request.GetResponseHeaders().contains(new BasicNameValuePair("Checksum", "abc")));
		assertEquals(reply.length, request.GetResponseSize());
		// totalSize as last reported to ReadFromServer must equal the full reply length.
		assertEquals(reply.length, proxy.totalSize);
	}

	@Test
	public void errorsFailuresAndCancels() throws Exception
	{
		Proxy missing = new Proxy();
		AndroidWebRequest request = new AndroidWebRequest(url("/missing"), "GET", null);
		// A 404 still counts as a successful exchange, and its status and body come through as the
		// response.
		assertEquals(AndroidWebRequest.RETCODE_SUCCESS, request.Execute(ShadowAndroidWebRequest.add(missing)));
		assertEquals(404, request.GetResponseCode());
		assertEquals("gone", missing.response.toString());

		int closedPort;
		// Opens and closes a socket on a free port, so a connection to that port is refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		Proxy refused = new Proxy();
		request = new AndroidWebRequest("http://127.0.0.1:" + closedPort + "/", "GET", null);
		assertEquals(AndroidWebRequest.RETCODE_FAILED_NETWORK, request.Execute(ShadowAndroidWebRequest.add(refused)));
		assertEquals(AndroidWebRequest.STATUS_FAILED, refused.status);

		Proxy cancelled = new Proxy();
		// With cancelled set, the shadow's callbacks answer -1 or STATUS_FAILED, and Execute must
		// report RETCODE_FAILED_CANCELLED.
		cancelled.cancelled = true;
		request = new AndroidWebRequest(url("/"), "GET", null);
		assertEquals(AndroidWebRequest.RETCODE_FAILED_CANCELLED, request.Execute(ShadowAndroidWebRequest.add(cancelled)));
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
