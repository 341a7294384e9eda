/*
 * Tests a script response in two ways: served through an in-memory Jetty connector, and appended
 * into a separate builder context. In the server test, the assertions check the status, XML
 * content type, no-cache headers and body. A counter records each generateScript call, so both
 * tests confirm that prebuildContent generates the script once and that later output reuses that
 * text.
 */
package webr.framework.runtime.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;

public class JsCommandResponseTest {
	private final TemplateComponent myComponent = new TemplateComponent("page", null);
	/**
	 * JUnit creates a new instance for each test, so the count starts at zero every time.
	 */
	private int myGenerations = 0;

	private JsCommandResponse newResponse() {
		JsCommandResponse response = new JsCommandResponse() {
			@Override
			protected void generateScript(TBuilderContext builderContext) {
				myGenerations++;
				// Requires the response to make its own template component current before
				// generating.
				assertSame(myComponent, builderContext.getCurrentTemplateComponent());
				builderContext.append("show('" + builderContext.getWindowId() + "');");
			}
		};
		response.setTemplateComponent(myComponent);
		return response;
	}

	@Test
	public void doActionServesTheScriptOnceWithNoCacheHeaders() throws Exception {
		final JsCommandResponse script = newResponse();
		Server server = new Server();
		// LocalConnector takes raw request text and returns the raw response without opening a
		// socket.
		LocalConnector connector = new LocalConnector(server);
		server.addConnector(connector);
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				// Set inside the servlet because the window id is kept per thread, and the request
				// runs on a server thread, not the test thread.
				BaseApplication.setCurrentWindowId("w1");
				// Prebuilt before doAction; the final count of one shows that doAction writes this
				// text and does not generate again.
				script.prebuildContent();
				script.doAction(response);
			}
		}), "/");
		server.setHandler(handler);
		server.start();
		String answer;
		try {
			// The returned string holds the whole response: status line, headers and body.
			answer = connector.getResponse("GET / HTTP/1.0\r\n\r\n");
		} finally {
			server.stop();
		}
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 "));
		// The charset's name is case-insensitive, and Jetty writes it in lower case.
		assertTrue(answer, answer.toLowerCase().contains("\r\ncontent-type: text/xml;charset=utf-8\r\n"));
		assertTrue(answer, answer.contains("\r\nCache-Control: no-cache, no-store, must-revalidate\r\n"));
		assertTrue(answer, answer.contains("\r\nPragma: no-cache\r\n"));
		// An Expires date of 0 is formatted as the epoch.
		assertTrue(answer, answer.contains("\r\nExpires: Thu, 01 Jan 1970 00:00:00 GMT\r\n"));
		assertTrue(answer, answer.endsWith("\r\n\r\nshow('w1');"));
		assertEquals(1, myGenerations);
	}

	@Test
	public void doGenerateScriptAppendsTheCachedContent() {
		JsCommandResponse script = newResponse();
		script.prebuildContent();
		TBuilderContext other = new TBuilderContext();
		other.append("before;");
		script.doGenerateScript(other);
		// No window id was set on this thread, so the script shows 'null', appended after the
		// existing text.
		assertEquals("before;show('null');", other.getText());
		assertEquals(1, myGenerations);
	}
}
