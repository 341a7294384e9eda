package webr.framework.controller;

public abstract class BaseApplication {
	// Each request is served on its own thread, so the window id is kept per thread.
	private static final ThreadLocal<String> ourCurrentWindowId = new ThreadLocal<String>();

	/**
	 * @return the window id of the request served on this thread.
	 */
	public static String getCurrentWindowId() {
		return ourCurrentWindowId.get();
	}

	public static void setCurrentWindowId(String windowId) {
		ourCurrentWindowId.set(windowId);
	}
}
