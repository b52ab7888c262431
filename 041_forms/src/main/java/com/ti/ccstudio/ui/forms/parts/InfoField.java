package com.ti.ccstudio.ui.forms.parts;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Information text, shown as form text (tags such as &lt;form&gt;, &lt;p&gt;, &lt;a href&gt; and
 * &lt;img href&gt; are interpreted); links are reported to the hyperlink listener.
 */
public class InfoField extends AbstractPropertyField {

	private final String infoText;
	private final IHyperlinkListener hyperlinkListener;
	private String imageKey;
	private Image image;
	protected FormText formText;

	/**
	 * @param infoText the text to show
	 */
	public InfoField(String infoText, IPropertyDataProvider dataProvider) {
		this(infoText, dataProvider, null);
	}

	/**
	 * @param hyperlinkListener told when a link of the text is activated, may be null
	 */
	public InfoField(String infoText, IPropertyDataProvider dataProvider, IHyperlinkListener hyperlinkListener) {
		// The info text also serves as the field's id.
		super(infoText, dataProvider);
		this.infoText = infoText;
		this.hyperlinkListener = hyperlinkListener;
	}

	/**
	 * Sets the image that the text names by key (&lt;img href="key"/&gt;).
	 */
	public void setImage(String key, Image image) {
		this.imageKey = key;
		this.image = image;
		// Before createContents only the key and image are stored; createContents applies them.
		if (formText != null && key != null && image != null) {
			formText.setImage(key, image);
		}
	}

	@Override
	public void createContents(Composite parent, FormToolkit toolkit, int span) {
		formText = toolkit.createFormText(parent, true);
		formText.setLayoutData(createGridData(span));
		if (imageKey != null && image != null) {
			formText.setImage(imageKey, image);
		}
		if (hyperlinkListener != null) {
			formText.addHyperlinkListener(hyperlinkListener);
		}
		if (focusListener != null) {
			formText.addFocusListener(focusListener);
		}
	}

	@Override
	public void update() {
		// A null info text is shown as empty.
		String text = infoText != null ? infoText : ""; //$NON-NLS-1$
		// Text starting with "<form>" is parsed for tags. Any other text is shown plain, with its
		// URLs turned into links.
		boolean tagged = text.startsWith("<form>"); //$NON-NLS-1$
		formText.setText(text, tagged, !tagged);
		// The parent is laid out again because the new text can change the height this control
		// needs.
		formText.getParent().layout(true);
	}

	@Override
	public boolean isFocusControl() {
		return formText.isFocusControl();
	}

	@Override
	public void setFocus() {
		formText.setFocus();
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		focusListener = listener;
		if (formText != null) formText.addFocusListener(listener);
	}
}
