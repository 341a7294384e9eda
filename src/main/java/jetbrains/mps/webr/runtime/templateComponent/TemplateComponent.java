/*
 * Models the templates being rendered as a tree linked upward through final parent references.
 * Following the parents reaches the root. A layout root can also point down to the template it
 * wraps, and that link is set after construction.
 */
package jetbrains.mps.webr.runtime.templateComponent;

/**
 * A template being rendered, inside the template that includes it.
 */
public class TemplateComponent {
	private final String myTemplateName;
	private final TemplateComponent myParentTemplateComponent;
	/**
	 * Not final; it stays null until setNestedTemplateComponent is called.
	 */
	private TemplateComponent myNestedTemplateComponent;

	public TemplateComponent(String templateName, TemplateComponent parentTemplateComponent) {
		myTemplateName = templateName;
		myParentTemplateComponent = parentTemplateComponent;
	}

	public String getTemplateName() {
		return myTemplateName;
	}

	public TemplateComponent getParentTemplateComponent() {
		return myParentTemplateComponent;
	}

	/**
	 * Walks up until a component has no parent; a component with no parent is its own root.
	 */
	public TemplateComponent getRootTemplateComponent() {
		TemplateComponent root = this;
		while (root.getParentTemplateComponent() != null) {
			root = root.getParentTemplateComponent();
		}
		return root;
	}

	/**
	 * @return the template that this layout wraps.
	 */
	public TemplateComponent getNestedTemplateComponent() {
		return myNestedTemplateComponent;
	}

	public void setNestedTemplateComponent(TemplateComponent nestedTemplateComponent) {
		myNestedTemplateComponent = nestedTemplateComponent;
	}
}
