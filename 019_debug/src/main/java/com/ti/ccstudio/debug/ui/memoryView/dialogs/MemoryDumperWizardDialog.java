package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog class for the save/load to file wizard.
 * 
 */
public class MemoryDumperWizardDialog extends WizardDialog {

	private LoadSaveMemoryWizard fWizard = null;

	/**
	 * Dialog constructor.
	 * 
	 * @param parentShell parent shell of the wizard.
	 * @param newWizard wizard used by the dialog.
	 */
	public MemoryDumperWizardDialog(Shell parentShell, LoadSaveMemoryWizard newWizard) {
		super(parentShell, newWizard);
		fWizard = newWizard;

		// Add all the listeners on the dialog so that we can validate the pages
		// as they change.
		IWizardPage[] pages = newWizard.getPages();
		for (int i = 0; i < newWizard.getPageCount(); i++) {
			// Pages that implement IPageChangedListener are notified on every page change, which
			// lets them check their state on entry.
			if (pages[i] instanceof IPageChangedListener) {
				addPageChangedListener((IPageChangedListener) pages[i]);
			}
		}
	}

	/**
	 * Creates the dialog box.
	 */
	@Override
	public void create() {
		super.create();

		// We want the window to be bigger.
		getShell().setMinimumSize(500, 500);

		// Use the help context from the wizard
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(getContents(), fWizard.getHelpContext());
	}

	/**
	 * Checks what pages have changed when the user clicks the next(&gt;) button, and
	 * cancels going to the next page if the data is not valid.
	 */
	 @Override
	 protected void nextPressed() {
		 IWizardPage currentPage = getCurrentPage();

		 // If the current page has invalid data then cancel the next page operation.
		 if (currentPage instanceof MemoryDumperWizardPage &&
				 !((MemoryDumperWizardPage) currentPage).hasValidData()) {
			 return;

			 // Add check for the file selection wizard page.
		 } else if (currentPage instanceof MemoryDumperFileSelectionPage) {
			 // Any change to path, type or header option since the last successful Next forces the
			 // following pages to reset.
			 boolean forceReset = ((MemoryDumperFileSelectionPage) currentPage).hasChanges();

			 // Loop through all the pages following this and set their error status.
			 IWizardPage nextPage;
			 boolean success = true;
			 // The loop stops at the first page whose update fails, and that failure keeps the
			 // dialog on this page.
			 for (nextPage = getWizard().getNextPage(currentPage); success && nextPage != null; nextPage = getWizard()
					 .getNextPage(nextPage)) {
				 if (nextPage instanceof MemoryDumperWizardPage) {

					 // Check if their state has changed.
					 success = ((MemoryDumperWizardPage) nextPage).update(forceReset);
				 }
			 }
			 if (!success) {
				 return;
			 }
			 ((MemoryDumperFileSelectionPage) currentPage).clearChanges();
		 }
		 super.nextPressed();
	 }

	 /**
	  * Getter method to get the data saved by the wizard.
	  * 
	  * @return the data saved by the wizard.
	  */
	 public LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters getData() {
		 IWizard wizard = getWizard();
		 if (wizard instanceof LoadSaveMemoryWizard) {
			 return ((LoadSaveMemoryWizard) wizard).getData();
		 }
		 return null;
	 }
}
