/*
 * Implements Apache's X509HostnameVerifier by delegating each of its four verify overloads to a
 * wrapped verifier. The boolean overload returns that verifier's answer, and the void overloads
 * let its SSLException or IOException propagate unchanged.
 */
package unnamed;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Passes every check on to the verifier it wraps.
 */
public class WrappingHostnameVerifier implements X509HostnameVerifier
{
	/**
	 * Set once in the constructor, and every verify call goes straight to it.
	 */
	private final X509HostnameVerifier verifier;

	public WrappingHostnameVerifier(X509HostnameVerifier verifier)
	{
		this.verifier = verifier;
	}

	public boolean verify(String host, SSLSession session)
	{
		return verifier.verify(host, session);
	}

	public void verify(String host, SSLSocket ssl) throws IOException
	{
		verifier.verify(host, ssl);
	}

	public void verify(String host, X509Certificate cert) throws SSLException
	{
		verifier.verify(host, cert);
	}

	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException
	{
		verifier.verify(host, cns, subjectAlts);
	}
}
