/*
 * Checks the builder context's behavior: escaping a saved block when it is restored, joining ids
 * and catching duplicates, stacks of template components and old-children maps, adding included
 * templates once, flushing, writing long text and indentation. Debug mode is the webr.debug system
 * property. Two tests turn it on, and debugOff clears it after each test so the setting cannot
 * leak into later tests.
 */
package webr.framework.textBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.ServletResponse;

import jetbrains.mps.webr.runtime.templateComponent.LayoutComponent;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import org.junit.After;
import org.junit.Test;

import webr.framework.function.HtmlStringUtil.EscapeKind;

public class WebrBuilderContextTest {
	private final TBuilderContext myContext = new TBuilderContext();

	@After
	public void debugOff() {
		System.clearProperty("webr.debug");
	}

	/**
	 * Puts the text in a saved block between brackets, so the result shows exactly what
	 * restoreBuffer writes into the enclosing block.
	 */
	private String restored(String text, EscapeKind escapeKind) {
		TBuilderContext context = new TBuilderContext();
		context.append("[");
		context.saveBuffer();
		context.append(text);
		context.restoreBuffer(escapeKind);
		context.append("]");
		return context.getText();
	}

	@Test
	public void restoreBufferEscapesTheSavedBlockIntoTheEnclosingOne() {
		assertEquals("[a\"b]", restored("a\"b", EscapeKind.NONE));
		assertEquals("[&lt;a &amp; b&gt;]", restored("<a & b>", EscapeKind.ESCAPE_HTML));
		// The quote gets a backslash and the newline becomes the two characters backslash and n.
		assertEquals("[O\\'Hara\\n]", restored("O'Hara\n", EscapeKind.ESCAPE_STRING_LITERAL));
		assertEquals("[a b c]", restored("a\r\nb\nc", EscapeKind.SINGLE_LINE));
		// Only the quotes change; the newline stays.
		assertEquals("['a'\n]", restored("\"a\"\n", EscapeKind.DOUBLE_TO_SINGLE_QUOTES));
		assertEquals("['a' b]", restored("\"a\"\nb", EscapeKind.SINGLE_LINE_AND_DOUBLE_TO_SINGLE_QUOTES));

		// Nested saves: the innermost block is HTML-escaped first, then the middle block,
		// including that result, is escaped as a string literal, which adds backslashes to the
		// quotes only.
		myContext.append("f(");
		myContext.saveBuffer();
		myContext.append("'");
		myContext.saveBuffer();
		myContext.append("<i>");
		myContext.restoreBuffer(EscapeKind.ESCAPE_HTML);
		myContext.append("'");
		myContext.restoreBuffer(EscapeKind.ESCAPE_STRING_LITERAL);
		myContext.append(")");
		assertEquals("f(\\'&lt;i&gt;\\')", myContext.getText());
		// Saved blocks leave nothing in the map of named content blocks.
		assertTrue(myContext.getContents().isEmpty());
	}

	@Test
	public void checkIdJoinsParametersAndThrowsOnADuplicateInDebugModeOnly() {
		myContext.pushCurrentTemplateComponent(new TemplateComponent("list", null));
		assertEquals("row_3_a", myContext.checkId("row", 3, "a"));
		// With no parameters, the id is returned unchanged.
		assertEquals("row", myContext.checkId("row"));
		myContext.pushCurrentTemplateComponent(new TemplateComponent("item", null));
		// The repeated row_3_a passes because debug mode is still off.
		assertEquals("row_3_a", myContext.checkId("row", 3, "a"));
		System.setProperty("webr.debug", "true");
		try {
			myContext.checkId("row");
			fail();
		} catch (RuntimeException e) {
			// The message names the id and both templates, first the one that used it earlier.
			assertEquals("duplicate ids: \"row\" in templates [list] and [item]", e.getMessage());
		}
	}

