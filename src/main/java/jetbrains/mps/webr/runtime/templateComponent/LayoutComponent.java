package jetbrains.mps.webr.runtime.templateComponent;

/**
 * A layout: a root component that wraps its nested template.
 */
public class LayoutComponent extends TemplateComponent {
	public LayoutComponent(String templateName) {
		super(templateName, null);
	}
}
