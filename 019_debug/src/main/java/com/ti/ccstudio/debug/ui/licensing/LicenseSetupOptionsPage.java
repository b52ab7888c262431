/*
 * Presents the license choices as a column of radio buttons, each paired with a clickable label,
 * and records the chosen path in two pieces of state: fNnextPage for a choice that continues to
 * another wizard page, and fRunActionAtFinish for a choice handled by a single operation. Which
 * radios appear depends on the license action's state and license type, read once while the
 * controls are built. Every button or label click goes through handleSelectionChanged, which
 * updates both fields and asks the container to refresh its buttons. canFlipToNextPage and
 * getOperation then answer from the latest choice, and getOperation maps the recorded action to a
 * runnable that calls LicenseManager or opens a URL.
 */
package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.licensing.LicenseManager;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.licensing.LicenseSetupWizard.Pages;
import com.ti.license.ILicenseAction;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * License instruction page for CCS Install with evaluation Support
 * 
 */
public class LicenseSetupOptionsPage extends LicenseSetupWizardPage {

	/**
	 * Action to run when the page finishes instead of moving on; null while the register option is
	 * chosen, which is the choice selected when the page is built.
	 */
	private ActionType fRunActionAtFinish = null;

	// list to keep track of the buttons that need a 'toggle' feature.
	private ArrayList<Button> optionButtons = new ArrayList<Button>();

	public LicenseSetupOptionsPage(String pageName, ILicenseAction action) {
		super(pageName, action);
		setDescription(CCSDebugUIMessages.LicenseDialog_optionsPage_description);
	}

	protected void doCreateControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		setControl(composite);

		// using a new composite so that we can have one column per element
		// add the text box
		Composite infoComposite = new Composite(composite, SWT.NONE);
		infoComposite.setLayout(new GridLayout());
		Label info = new Label(infoComposite, SWT.NONE);
		info.setText(CCSDebugUIMessages.LicenseDialog_optionsPage_text1);

		// Two-column grid: each option fills one row with its radio button and its label, then a
		// blank label spanning both columns adds the gap before the next option.
		Composite choicesComposite1 = new Composite(composite, SWT.NONE);
		choicesComposite1.setLayout(new GridLayout(2, false));

		// Option 1: Register a FULL license
		final Button registerButton = new Button(choicesComposite1,
				SWT.RADIO);
		registerButton.setSelection(true);
		registerButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		// The register option starts selected, so the next page is preset to match it and
		// canFlipToNextPage allows Next before any click.
		fNnextPage = Pages.REGISTER;

