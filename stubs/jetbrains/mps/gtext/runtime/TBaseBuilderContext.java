// Stand-in for the outside text-generation runtime's builder context: text goes into a stack of
// content blocks, whose bottom is the root block that holds the whole document.
package jetbrains.mps.gtext.runtime;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public abstract class TBaseBuilderContext {
	private final Map<String, TContent> myContents = new HashMap<>();
	private final Deque<TContent> myContentsStack = new ArrayDeque<>();

	protected TBaseBuilderContext() {
		myContentsStack.push(new TContent(null, createBuffer()));
	}

	/**
	 * Creates the buffer of a new content block.
	 */
	protected abstract TBuffer createBuffer();

	public void startContentBlock(String name) {
		TContent content = new TContent(name, createBuffer());
		myContents.put(name, content);
		myContentsStack.push(content);
	}

	public void endContentBlock() {
		myContentsStack.pop();
	}

	public void append(CharSequence text) {
		myContentsStack.peek().getBuf().append(text.toString());
	}

	public String getText() {
		return myContentsStack.peekLast().getBuf().getText();
	}

	public Map<String, TContent> getContents() {
		return myContents;
	}

	public Deque<TContent> getContentsStack() {
		return myContentsStack;
	}
}
