/*
 * Checks ImageLoader against a local JDK HttpServer that serves the launcher PNG at /icon and
 * records the "token" header of each request. Three ImageViews ask for the same URL: version 1
 * twice, then version 2. Each view is awaited before the next request, so exactly two fetches show
 * that a repeat of the same version is served without the network and a new version fetches again.
 */
package com.ralravo.android.application.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/**
	 * Polls up to 300 times with a 10 ms sleep and a main-looper idle in between, so work posted
	 * back to the main thread can set the drawable; gives up after about 3 s and fails on the null
	 * check.
	 */
	private static void awaitImage(ImageView view) throws InterruptedException {
		for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(view.getDrawable());
	}

	@Test
	public void imageIsFetchedWithTheTokenAndFetchedAgainOnlyForANewVersion() throws Exception {
		// The path is relative to the working directory, so the test must run from the module root
		// where src/main/res exists.
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		final List<String> tokens = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port on loopback, which the URL reads back from the
		// server address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icon", exchange -> {
			// One entry is added for each request the server handles, so the list size is the
			// fetch count.
			tokens.add(exchange.getRequestHeaders().getFirst("token"));
			// The length is sent in advance, so the body must be exactly the PNG bytes.
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			String url = "http://localhost:" + server.getAddress().getPort() + "/icon";
			ImageLoader loader = new ImageLoader(context);

			ImageView first = new ImageView(context);
			loader.displayImage(first, url, 1, "session-1");
			awaitImage(first);
			ImageView cached = new ImageView(context);
			// Same URL and version 1 again: no new request is expected.
			loader.displayImage(cached, url, 1, "session-1");
			awaitImage(cached);
			ImageView newer = new ImageView(context);
			// Version 2 for the same URL must trigger a second request with the same token.
			loader.displayImage(newer, url, 2, "session-1");
			awaitImage(newer);

			// [session-1, session-1] means two fetches, each carrying the token it was given.
			assertEquals(Arrays.asList("session-1", "session-1"), tokens);
		} finally {
			server.stop(0);
		}
	}
}
