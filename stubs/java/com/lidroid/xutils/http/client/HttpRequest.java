// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the request methods the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST here; xUtils also offers PUT, DELETE and other methods.
	 */
	public enum HttpMethod { GET, POST }
}