		// Selection and default selection both route to the same handler, so either way of
		// choosing the radio records the same state.
		registerButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleSelectionChanged(Pages.REGISTER);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				handleSelectionChanged(Pages.REGISTER);
			}
		});

		// Tracked in optionButtons so a label click can clear the other radios through
		// setSelection.
		optionButtons.add(registerButton);

		Label registerButtonLabel = new Label(choicesComposite1, SWT.NONE);
		registerButtonLabel.setText(CCSDebugUIMessages.LicenseDialog_ActivateLicenseButton_label);
		// The label is a separate widget, so clicking it does nothing to the radio by itself;
		// mouseDown selects the radio and, because setting selection in code sends no selection
		// event in SWT, calls the handler directly.
		registerButtonLabel.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				setSelection(registerButton);
				handleSelectionChanged(Pages.REGISTER);
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});

		// this blank label is to help with the spacing between buttons
		Label blankSpace = new Label(choicesComposite1, SWT.NONE);
		// One GridData spanning both columns is reused for every blank spacer row in this grid.
		GridData infoGridData = new GridData();
		infoGridData.horizontalSpan = 2;
		blankSpace.setLayoutData(infoGridData);

		// Option 2: Evaluate CCS
		if ((fLicenseAction.getState() != 2)
				&& (!fLicenseAction.getLicenseType().equals("Full License"))) //$NON-NLS-1$
		{
			// Shown only when the state is not 2 and the type is not exactly "Full License"; for
			// example, type "Free License" with state 0 passes both tests and gets this radio,
			// while any "Full License" never does.
			final Button evaluateButton = new Button(choicesComposite1, SWT.RADIO);
			evaluateButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			evaluateButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleSelectionChanged(Pages.EVALUATE);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					handleSelectionChanged(Pages.EVALUATE);
				}
			});

			optionButtons.add(evaluateButton);

			Label evaluateButtonLabel = new Label(choicesComposite1, SWT.NONE);
			// The evaluation period from the license action fills the placeholder in the label
			// text through MessageFormat.
			int eval_period = fLicenseAction.getEvalDuration();
			evaluateButtonLabel.setText(MessageFormat
					.format(CCSDebugUIMessages.LicenseDialog_evaluateLicenseButton_label, eval_period));

			evaluateButtonLabel.addMouseListener(new MouseListener() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}

				@Override
				public void mouseDown(MouseEvent e) {
					setSelection(evaluateButton);
					handleSelectionChanged(Pages.EVALUATE);
				}

				@Override
				public void mouseUp(MouseEvent e) {
				}
			});

			// Reassigning blankSpace adds another spacer row; the earlier label stays in the
			// composite.
			blankSpace = new Label(choicesComposite1, SWT.NONE);
			blankSpace.setLayoutData(infoGridData);
		}

		// Option 3: Extend the trial mode
		if (fLicenseAction.getState() == -2) {

			// Offered only for state -2, regardless of license type; since -2 also passes the
			// state test above, this radio can appear alongside the evaluate option.
			final Button evaluateButton = new Button(choicesComposite1, SWT.RADIO);
			evaluateButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			evaluateButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleSelectionChanged(Pages.EXTEND_EVALUATION);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					handleSelectionChanged(Pages.EXTEND_EVALUATION);
				}
			});

			optionButtons.add(evaluateButton);

			Label evaluateButtonLabel = new Label(choicesComposite1, SWT.NONE);
			// Uses the extension duration, not the evaluation duration used by the option above.
			int eval_period = fLicenseAction.getEvalExtensionDuration();
			evaluateButtonLabel.setText(MessageFormat
					.format(CCSDebugUIMessages.LicenseDialog_extendEvaluationButton_label, eval_period));

			evaluateButtonLabel.addMouseListener(new MouseListener() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}

				@Override
				public void mouseDown(MouseEvent e) {
					setSelection(evaluateButton);
					handleSelectionChanged(Pages.EXTEND_EVALUATION);
				}

				@Override
				public void mouseUp(MouseEvent e) {
				}
			});

			// this blank label is to help with the spacing between buttons
			blankSpace = new Label(choicesComposite1, SWT.NONE);
			blankSpace.setLayoutData(infoGridData);
		}

		// Option 4: Use Free Limited License
		if (!fLicenseAction.getLicenseType().equals("Free License")
				&& (!fLicenseAction.getLicenseType().equals("Full License"))) { //$NON-NLS-1$
			// Hidden when the type is exactly "Free License" or "Full License"; equals is
			// case-sensitive, so any other spelling still shows this radio.
			final Button freeLicenseButton = new Button(choicesComposite1, SWT.RADIO);
			freeLicenseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			freeLicenseButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleSelectionChanged(Pages.FREE_LIMITED);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					handleSelectionChanged(Pages.FREE_LIMITED);
				}
			});

			optionButtons.add(freeLicenseButton);

			Label freeLicenseButtonLabel = new Label(choicesComposite1, SWT.NONE);
			freeLicenseButtonLabel.setText(CCSDebugUIMessages.LicenseDialog_useFreeLicenseButton_label);
			freeLicenseButtonLabel.addMouseListener(new MouseListener() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
				}

				@Override
				public void mouseDown(MouseEvent e) {
					setSelection(freeLicenseButton);
					handleSelectionChanged(Pages.FREE_LIMITED);
				}

				@Override
				public void mouseUp(MouseEvent e) {
				}
			});

			blankSpace = new Label(choicesComposite1, SWT.NONE);
			blankSpace.setLayoutData(infoGridData);
		}

		// Closing spacer row, added whichever options were shown.
		blankSpace = new Label(choicesComposite1, SWT.NONE);
		blankSpace.setLayoutData(infoGridData);
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is allowed only while a choice that leads to another page is recorded; every
		// action-at-finish choice clears fNnextPage.
		if (fNnextPage != null)
			return true;
		return false;
	}

	private void handleSelectionChanged(Pages selection) {
		// Each action choice pairs an ActionType with a null next page; any other value, here
		// REGISTER, clears the action and stores the selection as the next page, so after this
		// runs at most one of the two fields holds a value.
		if (selection == Pages.EVALUATE) {
			fRunActionAtFinish = LicenseSetupWizardPage.ActionType.ACTIVATE_EVALUATION;
			fNnextPage = null; // no next page
		} else if (selection == Pages.FREE_LIMITED) {
			fRunActionAtFinish = LicenseSetupWizardPage.ActionType.USE_FREE_LIMITED_LICENSE;
			fNnextPage = null; // no next page
		} else if (selection == Pages.EXTEND_EVALUATION) {
			fRunActionAtFinish = LicenseSetupWizardPage.ActionType.EXTEND_EVALUATION;
			fNnextPage = null; // no next page
		} else if (selection == Pages.CODE_SIZE_LIMITED) {
			fRunActionAtFinish = LicenseSetupWizardPage.ActionType.USE_CODE_SIZE_LIMITED_LICENSE;
			fNnextPage = null; // no next page
		} else /* FULL_LICENSE */{
			fRunActionAtFinish = null;
			fNnextPage = selection;
		}
		// Refreshes the wizard's navigation buttons so they reflect the new canFlipToNextPage
		// result.
		getContainer().updateButtons();
	}

	@Override
	protected IRunnableWithProgress getOperation() {
		IRunnableWithProgress op = null;
		// Returns null while no finish action is recorded, for example with the register option
		// selected.
		if (fRunActionAtFinish != null) {
			IRunnableWithProgress myop;
			switch (fRunActionAtFinish) {
			case ACTIVATE_EVALUATION:
				// On Windows the evaluation is activated through LicenseManager; on any other OS
				// the same choice opens the evaluation extension URL through the register
				// operation, as EXTEND_EVALUATION does below.
				String os = Platform.getOS();
				if (Platform.OS_WIN32.equals(os)) {
					myop = createActivateEvaluationOperation();
				} else {
					myop = LicenseSetupUtils
							.createRegisterOperation(fLicenseAction
									.getEvalExtensionURL());
				}

				op = myop;
				break;

			case USE_FREE_LIMITED_LICENSE:
				myop = createFreeLimitedLicenseOperation();
				op = myop;
				break;

			case EXTEND_EVALUATION:
				/*
				 * Invoking Extend Evaluation should bring up the
				 * Evaluation license request website in a Browser
				 */
				myop = LicenseSetupUtils
						.createRegisterOperation(fLicenseAction
								.getEvalExtensionURL());
				op = myop;
				break;

			case USE_CODE_SIZE_LIMITED_LICENSE:
				myop = createCodeSizeLimitedLicenseOperation();
				op = myop;
				break;
			}
		}
		return op;
	}

	private IRunnableWithProgress createCodeSizeLimitedLicenseOperation() {
		return (new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// A false result becomes an unchecked exception whose message appends
				// LicenseManager's last error after a blank line; it is thrown as is, not wrapped
				// in InvocationTargetException.
				boolean result = LicenseManager.INSTANCE
						.activateCodeSizeLimitedLicense(monitor);
				// throw exception if failed
				if (!result)
					throw new RuntimeException(
							CCSDebugUIMessages.LicenseDialog_activateFreeicense_err + "\n\n" //$NON-NLS-1$
									+ LicenseManager.INSTANCE.getLastError());
			}
		});
	}

	private IRunnableWithProgress createFreeLimitedLicenseOperation() {
		return (new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// Same failure handling as the code-size-limited operation, but calling
				// activateFreeLicense.
				boolean result = LicenseManager.INSTANCE
						.activateFreeLicense(monitor);
				// throw exception if failed
				if (!result)
					throw new RuntimeException(
							CCSDebugUIMessages.LicenseDialog_activateFreeicense_err + "\n\n" //$NON-NLS-1$
									+ LicenseManager.INSTANCE.getLastError());
			}
		});
	}

	private IRunnableWithProgress createActivateEvaluationOperation() {
		return (new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// Only a negative result counts as failure; zero and positive values return
				// without error.
				int result = LicenseManager.INSTANCE.activateEvaluation(
						monitor);
				// throw exception if failed
				if (result < 0)
					throw new RuntimeException(
							CCSDebugUIMessages.LicenseDialog_activateEvaluationLicense_err + "\n\n" //$NON-NLS-1$
									+ LicenseManager.INSTANCE.getLastError());
			}
		});
	}

	/**
	 * make all toggle buttons of the first set unselected except the one
	 * passed. This will be used as a callback when one of the buttons is
	 * clicked.
	 */
	private void setSelection(Button sel) {
		// Radio exclusivity is not applied to selections made in code, so every tracked radio is
		// set explicitly: true for sel, false for the rest.
		for (Button button : optionButtons) {
			button.setSelection(button.equals(sel));
		}
	}

}
