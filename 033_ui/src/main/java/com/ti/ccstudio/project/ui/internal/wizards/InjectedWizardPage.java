/*
 * Wraps an injected page so that a JFace wizard can show it, passing its name, messages,
 * completeness, controls and visibility on to the wrapped delegate. One more injected page can be
 * chained after it: addInjectedPage wraps that page and gives it this page as its parent site,
 * plus the current wizard and next page, so navigation runs this page → injected page → former
 * next page. Dirty flags and project attributes travel up through the parentSite chain.
 * refreshSite updates the container's message and buttons only once setVisible has run.
 */
package com.ti.ccstudio.project.ui.internal.wizards;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.ui.internal.dialogs.IInjectedPage;
import com.ti.common.project.ui.internal.dialogs.IInjectedPageSite;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("nls")
public class InjectedWizardPage implements IWizardPage, IInjectedPage,
		IInjectedPageSite {

	protected IWizard wizard;
	protected IInjectedPageSite parentSite;
	protected IWizardPage previousPage;
	protected IInjectedPage delegate;

	private Control pageArea;
	private IWizardPage nextPage;
	private InjectedWizardPage injectedPage;
	protected boolean hasPageBeenVisited;

	/**
	 * Returns the argument unchanged when it is already a wrapper, so a page is never wrapped
	 * twice.
	 */
	public static InjectedWizardPage adapt(IInjectedPage delegate) {
		if (delegate instanceof InjectedWizardPage) {
			return (InjectedWizardPage) delegate;
		} else {
			return new InjectedWizardPage(delegate);
		}
	}

	protected InjectedWizardPage() {

	}

	private InjectedWizardPage(IInjectedPage delegate) {
		this.delegate = delegate;
	}

	@Override
	public void dispose() {
		if (delegate != null) {
			delegate.dispose();
		}
	}

	/**
	 * Falls back to this when there is no delegate, so the add/remove comparisons match either the
	 * wrapper or the page it wraps.
	 */
	public IInjectedPage getDelegate() {
		if (delegate != null) {
			return delegate;
		} else {
			return this;
		}
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public String getShortName() {
		return delegate.getShortName();
	}

	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	@Override
	public String getErrorMessage() {
		if (delegate != null) {
			return delegate.getErrorMessage();
		} else {
			return null;
		}
	}

	@Override
	public String getWarningMessage() {
		if (delegate != null) {
			return delegate.getWarningMessage();
		} else {
			return null;
		}
	}

	public String getMessage() {
		return null;
	}

	/**
	 * There is a single injected slot: adding the same page again (or its delegate) returns the
	 * existing wrapper, and adding a different page trips the assertion. The wrapper copies wizard
	 * and nextPage at this point, so a later setNextPage on this page does not reach it.
	 */
	public InjectedWizardPage addInjectedPage(IInjectedPage page) {

		if (injectedPage != null) {
			if ((injectedPage == page) || (injectedPage.getDelegate() == page)) {
				return injectedPage;
			}
		}

		Assert.isTrue(injectedPage == null);
		injectedPage = InjectedWizardPage.adapt(page);
		injectedPage.parentSite = this;
		injectedPage.setWizard(wizard);
		injectedPage.setNextPage(nextPage);
		refreshSite();
		return injectedPage;
	}

	/**
	 * Does nothing when the slot is empty, and asserts that the page being removed is the one that
	 * was added.
	 */
	public void removeInjectedPage(IInjectedPage page) {
		if (injectedPage == null) {
			// Attempting to remove a page that wasn't added
			return;
		}
		Assert.isTrue((injectedPage == page)
				|| (injectedPage.getDelegate() == page));
		injectedPage = null;
		refreshSite();
	}

	public void setWizard(IWizard newWizard) {
		this.wizard = newWizard;
	}

	public IWizard getWizard() {
		return this.wizard;
	}

	/**
	 * A page without a delegate always counts as complete.
	 */
	public boolean isPageComplete() {
		if (delegate != null) {
			if (!delegate.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Flipping needs a complete page and a target, which is either the injected page or the plain
	 * next page.
	 */
	public boolean canFlipToNextPage() {
		if (!isPageComplete()) {
			return false;
		}
		if (injectedPage != null) {
			return true;
		}
		if (nextPage != null) {
			return true;
		}
		return false;
	}

	public void setNextPage(IWizardPage nextPage) {
		this.nextPage = nextPage;
	}

	/**
	 * An injected page comes before nextPage, which puts it into the wizard's Next order.
	 */
	public IWizardPage getNextPage() {
		if (injectedPage != null) {
			return injectedPage;
		}
		return nextPage;
	}

	public void setPreviousPage(IWizardPage page) {
		this.previousPage = page;
	}

	public IWizardPage getPreviousPage() {
		return previousPage;
	}

	public void performHelp() {

	}

	public void setDescription(String description) {

	}

	public void setImageDescriptor(ImageDescriptor image) {

	}

	public void setTitle(String title) {

	}

	public String getTitle() {
		return getName();
	}

	public Image getImage() {
		return wizard.getDefaultPageImage();
	}

	/**
	 * Stores the control before initializeControls runs, so the delegate initializes controls that
	 * already exist.
	 */
	final public void createControl(Composite parent) {
		this.pageArea = createControls(parent);
		initializeControls();
	}

	public Control getControl() {
		return pageArea;
	}

	public Control createControls(Composite parent) {
		return delegate.createControls(parent);
	}

	public void initializeControls() {
		delegate.initializeControls();
	}

	/**
	 * When no controls exist yet, they are created in the starting page's parent composite, so the
	 * starting page's control must already exist.
	 */
	public void setVisible(boolean visible) {
		if (pageArea == null) {
			// The page may be shown before its controls exist;
			// create them on demand next to the starting page.
			createControl(wizard.getStartingPage().getControl().getParent());
		}
		pageArea.setVisible(visible);
		if (delegate != null) {
			delegate.setVisible(visible);
		}
		// Marked before refreshSite so that this first showing already updates the container;
		// before it, refreshSite does nothing.
		hasPageBeenVisited = true;
		refreshSite();
	}

	public Shell getShell() {
		return wizard.getContainer().getShell();
	}

	public void refreshSite() {
		if (hasPageBeenVisited) {
			wizard.getContainer().updateMessage();
			wizard.getContainer().updateButtons();
		}
	}

	/**
	 * Passes the flag up to the parent site; the top page of a chain has no parent, and there the
	 * flag goes nowhere.
	 */
	public void setIsDirty(boolean isDirty) {
		if (this.parentSite != null) {
			this.parentSite.setIsDirty(isDirty);
		}

	}

	/**
	 * Answered by the top of the chain; a page with no parent returns null.
	 */
	public ProjectAttributes getProjectAttributes() {
		if (this.parentSite != null) {
			return this.parentSite.getProjectAttributes();
		} else {
			return null;
		}
	}

}
