package webr.framework.textBuilder;

import jetbrains.mps.gtext.runtime.TBuffer;

/**
 * The builder context that generated templates write to. Each content block has its own
 * StringBuilderBuffer, and the indentation applies to the innermost block's buffer.
 */
public class TBuilderContext extends WebrBuilderContext {
	@Override
	protected TBuffer createBuffer() {
		return new StringBuilderBuffer();
	}

	private WebrBuffer getCurrentBuffer() {
		return (WebrBuffer) getContentsStack().peek().getBuf();
	}

	/**
	 * @return the whole document: the text of the root block, at the bottom of the stack.
	 */
	public CharSequence getCharSequence() {
		return ((WebrBuffer) getContentsStack().peekLast().getBuf()).getCharSequence();
	}

	public void increaseIndent() {
		getCurrentBuffer().increaseIndent();
	}

	public void decreaseIndent() {
		getCurrentBuffer().decreaseIndent();
	}

	public void appendIndent() {
		getCurrentBuffer().appendIndent();
	}

	public void appendNewLine() {
		getCurrentBuffer().appendNewLine();
	}
}
