// Stand-in for part of the outside text-generation runtime: the buffer of one content block.
package jetbrains.mps.gtext.runtime;

public interface TBuffer {
	void append(String text);

	String getText();
}
