package org.soltelin.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在客户端自动提交Google Form。
 */
public abstract class GoogleFormSubmitHelper{
	/**
	 * Override to change Http Client.
	 */
	public HttpClient getHttpClient(){
		return new DefaultHttpClient();
	}
	/**
	 * return URL of forms to submit.
	 */
	abstract public String getSubmitUrl();
	
	/**
	 * submit all fields and wait for result.
	 * @param values values of each fields. Null values will be treated as empty string.
	 * @return success.
	 */
	public boolean submit(String... values) {
		try {
			HttpClient httpClient = getHttpClient();
			HttpPost post = new HttpPost(getSubmitUrl());

			// Values map by index to fields entry.0.single, entry.1.single and so on.
			List<NameValuePair> fp = new ArrayList<NameValuePair>(values.length);
			for(int i = 0; i < values.length; i++){
				String key = "entry."+i+".single";
				String val = values[i];
				if(val == null) val = "";
				fp.add(new BasicNameValuePair(key, val));
			}
			fp.add(new BasicNameValuePair("pageNumber", "0"));
			fp.add(new BasicNameValuePair("backupCache", ""));
			fp.add(new BasicNameValuePair("submit", "Submit"));

			UrlEncodedFormEntity ue = new UrlEncodedFormEntity(fp);
			post.setEntity(ue);

			// Blocks on network I/O.
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			// The body is consumed to release the connection, whatever the status.
			entity.consumeContent();
			// Only 2xx counts as success.
			if(response.getStatusLine().getStatusCode()/100 != 2) return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
