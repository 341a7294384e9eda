package jetbrains.mps.webr.runtime.util;

public class ApplicationManager {
	/**
	 * The debug switch: the system property webr.debug set to "true". It is read at each call, so
	 * it can be turned on and off while the application runs.
	 */
	public static boolean isDebugMode() {
		return Boolean.getBoolean("webr.debug");
	}
}
