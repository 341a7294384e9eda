/*
 * Holds per-render state for template text generation on top of TBaseBuilderContext: the current
 * template component, a stack of maps of old child components, template and layout names,
 * stylesheet path, window id, ids already issued and the writer taken in start. It also lets a
 * caller capture generated text in a temporary content block and re-append it escaped.
 * writeCharSequence sends a CharSequence to a writer, reading StringBuilder's internal array
 * directly when reflection found it at class load.
 */
package webr.framework.textBuilder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletResponse;

import jetbrains.exodus.core.dataStructures.decorators.HashMapDecorator;
import jetbrains.exodus.core.dataStructures.decorators.HashSetDecorator;
import jetbrains.mps.gtext.runtime.TBaseBuilderContext;
import jetbrains.mps.gtext.runtime.TContent;
import jetbrains.mps.webr.runtime.debug.DebugFileUtil;
import jetbrains.mps.webr.runtime.templateComponent.LayoutComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;
import jetbrains.mps.webr.runtime.util.ParameterUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

import webr.framework.function.HtmlStringUtil;

public abstract class WebrBuilderContext extends TBaseBuilderContext {

	protected static final Log log = LogFactory.getLog(WebrBuilderContext.class);

	protected String myCurrentTemplateName;
	protected String myCurrentLayoutName;
	protected String myTemplateStylesheetPath;
	protected TemplateComponent myCurrentTemplateComponent;
	protected String myWindowId;
	protected LinkedList<Map<String, TemplateComponent>> myOldChildrenTemplateComponentsStack;
	protected boolean mySkipScriptIncludes = false;
	protected Map<String, String> myIds = new HashMapDecorator<>();

	protected PrintWriter out;

	protected Set<String> dynamicallyIncludedTemplates = new HashSetDecorator<>();
	
