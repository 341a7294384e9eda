package jetbrains.mps.webr.runtime.debug;

import jetbrains.mps.webr.runtime.util.ApplicationManager;

public class DebugFileUtil {
	// One debug switch serves the whole application.
	public static boolean isDebug() {
		return ApplicationManager.isDebugMode();
	}
}
