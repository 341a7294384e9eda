package webr.framework.runtime.response;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * An answer to a request, written to the servlet response.
 */
public interface ResponseAction {
	void doAction(HttpServletResponse response) throws IOException;
}
