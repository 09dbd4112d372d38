/*
 * Checks how the REST clients report a failed call, using an in-process JDK HttpServer whose reply
 * each test sets through system properties. serve() stores the status code and body the handler
 * sends next. The handler writes the request's headers into another property so a test can check
 * what the client sent. The synchronous DocumentRestApiClient is expected to throw one of three
 * exceptions, and the asynchronous BusinessRestApiClient to hand its error to
 * ResponseHandler.onError on the main looper.
 */
package com.ralravo.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.core.net.RemoteMethodHttpErrorException;
import com.ralravo.android.services.business.rest.RestApiInvocationException;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.ralravo.android.services.business.rest.RestParserException;
import com.ralravo.android.services.domainmodel.ConsumerLocationInfo;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sybetix.android.document.rest.api.DocumentRestApiClient;
import com.sybetix.android.krbtechtools.AppInitializer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

/** How the REST clients report a failed call: error status, unreadable reply, HTTP error. */
@RunWith(RobolectricTestRunner.class)
public class RestClientErrorTest {
	/**
	 * Shared by every test in the class and started once; it is not stopped here.
	 */
	private static HttpServer server;

	/** Serves on a free port, so that a test run beside this one can't answer in its place. */
	private static synchronized void startServer() throws Exception {
		// Later setUp calls reuse the server that is already running.
		if (server != null) {
			return;
		}
		// Port 0 lets the system pick a free port, which setUp then reads back for the client
		// configuration.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler runs on the server's own thread, so it passes results through system
		// properties rather than through test fields.
		s.createContext("/", ex -> {
			Headers h = ex.getRequestHeaders();
			// Only the presence of a token is recorded, as true or false, not its value.
			System.setProperty("rest.test.headers", h.getFirst("secretKey") + "|" + h.getFirst("version") + "|"
					+ h.getFirst("location") + "|" + (h.getFirst("token") != null));
			// The reply comes from whatever serve() set last, so serve() has to run before each
			// request.
			byte[] b = System.getProperty("rest.test.reply").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(Integer.parseInt(System.getProperty("rest.test.code")), b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		s.start();
		server = s;
	}

	@Before
	public void setUp() throws Exception {
		startServer();
		// The static server settings are set first and initServerConfig runs after them, so that
		// the clients reach this server.
		BaseAppInitializer.SERVER_URL_PROTOCOL = "http";
		BaseAppInitializer.SERVER_URL_PORT = server.getAddress().getPort();
		BaseAppInitializer.SECRET_KEY = "BIZ-KEY";
		new AppInitializer().initServerConfig();
	}

	private static void serve(int httpCode, String body) {
		System.setProperty("rest.test.code", String.valueOf(httpCode));
		System.setProperty("rest.test.reply", body);
	}

	@Test
	public void errorStatusThrowsInvocationExceptionWithTheServersStatus() throws Exception {
		serve(200, "{\"status\":{\"responseCode\":\"1006\",\"responseTitle\":\"Sign In\",\"responseMessage\":\"Please sign in.\"}}");
		try {
			new DocumentRestApiClient().pendingDocuments(new ConsumerLocationInfo(42.37, -71.03));
			fail();
		} catch (RestApiInvocationException e) {
			assertEquals("1006", e.getInvocationStatus().getResponseCode());
			assertEquals("Sign In", e.getInvocationStatus().getResponseTitle());
			assertEquals("Please sign in.", e.getInvocationStatus().getResponseMessage());
		}
		// The recorded headers are the secret key, the version, the location as
		// "latitude,longitude" taken from the request's ConsumerLocationInfo, and true for a token
		// sent.
		assertEquals("BIZ-KEY|01.42.00.001|42.37,-71.03|true", System.getProperty("rest.test.headers"));
	}

	@Test(expected = RestParserException.class)
	public void unreadableReplyThrowsParserException() throws Exception {
		// A 200 reply that isn't JSON fails parsing instead of yielding a status.
		serve(200, "<html>maintenance</html>");
		new DocumentRestApiClient().pendingDocuments(new ConsumerLocationInfo());
	}

	@Test
	public void httpErrorWithoutStatusThrowsHttpErrorException() throws Exception {
		// A 502 with a plain-text body carries no status, yet the exception still has a title and
		// a message.
		serve(502, "bad gateway");
		try {
			new DocumentRestApiClient().pendingDocuments(new ConsumerLocationInfo());
			fail();
		} catch (RemoteMethodHttpErrorException e) {
			assertNotNull(e.getResponseTitle());
			assertNotNull(e.getResponseMessage());
		}
	}

	@Test
	public void asyncErrorsReachOnErrorWithAStatusOnTheMainThread() throws Exception {
		serve(200, "{\"status\":{\"responseCode\":\"1001\",\"responseTitle\":\"T\",\"responseMessage\":\"No content\"}}");
		assertEquals("No content", asyncError().getJSONObject("status").getString("responseMessage"));
		// A 500 with no JSON status still reaches onError, with a status whose responseCode is
		// "500".
		serve(500, "oops");
		JSONObject status = asyncError().getJSONObject("status");
		assertEquals("500", status.getString("responseCode"));
		assertNotNull(status.getString("responseTitle"));
	}

	private JSONObject asyncError() throws InterruptedException {
		// One-element arrays let the anonymous handler write results that the test method reads.
		final JSONObject[] got = new JSONObject[1];
		final boolean[] success = new boolean[1];
		new BusinessRestApiClient().getAboutUsOrHelp(new ConsumerLocationInfo(), new ResponseHandler() {
			@Override
			public void onSuccess(RestApiResult result, JsonObject root) {
				success[0] = true;
			}

			@Override
			public void onError(ResponseBody errorBody, JSONObject parsedBody) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				got[0] = parsedBody;
			}
		}, "HELP");
		// Polls for up to 500 rounds of 10 ms, about five seconds, idling the main looper each
		// round so that callbacks posted to it run.
		for (int i = 0; i < 500 && got[0] == null && !success[0]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(false, success[0]);
		assertNotNull(got[0]);
		return got[0];
	}
}
