/*
 * Picks an engine contributor, builds the engine's IBrowser through it, and forwards nearly every
 * call to that delegate. On top of the delegate it keeps its own dispose listeners, wraps public
 * callback types in contributor-side ones, logs and absorbs script failures, and installs a key
 * listener for F5 refresh and Ctrl-based zoom. The delegate must exist before the built-in
 * JavaScript functions and the key listener are registered, since both go through it.
 */
package com.ti.browser.internal;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserContextMenu;
import com.ti.browser.ITIBrowserDisposeListener;
import com.ti.browser.ITIBrowserFunction;
import com.ti.browser.contribution.IBrowser;
import com.ti.browser.contribution.IBrowserContextMenu;
import com.ti.browser.contribution.IBrowserContributor;
import com.ti.browser.contribution.IBrowserFunction;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The browser widget implementation. 
 */
public class TIBrowser implements ITIBrowser {
	
	/**
	 * Evaluated once, when the class is initialized, from the plugin's default instance.
	 */
	public static final boolean isChrome = TIBrowserPlugin.getDefault().isChromeBrowser();
	
    /**
     * Adding the same listener twice keeps one entry, and the notification order is unspecified.
     */
    private final Set<ITIBrowserDisposeListener> disposeListeners = new HashSet<>();
	
	private final IBrowser browser;
	
	public TIBrowser(Composite parent) {
	    this(parent, null, null);
	}

    public TIBrowser(Composite parent, BrowserType browserType) {
        this(parent, browserType, null);
    }

	public TIBrowser(Composite parent, String url) {
        this(parent, null, url);
	}
	
	/**
	 * A null type selects the plugin's preferred contributor; otherwise the enum constant's name
	 * is the lookup key, so BrowserType.swt asks for "swt". A null url is passed through, and
	 * SWTBrowserContributor then loads no page.
	 */
	public TIBrowser(Composite parent, BrowserType browserType, String url) {
	    IBrowserContributor contributor;
        if (browserType == null) {
	        contributor = TIBrowserPlugin.getDefault().getPreferredBrowserContributor();
	    } else {
            contributor = TIBrowserPlugin.getDefault().getBrowserContributor(browserType.name());
	    }
	    browser = contributor.createBrowser(parent, url);
		
		// Must follow the delegate's creation because addFunction forwards to it.
		initCommonBrowserFunctions();
		
		addKeyListener(new KeyListener() {
			
			// Set by a press whose key code carries the CTRL bit and cleared only by a release
			// carrying that bit.
			boolean ctrlPressed = false;
			
	        @Override
	        public void keyReleased(KeyEvent e) {
	        	// F5 refreshes the page
	            if(e.keyCode == SWT.F5) {
	            	TIBrowser.this.refresh();
	            } else if((e.keyCode & SWT.CTRL) != 0) {
	        		ctrlPressed = false;
	        	}
	        }
	        
	        @Override
	        public void keyPressed(KeyEvent e) {
	        	if((e.keyCode & SWT.CTRL) != 0) {
	        		ctrlPressed = true;
	        	}
	        	// Zoom keys act only while Ctrl is held and the page reports enableZoom as true;
	        	// that script check runs on every key press while Ctrl is down.
	        	if(ctrlPressed && isZoomingEnabled()) {
		        	if(e.character == '+') {
		        		// Steps in whole units from the delegate's current level; for example, 0.0
		        		// becomes 1.0 and a second press gives 2.0.
		        		double level = TIBrowser.this.browser.getZoomLevel() + 1.0;
		        		TIBrowser.this.browser.setZoomLevel(level);
		        	} else if(e.character == '-') {
		        		double level = TIBrowser.this.browser.getZoomLevel() - 1.0;
		        		TIBrowser.this.browser.setZoomLevel(level);
		        	} else if(e.character == '*') {
		        		TIBrowser.this.browser.setZoomLevel(0);
        			}
	        	}
	        }
	    });
	}
	
	public IBrowser getBrowser() {
	    return browser;
	}
	
	/**
	 * Evaluates the page's global enableZoom. A null result gives false and a Boolean gives its
	 * value. Any other type fails the cast and is caught like a script error, also giving false.
	 * The call goes to the delegate directly, so these failures are not logged.
	 */
	private boolean isZoomingEnabled(){
		try {
			Object result = this.browser.evaluate("enableZoom");
			if(result==null) {
				return false;
			} else {
				return ((Boolean)result).booleanValue();
			}
		} catch (Throwable e) {
			return false;
		}
	}
	
