package jetbrains.mps.webr.runtime.cache;

import javax.servlet.http.HttpServletResponse;

public class CacheControlUtil {
	/**
	 * Keeps browsers and proxies from caching the response: an Expires date in the past covers
	 * HTTP/1.0 caches that ignore Cache-Control.
	 */
	public static void setNonCacheableHeaders(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
	}
}
