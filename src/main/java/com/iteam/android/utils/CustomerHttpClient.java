package com.iteam.android.utils;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One shared HTTP client for the whole app, so the server session (cookie) lives across calls
 * until {@link #close()}.
 */
public class CustomerHttpClient {

	private static final String CHARSET = "UTF-8";
	/**
	 * Milliseconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 5000;

	private static DefaultHttpClient client;

	private CustomerHttpClient() {
	}

	/**
	 * synchronized so that two first calls cannot build two clients.
	 */
	private static synchronized DefaultHttpClient getClient() {
		if (client == null) {
			// several screens post from their own threads at once: a pooled connection manager
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(SchemeRegistryFactory.createDefault()));
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		}
		return client;
	}

	/**
	 * POSTs the params form-encoded (UTF-8) and returns the reply body.
	 */
	public static String post(String url, NameValuePair... params) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), CHARSET));
		HttpResponse response = getClient().execute(post);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			// abort drops the connection, so the unread body does not keep it out of the pool.
			post.abort();
			throw new IOException("HTTP " + status);
		}
		// Reading the whole body also frees the connection for the next request.
		return EntityUtils.toString(response.getEntity(), CHARSET);
	}

	/**
	 * Shuts the client down; its cookies go with it, so the next post starts a new session.
	 */
	public static synchronized void close() {
		if (client != null) {
			// Closes every connection of the pool, and the next getClient builds a new client.
			client.getConnectionManager().shutdown();
			client = null;
		}
	}
}
