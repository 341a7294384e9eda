/*
 * Runs an embedded Jetty server with one servlet mapped to "/". For each GET it stores the
 * request's window id for the serving thread, then sends a script that sets the inner HTML of that
 * window's greeting element. The name parameter is escaped as a JavaScript string literal before
 * it goes into the script.
 */
package webr.framework.example;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import webr.framework.controller.BaseApplication;
import webr.framework.function.HtmlStringUtil;
import webr.framework.runtime.response.JsCommandResponse;
import webr.framework.textBuilder.TBuilderContext;

/**
 * The example: serves a greeting script for ?windowId=...&name=... on the port of its first
 * argument, 8080 when none is given.
 */
public class ScriptServer extends HttpServlet {
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Set before doAction so the script sees this request's window id; a thread may be reused,
		// so every request overwrites the previous value.
		BaseApplication.setCurrentWindowId(request.getParameter("windowId"));
		// Null when the parameter is missing.
		final String name = request.getParameter("name");
		new JsCommandResponse() {
			@Override
			protected void generateScript(TBuilderContext builderContext) {
				// checkId joins the id and window id with underscores, so window w1 gives
				// "greeting_w1".
				builderContext.append("document.getElementById('" + builderContext.checkId("greeting", builderContext.getWindowId()) + "').innerHTML = 'Hello, ");
				// The name goes into its own saved block so that restoreBuffer escapes only it:
				// O'Hara becomes O\'Hara, and the quote cannot close the literal.
				builderContext.saveBuffer();
				builderContext.append(name);
				builderContext.restoreBuffer(HtmlStringUtil.EscapeKind.ESCAPE_STRING_LITERAL);
				builderContext.append("';\n");
			}
		}.doAction(response);
	}

	public static void main(String[] args) throws Exception {
		// A first argument that is not a number throws NumberFormatException before the server
		// starts.
		Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new ScriptServer()), "/");
		server.setHandler(handler);
		server.start();
		// Blocks main until the server stops.
		server.join();
	}
}