	public void start(ServletResponse response) {
		try {
			out = response.getWriter();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * PrintWriter does not throw on write failures, so checkError is used to flush and report
	 * whether any write failed. It requires start to have set out first.
	 */
	protected void flushInternal() throws IOException {
		if (out.checkError()) throw new IOException("Error during flush.");
	}

	public void end() {
		// Does nothing here at this moment.
	}

	public TemplateComponent getCurrentTemplateComponent() {
		return myCurrentTemplateComponent;
	}

	public void pushCurrentTemplateComponent(TemplateComponent currentTemplateComponent) {
		myCurrentTemplateComponent = currentTemplateComponent;
	}

	/**
	 * Moves to the parent component rather than to whatever was current before the matching push;
	 * with a null current component it returns null and changes nothing.
	 */
	public TemplateComponent popCurrentTemplateComponent() {
		TemplateComponent oldTemplateComponent = myCurrentTemplateComponent;
		if (myCurrentTemplateComponent != null) {
			myCurrentTemplateComponent = myCurrentTemplateComponent.getParentTemplateComponent();
		}
		return oldTemplateComponent;
	}

	public String getCurrentTemplateName() {
		return myCurrentTemplateName;
	}

	public void setCurrentTemplateName(String currentTemplateName) {
		myCurrentTemplateName = currentTemplateName;
	}

	public String getCurrentLayoutName() {
		return myCurrentLayoutName;
	}

	public void setCurrentLayoutName(String currentLayoutName) {
		myCurrentLayoutName = currentLayoutName;
	}

	public void pushOldChildrenTemplateComponents(Map<String, TemplateComponent> oldChildrenTemplateComponents) {
		if (myOldChildrenTemplateComponentsStack == null) {
			myOldChildrenTemplateComponentsStack = new LinkedList<Map<String, TemplateComponent>>();
		}
		myOldChildrenTemplateComponentsStack.addLast(oldChildrenTemplateComponents);
	}

	/**
	 * Returns null only if nothing was ever pushed; once the list exists, popping it when empty
	 * makes LinkedList.removeLast throw NoSuchElementException.
	 */
	public Map<String, TemplateComponent> popOldChildrenTemplateComponents() {
		Map<String, TemplateComponent> last = null;
		if (myOldChildrenTemplateComponentsStack != null) {
			last = myOldChildrenTemplateComponentsStack.removeLast();
		}
		return last;
	}

	/**
	 * Looks only at the most recently pushed map and removes a found entry, so each old child
	 * component is handed out at most once per key.
	 */
	public TemplateComponent getOldChildTemplateComponent(String templateComponentKey) {
		TemplateComponent templateComponent = null;
		if (myOldChildrenTemplateComponentsStack != null && myOldChildrenTemplateComponentsStack.size() > 0) {
			Map<String, TemplateComponent> map = myOldChildrenTemplateComponentsStack.getLast();
			templateComponent = map.get(templateComponentKey);
			if (templateComponent != null) {
				map.remove(templateComponentKey);
			}
		}
		return templateComponent;
	}

	/**
	 * When the root is a LayoutComponent, the component nested in it is returned instead of the
	 * layout itself; the result is null when there is no current component.
	 */
	public TemplateComponent getNonLayoutRootTemplateComponent() {
		TemplateComponent nestedTemplateComponent = null;
		if (myCurrentTemplateComponent != null) {
			TemplateComponent rootTemplateComponent = myCurrentTemplateComponent.getRootTemplateComponent();
			if (rootTemplateComponent instanceof LayoutComponent) {
				nestedTemplateComponent = rootTemplateComponent.getNestedTemplateComponent();
			} else {
				nestedTemplateComponent = rootTemplateComponent;
			}
		}
		return nestedTemplateComponent;
	}

	public void setTemplateStylesheetPath(String templateStylesheetPath) {
		myTemplateStylesheetPath = templateStylesheetPath;
	}

	public boolean hasTemplateStylesheet() {
		return myTemplateStylesheetPath != null;
	}

	public String getTemplateStylesheetPath() {
		return myTemplateStylesheetPath;
	}

	public boolean isSkipScriptIncludes() {
		return mySkipScriptIncludes;
	}

	public void setSkipScriptIncludes(boolean skipScriptIncludes) {
		mySkipScriptIncludes = skipScriptIncludes;
	}

	public String getWindowId() {
		return myWindowId;
	}

	public void setWindowId(String windowId) {
		myWindowId = windowId;
	}

	private static String TMP_PLACEHOLDER = "__TMP_PLACEHOLDER__";
	private int myTmpPlaceholderCount = 0;

	/**
	 * Each call opens a block with a fresh name, so the first two calls use "__TMP_PLACEHOLDER__0"
	 * and "__TMP_PLACEHOLDER__1" and nested saves do not collide; each call is paired with
	 * restoreBuffer.
	 */
	public void saveBuffer() {
		startContentBlock(TMP_PLACEHOLDER + (myTmpPlaceholderCount++));
	}

	private static final Field stringBuilderValue;

	static {
		Field f = null;
		// Looked up only when USE_CHAR_SEQUENCE is on; if the field is absent, stringBuilderValue
		// stays null and writeCharSequence falls back to copying.
		if (WebrBuffer.USE_CHAR_SEQUENCE) {
			try {
				// direct access to the StringBuilder's internal character array
				f = StringBuilder.class.getSuperclass().getDeclaredField("value");
				f.setAccessible(true);
			} catch (NoSuchFieldException e) {
				f = null;
			}
		}
		stringBuilderValue = f;
	}

	public void restoreBuffer(HtmlStringUtil.EscapeKind escapeKind) {
		// The top block is the one opened by the matching saveBuffer; its text is read before
		// endContentBlock, and the escaped copy is appended after the temporary entry is removed
		// from the named contents.
		TContent content = getContentsStack().peek();
		final String text = content.getBuf().getText();
		final String escapedText;

		switch (escapeKind) {
			case ESCAPE_HTML:
				escapedText = HtmlStringUtil.html(text);
				break;
			case ESCAPE_STRING_LITERAL:
				escapedText = HtmlStringUtil.stringLiteral(text);
				break;
			case SINGLE_LINE:
				escapedText = HtmlStringUtil.singleLine(text);
				break;
			case DOUBLE_TO_SINGLE_QUOTES:
				escapedText = HtmlStringUtil.doubleToSingleQuotes(text);
				break;
			case SINGLE_LINE_AND_DOUBLE_TO_SINGLE_QUOTES:
				escapedText = HtmlStringUtil.singleLineAnddoubleToSingleQuotes(text);
				break;
			// Any kind not listed above leaves the text unchanged.
			default:
				escapedText = text;
		}
		endContentBlock();
		getContents().remove(content.getName());
		append(escapedText);
	}

	/**
	 * With parameters the id is first built by ParameterUtil. The first template to claim an id is
	 * recorded; a later duplicate throws in debug mode, and otherwise is only logged and still
	 * returned, keeping the first owner.
	 */
	public String checkId(String id, Object... parameters) {
		String resultId;
		if (parameters.length > 0) {
			resultId = ParameterUtil.getParameterString(id, parameters);
		} else {
			resultId = id;
		}
		TemplateComponent templateComponent = getCurrentTemplateComponent();
		String templateName = templateComponent != null? templateComponent.getTemplateName() : "<unknown template>";
		if (myIds.containsKey(resultId)) {
			String message = "duplicate ids: \"" + resultId + "\" in templates [" + myIds.get(resultId) + "] and [" + templateName + "]";
			if (DebugFileUtil.isDebug()) {
				throw new RuntimeException(message);
			} else {
				log.error(message);
			}
		} else {
			myIds.put(resultId, templateName);
		}
		return resultId;
	}

	public Writer getWriter() {
		return out;
	}

	public boolean addDynamicallyIncludedTemplate(String name) {
		return dynamicallyIncludedTemplates.add(name);
	}

	public static void writeCharSequence(@NotNull CharSequence s, @NotNull PrintWriter writer) {
		// Writes straight from the builder's internal array, limited to s.length() because the
		// array can have unused capacity past the content.
		if (stringBuilderValue != null && (s instanceof StringBuilder)) {
			final char[] value;
			try {
				value = (char[]) stringBuilderValue.get(s);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			writer.write(value, 0, s.length());
		} else {
			// fallback when the StringBuilder's internal array is not accessible
			final char buffer[] = new char[256];
			int j = 0;
			for (int i = 0; i < s.length(); i++) {
				if (j == buffer.length) {
					writer.write(buffer);
					j = 0;
				}
				buffer[j++] = s.charAt(i);
			}
			if (j > 0) {
				writer.write(buffer, 0, j);
			}
		}
	}
}