	@Override
	public void dispose() {
	    // Iterates over a copy so a listener may add or remove dispose listeners during its
	    // callback; exceptions are swallowed so the remaining listeners and the delegate disposal
	    // still run.
	    for (ITIBrowserDisposeListener listener : new HashSet<>(disposeListeners)) {
	        try {
	            listener.onDisposing();
	        } catch (Throwable e) {
	            // ignore
	        }
	    }
		browser.dispose();
	    // A fresh copy, taken after the delegate is gone, reflects any removals made during
	    // onDisposing.
	    for (ITIBrowserDisposeListener listener : new HashSet<>(disposeListeners)) {
	        try {
	            listener.onDisposed();
	        } catch (Throwable e) {
	            // ignore
	        }
	    }
	}
	
	@Override
	public Display getDisplay() {
	    return this.browser.getDisplay();
	}
	
	@Override
	public Control getControl() {
	    return this.browser.getControl();
	}

	@Override
    public void setFocus() {
        this.browser.setFocus();
    }
	
	@Override
	public double getZoomLevel() {
	    return this.browser.getZoomLevel();
	}
	
	@Override
	public void setZoomLevel(double level) {
	    this.browser.setZoomLevel(level);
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
        // A thrown failure is logged and reported as false, so callers cannot tell it apart from
        // an ordinary false result.
        try {
        	return this.browser.execute(script);
        }catch (Throwable t){
            TIBrowserPlugin.log(t);
        	return false;
        }
    }
	
	@Override
    public Object evaluate(String script) {
        // Failures are logged and become null, so null means either a script with no value or an
        // exception.
        try {
	        return this.browser.evaluate(script);
        } catch (Throwable t) {
            TIBrowserPlugin.log(t);
            return null;
        }
    }
	
	@Override
    public void addFunction(String name, final ITIBrowserFunction listener) {
		// Adapts the public callback by passing the JavaScript arguments through unchanged and
		// returning the listener's result to the script.
		this.browser.addFunction(name, new IBrowserFunction() {
			@Override
			public Object execute(Object[] parameters) {
				return listener.execute(parameters);
			}
		});
	}
	
	@Override
    public void addContextMenu(int id, String label, final ITIBrowserContextMenu listener) {
	    this.browser.addContextMenu(id, label, new IBrowserContextMenu() {
	        @Override
	        public void menuSelected(Display display, String url, int x) {
	            listener.menuSelected(display, url, x);
	        }
	    });
    }
	
	@Override
    public void addDisposeListener(ITIBrowserDisposeListener listener) {
	    this.disposeListeners.add(listener);
	}
	   
    @Override
    public void removeDisposeListener(ITIBrowserDisposeListener listener) {
	    this.disposeListeners.remove(listener);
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

    /**
     * The two logging hooks are registered only when TIBrowserPlugin.DEBUG is on, while the
     * name-list function is always registered.
     */
    private void initCommonBrowserFunctions(){
        addHook_eclipseLog();
        addHook_eclipseLogEnabledFor();
        addHook_getCommonFunctionNames();
    }

    private void addHook_eclipseLog(){
        if(TIBrowserPlugin.DEBUG) {
            addFunction("$TI_eclipseLog", new ITIBrowserFunction(){
                @Override
                public Object execute(Object [] arguments){
                    // With no arguments, nothing is logged but true is still returned. A
                    // non-string first argument logs an empty message, and a missing or non-string
                    // second argument gives a null filter.
                    if (arguments != null && arguments.length > 0) {
                        String message = "";
                        String filterType = null;
                        if(arguments[0] instanceof String) {
                        	message = (String)arguments[0];
                        }
                        if(arguments.length > 1 && arguments[1] instanceof String) {
                        	filterType = (String)arguments[1];
                        }
                        TIBrowserPlugin.debug(message, filterType);
                    }
                    return true;
                }
            });
        }
    }

    private void addHook_eclipseLogEnabledFor(){
        if(TIBrowserPlugin.DEBUG) {
            addFunction("$TI_eclipseLogEnabledFor", new ITIBrowserFunction(){
                @Override
                public Object execute(Object [] arguments){
                    // Returns the trace flag for a string filter name, and false for absent or
                    // non-string input.
                    if (arguments != null && arguments.length > 0 && arguments[0] instanceof String) {
                        String filter = (String)arguments[0];
                        return TIBrowserPlugin.getTraceFlag(filter);
                    }
                    return false;
                }
            });
        }
    }

    private void addHook_getCommonFunctionNames(){
    	addFunction("$TI_getCommonFunctionNames", new ITIBrowserFunction(){
    		@Override
    		public Object execute(Object [] arguments){
                // The JSON-array string mirrors the DEBUG test used at registration, so it lists
                // exactly the hooks that exist.
                if(TIBrowserPlugin.DEBUG) {
        			return "[\"$TI_eclipseLog\",\"$TI_eclipseLogEnabledFor\",\"$TI_getCommonFunctionNames\"]";
                } else {
                	return "[\"$TI_getCommonFunctionNames\"]";
                }
    		}
    	});
    }
}
