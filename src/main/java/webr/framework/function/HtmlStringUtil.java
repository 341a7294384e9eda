package webr.framework.function;

import org.apache.commons.lang.StringEscapeUtils;

public class HtmlStringUtil {
	/**
	 * How a saved block of text is escaped when it is put back; NONE leaves it as it is.
	 */
	public enum EscapeKind {
		NONE, ESCAPE_HTML, ESCAPE_STRING_LITERAL, SINGLE_LINE, DOUBLE_TO_SINGLE_QUOTES, SINGLE_LINE_AND_DOUBLE_TO_SINGLE_QUOTES
	}

	public static String html(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}

	/**
	 * Escapes a text for a JavaScript string literal.
	 */
	public static String stringLiteral(String text) {
		return StringEscapeUtils.escapeJavaScript(text);
	}

	public static String singleLine(String text) {
		return text.replaceAll("\r\n|\r|\n", " ");
	}

	public static String doubleToSingleQuotes(String text) {
		return text.replace('"', '\'');
	}

	public static String singleLineAnddoubleToSingleQuotes(String text) {
		return doubleToSingleQuotes(singleLine(text));
	}
}
