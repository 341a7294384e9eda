package jetbrains.mps.webr.runtime.util;

public class ParameterUtil {
	/**
	 * Joins an id and its parameters with underscores: ("row", 3, "a") gives "row_3_a".
	 */
	public static String getParameterString(String id, Object... parameters) {
		StringBuilder result = new StringBuilder(id);
		for (Object parameter : parameters) {
			result.append('_').append(parameter);
		}
		return result.toString();
	}
}
