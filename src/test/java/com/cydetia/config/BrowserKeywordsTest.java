/*
 * Drives Chrome through the static ActionKeywords against a page served by an in-process HTTP
 * server, then checks a URL helper. The keywords share one driver, so the test sets their static
 * flags first and closes the browser and stops the server in finally.
 */
package com.cydetia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.openqa.selenium.Keys;

public class BrowserKeywordsTest {

	@Test
	public void keywordsDriveChrome() throws Exception {
		byte[] page = Files.readAllBytes(Paths.get(getClass().getResource("/page.html").toURI()));
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The body length is known, so it is sent as a fixed Content-Length, and closing the
			// stream ends the exchange.
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		// ActionKeywords keeps these as static fields, so they are set here rather than left over
		// from an earlier test.
		ActionKeywords.cookieSet = false;
		ActionKeywords.lookupTrigger = Keys.TAB;
		try {
			ActionKeywords.openBrowser(null, "Chrome");
			ActionKeywords.navigate("zeen,1", "http://localhost:" + server.getAddress().getPort() + "/page.html");
			assertEquals("1", ActionKeywords.getDriver().manage().getCookieNamed("zeen").getValue());
			ActionKeywords.input("name", "Ann");
			ActionKeywords.verifyText("out", "Hi Ann");
			ActionKeywords.verifyInputText("name", "Ann");
			ActionKeywords.click("btn", "");
			ActionKeywords.verifyText("out", "clicked");
			ActionKeywords.clickLinkText("more,1", "");
			ActionKeywords.verifyText("out", "second");
			try {
				ActionKeywords.verifyText("out", "first");
				fail("no AssertionError on a mismatch");
			} catch (AssertionError expected) {
			}
			ActionKeywords.closeBrowser(null, null);
			// so that the next navigate opens a new browser
			assertNull(ActionKeywords.getDriver());
		} finally {
			// The browser is still open here only if an assertion failed before closeBrowser ran.
			if (ActionKeywords.getDriver() != null)
				ActionKeywords.closeBrowser(null, null);
			server.stop(0);
		}
	}

	@Test
	public void cookiePageOfUrlWithoutPortUsesDefaultPort() throws Exception {
		// The expected page keeps the scheme and host and has no explicit port.
		assertEquals("http://example.com/ldlkld", ActionKeywords.getRandomPage("http://example.com/shop"));
	}
}
