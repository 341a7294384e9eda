/*
 * Produces a script response by having a subclass write into a fresh TBuilderContext, caching the
 * text in myContentString, and sending it as UTF-8 text/xml with non-cacheable headers.
 * prebuildContent, doAction and generateBinaryContent all go through generateContent, which
 * returns early once content exists, so the subclass script is generated at most once per
 * instance.
 */
package webr.framework.runtime.response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.webr.runtime.cache.CacheControlUtil;
import jetbrains.mps.webr.runtime.requestProcessor.MimeType;
import jetbrains.mps.webr.runtime.templateComponent.TemplateComponent;

import webr.framework.controller.BaseApplication;
import webr.framework.textBuilder.TBuilderContext;
import webr.framework.textBuilder.WebrBuffer;
import webr.framework.textBuilder.WebrBuilderContext;

public abstract class JsCommandResponse implements ResponseAction {
	private CharSequence myContentString = null;
	private TemplateComponent myTemplateComponent = null;

	protected JsCommandResponse() {
	}

	public void setTemplateComponent(TemplateComponent templateComponent) {
		myTemplateComponent = templateComponent;
	}

	@Override
	public void doAction(HttpServletResponse response) throws IOException {
		generateContent();
		// Generates and returns the document.
		response.setContentType(MimeType.TEXT_XML.getPresentation());
		// Set before getWriter is called, so the writer encodes with UTF-8.
		response.setCharacterEncoding("UTF-8");
		CacheControlUtil.setNonCacheableHeaders(response);
		if (WebrBuffer.USE_CHAR_SEQUENCE) {
			WebrBuilderContext.writeCharSequence(myContentString, response.getWriter());
		} else {
			byte[] bytes = generateBinaryContent();
			response.getOutputStream().write(bytes);
		}
	}

	public void prebuildContent() {
		generateContent();
	}


	boolean contentNotGenerated() {
		return myContentString == null;
	}

	/**
	 * When content is already cached it is appended verbatim into the caller's context, so an
	 * outer builder can embed this response without running generateScript again.
	 */
	void doGenerateScript(TBuilderContext builderContext) {
		if (contentNotGenerated()) {
			builderContext.pushCurrentTemplateComponent(myTemplateComponent);
			generateScript(builderContext);
		} else {
			builderContext.append(myContentString);
		}
	}

	private void generateContent() {
		if (contentNotGenerated()) {
			TBuilderContext builderContext = new TBuilderContext();
			builderContext.setSkipScriptIncludes(true);
			builderContext.setWindowId(BaseApplication.getCurrentWindowId());

			doGenerateScript(builderContext);
			myContentString = WebrBuffer.USE_CHAR_SEQUENCE ? builderContext.getCharSequence() : builderContext.getText();
		}
	}

	private byte[] generateBinaryContent() {
		generateContent();
		try {
			// The cast relies on generateContent having stored getText(), which holds because this
			// method is reached only when the static final USE_CHAR_SEQUENCE is false.
			return ((String)myContentString).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	protected abstract void generateScript(TBuilderContext builderContext);

	public boolean isRequiresRebuildTemplateParameters() {
		return false;
	}
}
