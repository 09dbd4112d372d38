/*
 * Eager singleton holding mutable server settings. getBaseUrl recomposes them on every call, so
 * URL builders and requests use the latest values. getRetrofit builds a new Retrofit whenever the
 * base URL differs from the one it was built with, and reuses one OkHttpClient across rebuilds.
 * The content URL builders append fixed paths and ids to the base URL.
 */
package com.ralravo.android.services.business.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Server settings (base URL, version, secret key), content URL builders and the shared Retrofit. */
public class InitializationApi {
	private static final InitializationApi INSTANCE = new InitializationApi();

	private String serverUrlApp = "";
	private String serverUrlDomain = "";
	private int serverUrlPort = -1;
	private String serverUrlProtocol = "https";
	private String version = "";
	private String secretKey = "";
	private Retrofit retrofit;
	private OkHttpClient httpClient;

	public static InitializationApi getInstance() {
		return INSTANCE;
	}

	public void setServerUrlApp(String serverUrlApp) {
		this.serverUrlApp = serverUrlApp;
	}

	public void setServerUrlDomain(String serverUrlDomain) {
		this.serverUrlDomain = serverUrlDomain;
	}

	public void setServerUrlPort(int serverUrlPort) {
		this.serverUrlPort = serverUrlPort;
	}

	public void setServerUrlProtocol(String serverUrlProtocol) {
		this.serverUrlProtocol = serverUrlProtocol;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	/** protocol://domain[:port]/app, port -1 meaning the protocol's default. */
	public String getBaseUrl() {
		String app = serverUrlApp == null ? "" : serverUrlApp;
		if (app.length() > 0 && !app.startsWith("/")) {
			app = "/" + app;
		}
		if (app.endsWith("/")) {
			app = app.substring(0, app.length() - 1);
		}
		return serverUrlProtocol + "://" + serverUrlDomain + (serverUrlPort == -1 ? "" : ":" + serverUrlPort) + app;
	}

	/** Retrofit on the current base URL; callbacks are posted to the main thread. */
	public synchronized Retrofit getRetrofit() {
		// Retrofit requires a base URL ending in "/", so one is added for the build and the
		// comparison.
		String base = getBaseUrl() + "/";
		// A settings change made after the last build shows up as a different base, which causes a
		// rebuild.
		if (retrofit == null || !retrofit.baseUrl().toString().equals(base)) {
			if (httpClient == null) {
				// 30 s to connect and 60 s to read. The client is created once and kept across
				// Retrofit rebuilds, so its connection pool is shared.
				httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
						.readTimeout(60, TimeUnit.SECONDS).build();
			}
			retrofit = new Retrofit.Builder().baseUrl(base).client(httpClient)
					.callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build();
		}
		return retrofit;
	}

	public String getContentImageUrlFromToken(long id) {
		return getBaseUrl() + "/content/image/" + id;
	}

	public String getMediaImageUrlFromToken(long id) {
		return getBaseUrl() + "/media/image/" + id;
	}

	public String getBusinessContentImageURLFromToken(long id) {
		return getBaseUrl() + "/business/content/image/" + id;
	}

	public String getWebUrlFromToken(String endpoint) {
		return resolve("/web/", endpoint);
	}

	public String getHtmlContentUrl(String htmlContentUrl) {
		return resolve("/atom/html/", htmlContentUrl);
	}

	private String resolve(String prefix, String ref) {
		if (ref == null) {
			ref = "";
		}
		// Absolute http(s) URLs are returned unchanged.
		if (ref.startsWith("http://") || ref.startsWith("https://")) {
			return ref;
		}
		// Leading slashes are stripped, so "/a/b" and "a/b" both give base + "/web/a/b"; null
		// gives base + prefix.
		while (ref.startsWith("/")) {
			ref = ref.substring(1);
		}
		return getBaseUrl() + prefix + ref;
	}
}
