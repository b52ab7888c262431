// Stand-in for CDT's GoToAddressBarWidget: the memory browser's bar where an address expression is typed; its
// Go button shows the memory there.
package org.eclipse.cdt.debug.ui.memory.memorybrowser;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GoToAddressBarWidget {

	/** Id of the Go button. */
	public static final int ID_GO_ADDRESS = 1000;

	private Composite fComposite;
	private Combo fExpression;
	private Button fGoButton;

	public GoToAddressBarWidget() {
	}

	public Control createControl(Composite parent) {
		fComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = layout.marginWidth = 0;
		fComposite.setLayout(layout);
		fExpression = new Combo(fComposite, SWT.DROP_DOWN | SWT.BORDER);
		fExpression.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fGoButton = new Button(fComposite, SWT.PUSH);
		fGoButton.setText("Go"); //$NON-NLS-1$
		return fComposite;
	}

	/** The combo the expression is typed in. */
	public Combo getExpressionWidget() {
		return fExpression;
	}

	public String getExpressionText() {
		return fExpression != null ? fExpression.getText().trim() : ""; //$NON-NLS-1$
	}

	public void setExpressionText(String text) {
		if (fExpression != null) {
			fExpression.setText(text);
		}
	}

	public Button getButton(int id) {
		return id == ID_GO_ADDRESS ? fGoButton : null;
	}

	public int getHeight() {
		return fComposite != null ? fComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y : 0;
	}

	public void setEnabled(boolean enabled) {
		if (fExpression != null) {
			fExpression.setEnabled(enabled);
			fGoButton.setEnabled(enabled);
		}
		updateButtons();
	}

	/** Told, after a Go, whether the expression resolved (the status of its evaluation). */
	public void handleExpressionStatus(IStatus status) {
	}

	/** Updates the buttons after the text or the state changed. */
	protected void updateButtons() {
		if (fGoButton != null && fExpression != null) {
			fGoButton.setEnabled(fExpression.isEnabled() && fExpression.getText().trim().length() > 0);
		}
	}
}
