package com.ixbevex.tech;

import com.ixbevex.tech.app.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Starts the app as a new process would, and serves loopback HTTP for the tests.
 */
final class TestApp
{
	/**
	 * Clears what AndroidUtils keeps for the process, then has Robolectric launch MainActivity.
	 */
	static MainActivity start() throws Exception
	{
		for (String name : new String[] { "preferences", "keyStore" })
		{
			Field field = AndroidUtils.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		AndroidUtils.closeHttpClients();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static <T extends HttpServer> T serve(T server, HttpHandler handler)
	{
		server.createContext("/", handler);
		server.start();
		return server;
	}

	static void reply(HttpExchange exchange, int code, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
