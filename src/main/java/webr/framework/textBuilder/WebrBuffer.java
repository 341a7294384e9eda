package webr.framework.textBuilder;

import java.io.StringWriter;
import java.io.Writer;

import jetbrains.mps.webr.runtime.util.ApplicationManager;

import org.apache.commons.lang.StringUtils;

public abstract class WebrBuffer {

    public static final boolean USE_CHAR_SEQUENCE;

    static {
        String useCharSequenceValue = System.getProperty("webr.framework.textBuilder.useCharSequence");
        // Read once at class load. The flag is on only up to Java 8, whose version strings start
        // with "1.", and unless the property is exactly "false".
        USE_CHAR_SEQUENCE = System.getProperty("java.version").startsWith("1.") && !"false".equals(useCharSequenceValue);
    }

    protected static String[] SPACES;

    static {
        int max = 128;
        SPACES = new String[max];
        for (int i = 0; i < max; i++) {
            // Entry i holds i indentation levels of two spaces each, so SPACES[3] is six spaces.
            // Only levels 0 to 127 exist.
            SPACES[i] = StringUtils.repeat("  ", i);
        }
    }

    protected static final String NL = "\n";
    /**
     * This is not bounds-checked. appendIndent indexes SPACES with it, so the level must stay
     * between 0 and 127 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    protected byte indent;
    protected String encoding;

    public WebrBuffer() {
        encoding = "UTF-8";
    }

    public WebrBuffer(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Copies this buffer's text to a writer.
     *
     * @param writer the writer to copy to.
     */
    public abstract void flushTo(Writer writer);

    /**
     * Appends a text to this buffer.
     *
     * @param text the text to append.
     */
    public abstract void append(String text);

    /**
     * Computes the buffer's size.
     *
     * @return the buffer's size.
     */
    public abstract int getSize();

    /**
     * Increases the indentation.
     */
    void increaseIndent() {
        indent++;
    }

    /**
     * Decreases the indentation.
     */
    void decreaseIndent() {
        indent--;
    }

    /**
     * Appends a line indentation. In case when the system is not in debug mode it has no effect.
     */
    public void appendIndent() {
        if (ApplicationManager.isDebugMode()) {
            append(SPACES[indent]);
        }
    }

    /**
     * Appends a new line text "\n".
     */
    public void appendNewLine() {
        append(NL);
    }

    public String getString() {
        // The writer is pre-sized to getSize() so it does not regrow while the buffer is flushed.
        StringWriter sw = new StringWriter(getSize());
        flushTo(sw);
        return sw.toString();
    }

    public CharSequence getCharSequence() {
        return getString();
    }
}
