/*
 * Modeless, resizable window that shows one page in a factory-built browser and keeps its title in
 * step with the page's document.title. The browser is created in createContents and disposed in
 * close before the shell closes. Disposal of the shell passed to the constructor also closes this
 * dialog.
 */
package com.ti.browser.internal;

import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TIBrowserDialog extends Dialog {

    private ITIBrowser browser;
    private String url;
 
    public TIBrowserDialog(Shell parentShell, String url) {
        // No parent shell is given to the JFace Dialog, so the window is not owned by parentShell;
        // the dispose listener below ties its lifetime to that shell instead.
        super((Shell)null);
        this.url = url;
        parentShell.addDisposeListener(new DisposeListener(){
            @Override
            public void widgetDisposed(DisposeEvent e) {
                TIBrowserDialog.this.close();
            }
        });
    }
 
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
 
        newShell.setSize(1066, 600);
    }
 
    @Override
	protected int getShellStyle() {
        // No modality flag is included, so the open dialog does not block other windows.
        return SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE;
    }

	@Override
    public boolean close() {
        // the browser exists only once the contents have been created
        if (this.browser != null) {
            this.browser.dispose();
        }
        return super.close();
    }

	@Override
	protected Control createContents(Composite parent) {
		
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		// Zero margins and spacing let the browser control fill the whole composite.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		initializeDialogUnits(composite);
		
        this.browser = TIBrowserFactory.createBrowser(composite, this.url);
        this.browser.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        this.browser.addLocationListener(new LocationListener() {
            @Override
            public void changing(LocationEvent event) {
                // nothing to do
            }
            @Override
            public void changed(LocationEvent event) {
                // try to modify the dialog title
                try {
                    // The title is read later on the UI thread, after the current location event
                    // has returned, rather than inside the handler.
                    getShell().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // TIBrowser.evaluate returns null on script failure, and a null or
                            // blank title leaves the existing shell text unchanged.
                            String title = (String)browser.evaluate("document.title");
                            if (title != null && title.trim().length() > 0) {
                                getShell().setText(title);
                            }
                        }
                    });
                } catch (Exception e) {
                    // nothing to do
                }
            }
        });
		
		return composite;
	}
}
