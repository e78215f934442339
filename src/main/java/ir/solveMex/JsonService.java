/*
 * Makes one HTTP call and returns the response body as text. POST sends the parameters as a UTF-8
 * form body. Any other method value appends them URL-encoded to the query string. Headers go onto
 * either request, and an IOException is logged and turned into null.
 */
package ir.solveMex;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.util.Log;

public class JsonService {
	/**
	 * Only POST is checked for, so this value and any other int take the query-string path.
	 */
	public final static int GET = 1;
	public final static int POST = 2;

	/**
	 * Calls the url by GET or POST, with the given form parameters and request headers (either may be
	 * null), and returns the response body, or null when the call fails.
	 */
	public String makeServiceCall(String url, int method, List<NameValuePair> params,
			List<NameValuePair> headers) {
		// Each call builds its own client, so calls share no connection or cookie state.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpRequestBase request;
		try {
			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null)
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = httpPost;
			} else {
				if (params != null)
					url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "utf-8");
				request = new HttpGet(url);
			}
			if (headers != null)
				for (NameValuePair header : headers)
					request.addHeader(header.getName(), header.getValue());
			HttpEntity entity = httpClient.execute(request).getEntity();
			// A response with no entity also yields null, so callers cannot tell it apart from a
			// failed call.
			return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			Log.e("JsonService", e.toString());
			return null;
		}
	}
}
