// Stand-in for part of the outside text-generation runtime: a named content block and its buffer.
package jetbrains.mps.gtext.runtime;

public class TContent {
	private final String myName;
	private final TBuffer myBuf;

	public TContent(String name, TBuffer buf) {
		myName = name;
		myBuf = buf;
	}

	public String getName() {
		return myName;
	}

	public TBuffer getBuf() {
		return myBuf;
	}
}
