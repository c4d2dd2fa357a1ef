package com.solvano.hunter.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/** One shared HttpClient whose pooled connection manager serves several download threads. */
public class CustomerHttpClient {
	private static DefaultHttpClient client;

	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
			cm.setMaxTotal(20);
			cm.setDefaultMaxPerRoute(10);
			client = new DefaultHttpClient(cm);
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		}
		return client;
	}
}
