/*
 * Adapts one SWT Browser widget to the IBrowser contract, passing navigation, history, script and
 * listener calls straight to that widget. Zoom is the exception: the level always reads as 0.0 and
 * any change is only logged. JavaScript callbacks become SWT BrowserFunctions, and context menu
 * entries become items on the widget's existing pop-up menu, with each SWT event adapted back to
 * the contributor-side callback.
 */
package com.ti.browser.contribution.swt;

import com.ti.browser.contribution.IBrowser;
import com.ti.browser.contribution.IBrowserContextMenu;
import com.ti.browser.contribution.IBrowserFunction;
import com.ti.browser.internal.TIBrowserPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;

public class SWTBrowser implements IBrowser {

    /**
     * The wrapped widget, returned by getControl and disposed by dispose.
     */
    private final Browser browser;

	public SWTBrowser(Browser browser) {
		this.browser = browser;
	}

	@Override
	public void setFocus() {
		this.browser.setFocus();
	}
	
	@Override
	public double getZoomLevel() {
		return 0.0; // zooming not supported
	}
	
	@Override
	public void setZoomLevel(double zoom) {
		// Combined with TIBrowser's keyboard zoom, Ctrl+'+' computes 0.0 + 1.0 = 1.0 and passes it
		// here, and the page's zoom stays unchanged.
		TIBrowserPlugin.log("SWTBrowser.setZoomLevel is not supported");
		// zooming not supported
	}
	
	@Override
	public Display getDisplay() {
	    return this.browser.getDisplay();
	}
	
	@Override
	public Control getControl() {
	    return this.browser;
	}
	
	@Override
	public void dispose() {
		this.browser.dispose();
	}

	@Override
	public void setUrl(String url) {
	     this.browser.setUrl(url);
	}

	@Override
    public String getUrl() {
        return this.browser.getUrl();
    }
	
	@Override
	public void refresh() {
	    this.browser.refresh();
	}
	
    @Override
    public void stop() {
        this.browser.stop();
    }
	
	@Override
	public boolean isForwardEnabled() {
	    return this.browser.isForwardEnabled();
	}

	@Override
	public boolean forward() {
	    return this.browser.forward();
	}
	
	@Override
	public boolean isBackEnabled() {
	    return this.browser.isBackEnabled();
	}

	@Override
	public boolean back() {
	    return this.browser.back();
	}

	@Override
    public boolean execute(String script) {
        return this.browser.execute(script);
    }
	
	@Override
    public Object evaluate(String script) {
        return this.browser.evaluate(script);
    }
	
	@Override
    public void addLocationListener(LocationListener listener) {
        this.browser.addLocationListener(listener);
    }
	
	@Override
    public void removeLocationListener(LocationListener listener) {
	    this.browser.removeLocationListener(listener);
    }
	
	@Override
    public void addProgressListener(ProgressListener listener) {
        this.browser.addProgressListener(listener);
    }
	
	@Override
    public void removeProgressListener(ProgressListener listener) {
	    this.browser.removeProgressListener(listener);
    }
	
	@Override
    public void addKeyListener(KeyListener listener) {
        this.browser.addKeyListener(listener);
    }
	
	@Override
    public void removeKeyListener(KeyListener listener) {
	    this.browser.removeKeyListener(listener);
    }
	
	@Override
    public void addOpenWindowListener(OpenWindowListener listener) {
        this.browser.addOpenWindowListener(listener);
    }
	
	@Override
    public void removeOpenWindowListener(OpenWindowListener listener) {
        this.browser.removeOpenWindowListener(listener);
    }
	
	@Override
    public void addFunction(String name, IBrowserFunction listener) {
		// The BrowserFunction constructor installs the function into the widget, so the anonymous
		// instance needs no stored reference; the JavaScript arguments go to the listener, and its
		// return value goes back to the script.
		new BrowserFunction(this.browser, name) {
			public Object function(Object[] arguments) {
				return listener.execute(arguments);
			}
		};
	}
	
	@Override
    public void addContextMenu(int id, String label, final IBrowserContextMenu listener) {
	    // The widget must already have a menu, such as the empty pop-up menu that
	    // SWTBrowserContributor.createBrowser sets; SWT rejects a null parent menu.
	    MenuItem mi = new MenuItem(this.browser.getMenu(), SWT.NONE);
	    mi.setText(label);
	    mi.addSelectionListener(new SelectionListener() {
	        @Override
	        public void widgetSelected(SelectionEvent e) {
	            // Display and URL are read when the item is chosen, so the callback sees the page
	            // shown at click time; the event's detail value is passed as the int argument.
	            listener.menuSelected(browser.getDisplay(), browser.getUrl(), e.detail);
	        }
	        @Override
	        public void widgetDefaultSelected(SelectionEvent e) {
	        }
	    });
    }
}
