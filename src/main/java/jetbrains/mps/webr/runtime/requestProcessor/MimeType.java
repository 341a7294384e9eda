/*
 * Content types, each with the header string returned by getPresentation.
 */
package jetbrains.mps.webr.runtime.requestProcessor;

public enum MimeType {
	TEXT_XML("text/xml");

	private final String myPresentation;

	MimeType(String presentation) {
		myPresentation = presentation;
	}

	public String getPresentation() {
		return myPresentation;
	}
}
