/*
 * Holds one content block's text in a StringBuilder. The builder context appends to it, and
 * getText or flushTo copy the whole text out.
 */
package webr.framework.textBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import jetbrains.mps.gtext.runtime.TBuffer;

/**
 * The buffer of one content block of a TBuilderContext, backed by a StringBuilder.
 */
class StringBuilderBuffer extends WebrBuffer implements TBuffer {
	private final StringBuilder myText = new StringBuilder();

	@Override
	public void flushTo(Writer writer) {
		try {
			writer.append(myText);
		} catch (IOException e) {
			// Wrapped because flushTo declares no checked exception; the original IOException
			// stays as the cause.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void append(String text) {
		myText.append(text);
	}

	@Override
	public int getSize() {
		return myText.length();
	}

	@Override
	public String getText() {
		return myText.toString();
	}
}
