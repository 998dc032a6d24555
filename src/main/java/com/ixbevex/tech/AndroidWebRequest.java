/*
 * Performs one HTTP request over HttpURLConnection and streams both directions through native
 * callbacks identified by nativeProxyRef. For methods other than GET, WriteToServer fills a shared
 * direct buffer that is written to the connection until native code returns 0 or -1. The response
 * status and headers are recorded in fields. Each body chunk is then passed to ReadFromServer,
 * which can stop the transfer. Execute returns one of the RETCODE values, and failures other than
 * timeouts also notify native code with STATUS_FAILED.
 */
package com.ixbevex.tech;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AndroidWebRequest
{
	/**
	 * The STATUS values go to ReadFromServer as its status argument. The RETCODE values are what
	 * Execute returns.
	 */
	public static int STATUS_FAILED    = 0;
	public static int STATUS_ONGOING   = 1;
	public static int STATUS_FINISHED  = 2;
	public static int RETCODE_SUCCESS  = 0;
	public static int RETCODE_FAILED_SETUP = 1;
	public static int RETCODE_FAILED_NETWORK = 2;
	public static int RETCODE_FAILED_CANCELLED = 3;

	/**
	 * The direct buffer and the read array are both this size (32768 bytes), so each read fits the
	 * buffer.
	 */
	private static int    chunkSize = 32 * 1024;
	private static String LOG_TAG  = "WebRequest";

	private String      mURL;
	private String      mMethod;

	private int         mConnectTimeoutMilliseconds;
	private int         mReadTimeoutMilliseconds;
	private boolean     mSendChunkedData;
	private LinkedList<BasicNameValuePair> mRequestHeaders;

	// Response stuff
	private LinkedList<BasicNameValuePair> mResponseHeaders;
	private int         mResponseCode;
	private int         mResponseSize;

	public AndroidWebRequest(String url, String method, LinkedList<BasicNameValuePair> requestHeaders)
	{
		mURL          = url;
		mMethod       = method;
		mRequestHeaders = requestHeaders;

		mConnectTimeoutMilliseconds = 5000;
		mReadTimeoutMilliseconds    = 5000;
		mSendChunkedData            = false;

		mResponseHeaders = new LinkedList<BasicNameValuePair>();
		mResponseCode    = 0;
		// Stays -1 until the response arrives. getContentLength also gives -1 when the length is
		// unknown.
		mResponseSize    = -1;
	}

	public String GetURL()
	{
		return mURL;
	}

	public String GetMethod()
	{
		return mMethod;
	}

	public void SetConnectTimeout(int milliseconds)
	{
		mConnectTimeoutMilliseconds = milliseconds;
	}

	public void SetReadTimeout(int milliseconds)
	{
		mReadTimeoutMilliseconds = milliseconds;
	}

	public void SetSendChunkedData(boolean value)
	{
		mSendChunkedData = value;
	}

	public int GetResponseCode()
	{
		return mResponseCode;
	}

	public LinkedList<BasicNameValuePair> GetResponseHeaders()
	{
		return mResponseHeaders;
	}

	public int GetResponseSize()
	{
		return mResponseSize;
	}

	public int Execute(long nativeProxyRef)
	{
		HttpURLConnection connection = null;
		try
		{
			// If this throws, connection is still null, so the catch below only sends the
			// STATUS_FAILED callback.
			connection = (HttpURLConnection)new URL(mURL).openConnection();
		}
		catch (SocketTimeoutException ex)
		{
			return RETCODE_FAILED_NETWORK;
		}
		catch (Exception ex)
		{
			if (connection != null)
			{
				try
				{
					mResponseCode = connection.getResponseCode();
				}
				catch (Exception ex2)
				{
				}
			}
			ReadFromServer(this, nativeProxyRef, STATUS_FAILED, 0, null, mResponseSize);
			return RETCODE_FAILED_NETWORK;
		}
		boolean cancelled = false;
		ByteBuffer buf;
		try
		{
			connection.setConnectTimeout(mConnectTimeoutMilliseconds);
			connection.setReadTimeout(mReadTimeoutMilliseconds);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setRequestMethod(mMethod);
			if (mRequestHeaders != null)
			{
				for (int i = 0; i < mRequestHeaders.size(); i++)
				{
					BasicNameValuePair header = mRequestHeaders.get(i);
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			buf = ByteBuffer.allocateDirect(chunkSize);
			if (mMethod.equals("GET"))
			{
				connection.setDoOutput(false);
			}
			else
			{
				connection.setDoOutput(true);
				if (mSendChunkedData)
				{
					// A chunk length of 0 asks HttpURLConnection for its default chunk size.
					connection.setChunkedStreamingMode(0);
				}
				OutputStream out = new BufferedOutputStream(connection.getOutputStream());
				WritableByteChannel outChannel = Channels.newChannel(out);
				int size;
				// Native code fills buf and returns a byte count. A positive count is written and
				// the loop repeats, 0 ends the body, and -1 marks cancellation. Example: returns
				// of 32768, 100, 0 send 32868 bytes.
				do
				{
					size = WriteToServer(this, nativeProxyRef, buf);
					if (size > 0)
					{
						buf.limit(size);
						outChannel.write(buf);
						buf.clear();
					}
					if (size == -1)
					{
						cancelled = true;
					}
				}
				while (size > 0);
				out.close();
			}
			// Cancellation while sending returns without a ReadFromServer callback.
			if (cancelled)
			{
				connection.disconnect();
				return RETCODE_FAILED_CANCELLED;
			}
		}
		catch (SocketTimeoutException ex)
		{
			return RETCODE_FAILED_NETWORK;
		}
		catch (Exception ex)
		{
			if (connection != null)
			{
				try
				{
					mResponseCode = connection.getResponseCode();
				}
				catch (Exception ex2)
				{
				}
			}
			ReadFromServer(this, nativeProxyRef, STATUS_FAILED, 0, null, mResponseSize);
			return (cancelled) ? RETCODE_FAILED_CANCELLED : RETCODE_FAILED_NETWORK;
		}

		InputStream in    = null;
		try
		{
			// For error statuses getInputStream throws, so the error body is read instead.
			try
			{
				in = new BufferedInputStream(connection.getInputStream());
			}
			catch (Exception ex)
			{
				in = new BufferedInputStream(connection.getErrorStream());
			}
			mResponseCode = connection.getResponseCode();

			// The null key holds the status line and is skipped. A header with several values
			// becomes several pairs.
			for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet())
			{
				List<String> list = entry.getValue();
				String key = entry.getKey();
				if (key != null && list != null)
				{
					for (String value : list)
					{
						mResponseHeaders.add(new BasicNameValuePair(key, value));
					}
				}
			}

			mResponseSize = connection.getContentLength();
			byte bytes[] = new byte[chunkSize];
			// put advances buf to size, and clear resets it before the next chunk. Any return
			// other than STATUS_ONGOING ends the loop after that chunk. End of stream (-1) ends it
			// normally.
			do
			{
				int size = in.read(bytes);
				if (size > 0)
				{
					buf.put(bytes, 0, size);
					int status = ReadFromServer(this, nativeProxyRef, STATUS_ONGOING, size, buf, mResponseSize);
					if (status != STATUS_ONGOING)
					{
						cancelled = true;
					}
					buf.clear();
				}
				if (size == -1 || cancelled)
				{
					break;
				}
			}
			while (true);
			in.close();
		}
		catch (SocketTimeoutException ex)
		{
			return RETCODE_FAILED_NETWORK;
		}
		catch (Exception ex)
		{
			if (connection != null)
			{
				try
				{
					mResponseCode = connection.getResponseCode();
				}
				catch (Exception ex2)
				{
				}
			}
			ReadFromServer(this, nativeProxyRef, STATUS_FAILED, 0, null, mResponseSize);
			return (cancelled) ? RETCODE_FAILED_CANCELLED : RETCODE_FAILED_NETWORK;
		}

		// Reached only after the whole body was read or native code stopped it, so a stop from
		// ReadFromServer still returns RETCODE_FAILED_CANCELLED.
		connection.disconnect();
		return (cancelled) ? RETCODE_FAILED_CANCELLED : RETCODE_SUCCESS;
	}

	private static native int ReadFromServer(AndroidWebRequest request, long nativeProxyRef, int status, int size, ByteBuffer buf, int totalSize);

	private static native int WriteToServer(AndroidWebRequest request, long nativeProxyRef, ByteBuffer buf);
}
