package com.solvano.hunter.model;

import com.solvano.hunter.data.BaseData;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * List of BaseData plus one HTTP GET of url whose body goes to DoThing. getModel returns the live
 * list, so adapters built on it see every change.
 */
public class BaseModel {
	public String tag = "BaseModel";
	public String url;
	public HttpClient client;
	public boolean isSucces = false;
	public boolean isRun = false;
	private List<BaseData> basedata = new ArrayList<BaseData>();

	public int Count() {
		return basedata.size();
	}

	/**
	 * Returns null when the index is out of range.
	 */
	public BaseData GetData(int index) {
		return index >= 0 && index < basedata.size() ? basedata.get(index) : null;
	}

	public void AddData(BaseData bdata) {
		basedata.add(bdata);
	}

	public void AddData(BaseData bdata, int index) {
		basedata.add(index, bdata);
	}

	public void ClearData() {
		basedata.clear();
	}

	public List<BaseData> getModel() {
		return basedata;
	}

	public List<BaseData> getModelList() {
		return basedata;
	}

	/**
	 * Synchronous; run it off the main thread. A status other than 200 or any error leaves
	 * isSucces false, otherwise DoThing sets it.
	 */
	public void getRequest() {
		isRun = true;
		try {
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("Accept", "text/html, */*");
			httpget.addHeader("Accept-Encoding", "identity");
			httpget.addHeader("User-Agent", "Mozilla/3.0 (compatible; Indy Library)");
			HttpResponse response = client.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				try {
					DoThing(is);
				} finally {
					is.close();
				}
			} else {
				// The unread answer would keep its pooled connection leased; abort releases it.
				httpget.abort();
				isSucces = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSucces = false;
		} finally {
			isRun = false;
		}
	}

	public boolean DoThing(InputStream is) {
		return false;
	}

	/** The body's lines joined without their line ends, as the models read their JSON. */
	protected static String readText(InputStream is) throws IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
		String line = bufferedReader.readLine();
		while (line != null) {
			builder.append(line);
			line = bufferedReader.readLine();
		}
		return builder.toString();
	}
}
