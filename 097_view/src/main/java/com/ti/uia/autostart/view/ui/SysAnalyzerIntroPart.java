/*
 * Creates a browser that shows the page from ASVPlugin, with a check box below it bound to the
 * saved "do not show again" setting. When no browser can be created, a wrapping label shows the
 * page's file path instead. load reads the page again each time, so refresh can show a newly set
 * custom page.
 */
package com.ti.uia.autostart.view.ui;

import com.ti.uia.autostart.view.ASVDoNotShowAgainSetting;
import com.ti.uia.autostart.view.ASVPlugin;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * The System Analyzer welcome view: shows the welcome page and the "do not show again" choice.
 * Where no browser is available the view names the page file instead.
 */
public class SysAnalyzerIntroPart extends ViewPart {

	public static final String ID = "com.ti.uia.autostart.view.ui.SysAnalyzerIntroPart"; //$NON-NLS-1$

	Browser browser = null;
	Label fallback = null;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		try {
			// SWT throws SWTError here when no browser is available on the platform.
			browser = new Browser(parent, SWT.NONE);
			browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		} catch (SWTError e) {
			browser = null;
			fallback = new Label(parent, SWT.WRAP);
			fallback.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		final Button doNotShow = new Button(parent, SWT.CHECK);
		doNotShow.setText("Do not show this page again"); //$NON-NLS-1$
		// The box starts from the saved choice and writes every toggle back at once.
		doNotShow.setSelection(ASVDoNotShowAgainSetting.readSavedDialogSettings());
		doNotShow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ASVDoNotShowAgainSetting.writeSavedDialogSettings(doNotShow.getSelection());
			}
		});
		// Loads only after the browser or label exists, since load writes into whichever one is
		// there.
		load();
	}

	/**
	 * Shows the current welcome page under the given title.
	 */
	public void refresh(String title) {
		// A null title keeps the current part name.
		if (title != null)
			setPartName(title);
		load();
	}

	void load() {
		String page = ASVPlugin.getCustomHtmlFileName();
		// Null while the plug-in is not running and no custom page has been set; the view then
		// stays empty.
		if (page == null)
			return;
		if (browser != null && !browser.isDisposed())
			browser.setUrl(new File(page).toURI().toString());
		else if (fallback != null && !fallback.isDisposed())
			fallback.setText(page);
	}

	@Override
	public void setFocus() {
		if (browser != null && !browser.isDisposed())
			browser.setFocus();
	}
}
