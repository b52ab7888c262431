/*
 * Hosts an embedded browser in an editor with back, forward and home buttons, and keeps a static
 * list of open editors so that script can be pushed into every one of them. createPartControl
 * builds the toolbar and browser, installs the App Center functions, registers the editor and then
 * loads the index page; dispose unregisters it. evaluates can be called from any thread: it moves
 * to the UI thread, then runs the script in each registered editor whose browser is still alive.
 */
package com.ti.ccstudio.app.center.internal.browser;

import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.ccstudio.app.center.internal.CCSAppCenter;
import com.ti.ccstudio.app.center.internal.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The App Center editor: a browser on the App Center page, with the App Center's functions added
 * to the page's script.
 */
public class AppCenterBrowser extends EditorPart {

	public static final String ID = "com.ti.ccstudio.app.center.browser"; //$NON-NLS-1$

	/**
	 * Shared by all editors; it is only touched by createPartControl, dispose and evaluates, the
	 * last only after it has made sure it runs on a thread with a display.
	 */
	private static final List<AppCenterBrowser> gsOpenBrowsers = new ArrayList<AppCenterBrowser>();

	private ITIBrowser fBrowser;

	/**
	 * Runs the script in the page of every open App Center editor, on the UI thread.
	 */
	public static void evaluates(final String script) {
		// getCurrent is null off the UI thread; the call then re-posts itself to the default
		// display asynchronously, so the caller returns before any script runs.
		Display display = Display.getCurrent();
		if (display == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					evaluates(script);
				}
			});
			return;
		}
		// Loops over a copy, so an editor opening or closing while a script runs does not change
		// the list being iterated.
		for (AppCenterBrowser editor : new ArrayList<AppCenterBrowser>(gsOpenBrowsers)) {
			// Skips an editor whose createPartControl has not run yet, leaving fBrowser null, or
			// whose browser control is already disposed.
			if (editor.fBrowser != null && !editor.fBrowser.getControl().isDisposed())
				editor.fBrowser.execute(script);
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
		final ToolItem back = new ToolItem(toolBar, SWT.PUSH);
		back.setText("<"); //$NON-NLS-1$
		back.setToolTipText(Messages.BackDesc);
		final ToolItem forward = new ToolItem(toolBar, SWT.PUSH);
		forward.setText(">"); //$NON-NLS-1$
		forward.setToolTipText(Messages.ForwardDesc);
		ToolItem home = new ToolItem(toolBar, SWT.PUSH);
		home.setText(Messages.AppCenterLabel);
		home.setToolTipText(Messages.HomeDesc);

		fBrowser = TIBrowserFactory.createBrowser(composite);
		fBrowser.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

		// The listeners read fBrowser at click time; it is assigned just above, so it is set
		// whenever they fire.
		back.addListener(SWT.Selection, e -> fBrowser.back());
		forward.addListener(SWT.Selection, e -> fBrowser.forward());
		home.addListener(SWT.Selection, e -> fBrowser.setUrl(CCSAppCenter.getIndexDotHtml()));

		// The functions are installed and the editor registered before the first setUrl, so the
		// index page loads with them in place and already receives evaluates calls.
		new AppCenterBrowserFunctions(fBrowser).init();
		gsOpenBrowsers.add(this);
		fBrowser.setUrl(CCSAppCenter.getIndexDotHtml());
	}

	@Override
	public void dispose() {
		// Without this the static list would keep the closed editor; evaluates would then skip it
		// only by its disposed control.
		gsOpenBrowsers.remove(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
		if (fBrowser != null)
			fBrowser.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	/**
	 * Never dirty, so the workbench never asks to save, and doSave and doSaveAs stay empty.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