	@Test
	public void templateComponentsPopToTheirParentAndALayoutRootGivesItsNestedTemplate() {
		// Null while no component has been pushed.
		assertNull(myContext.getNonLayoutRootTemplateComponent());
		LayoutComponent layout = new LayoutComponent("layout");
		TemplateComponent page = new TemplateComponent("page", null);
		layout.setNestedTemplateComponent(page);
		TemplateComponent item = new TemplateComponent("item", layout);
		myContext.pushCurrentTemplateComponent(item);
		// The root is the layout, so its nested page is returned instead.
		assertSame(page, myContext.getNonLayoutRootTemplateComponent());
		assertSame(item, myContext.popCurrentTemplateComponent());
		// Popping item leaves its parent layout current, so the next pop returns the layout.
		assertSame(layout, myContext.popCurrentTemplateComponent());
		assertNull(myContext.popCurrentTemplateComponent());
		// Past the root, pop gives null again rather than throwing.
		assertNull(myContext.popCurrentTemplateComponent());
		myContext.pushCurrentTemplateComponent(new TemplateComponent("row", page));
		// The root page is not a layout, so it is returned as it is.
		assertSame(page, myContext.getNonLayoutRootTemplateComponent());
	}

	@Test
	public void oldChildrenAreTakenOnceFromTheTopMap() {
		// Before any push, both pop and lookup give null.
		assertNull(myContext.popOldChildrenTemplateComponents());
		assertNull(myContext.getOldChildTemplateComponent("a"));
		TemplateComponent child = new TemplateComponent("child", null);
		Map<String, TemplateComponent> children = new HashMap<>();
		children.put("a", child);
		myContext.pushOldChildrenTemplateComponents(Collections.singletonMap("b", child));
		myContext.pushOldChildrenTemplateComponents(children);
		// Only the top map is searched, so "b" in the lower map is not found.
		assertNull(myContext.getOldChildTemplateComponent("b"));
		assertSame(child, myContext.getOldChildTemplateComponent("a"));
		// Null the second time: a lookup takes the entry out.
		assertNull(myContext.getOldChildTemplateComponent("a"));
		// The pushed map instance itself comes back.
		assertSame(children, myContext.popOldChildrenTemplateComponents());
		myContext.popOldChildrenTemplateComponents();
		try {
			// Unlike the first pop at the start, popping past the pushed maps throws
			// NoSuchElementException.
			myContext.popOldChildrenTemplateComponents();
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void aDynamicallyIncludedTemplateIsAddedOnce() {
		assertTrue(myContext.addDynamicallyIncludedTemplate("menu"));
		assertFalse(myContext.addDynamicallyIncludedTemplate("menu"));
	}

	@Test(expected = IOException.class)
	public void flushInternalThrowsWhenTheWriterFails() throws IOException {
		// Writes are dropped and flush throws, so the failure shows up only when flushing.
		final PrintWriter failing = new PrintWriter(new Writer() {
			@Override
			public void write(char[] chars, int offset, int length) {
			}

			@Override
			public void flush() throws IOException {
				throw new IOException("connection closed");
			}

			@Override
			public void close() {
			}
		});
		// Every method of the proxy response returns the failing writer, so getWriter gives it.
		myContext.start((ServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ServletResponse.class}, (proxy, method, arguments) -> failing));
		// PrintWriter.flush catches the IOException and only sets its error flag, so the expected
		// IOException must come from flushInternal itself.
		myContext.flushInternal();
	}

	@Test
	public void writeCharSequenceCopiesALongTextWhole() {
		StringBuilder text = new StringBuilder();
		// 600 letters cycling from a to z, so any dropped or repeated piece would change the
		// output.
		for (int i = 0; i < 600; i++) {
			text.append((char) ('a' + i % 26));
		}
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		WebrBuilderContext.writeCharSequence(text, writer);
		// Flushed so the StringWriter holds everything before the comparison.
		writer.flush();
		assertEquals(text.toString(), out.toString());
	}

	/**
	 * Writes a, then b two levels in, then c one level in.
	 */
	private static String indented() {
		TBuilderContext context = new TBuilderContext();
		context.append("a");
		context.appendNewLine();
		context.increaseIndent();
		context.increaseIndent();
		context.appendIndent();
		context.append("b");
		context.appendNewLine();
		context.decreaseIndent();
		context.appendIndent();
		context.append("c");
		return context.getText();
	}

	@Test
	public void indentationIsTwoSpacesALevelInDebugModeOnly() {
		System.setProperty("webr.debug", "true");
		// Two spaces per level: b at level two gets four spaces, and c, after one decrease, gets
		// two.
		assertEquals("a\n    b\n  c", indented());
		System.clearProperty("webr.debug");
		// Outside debug mode, the indent adds nothing and the newlines stay.
		assertEquals("a\nb\nc", indented());
	}
}
