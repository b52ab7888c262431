/*
 * Engine-neutral browser operations shared by the public and contributor interfaces: lifecycle,
 * display and control access, focus, zoom, navigation and history, script execution, and
 * registration of SWT location, progress, key and open-window listeners.
 */
package com.ti.browser.base;

import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The browser widget interface. 
 */
public interface IBaseBrowser {
    
    void dispose();
    
    Display getDisplay();
    Control getControl();

    void setFocus();
    
    double getZoomLevel();
    /**
     * TIBrowser's keyboard zoom changes this value by 1.0 per Ctrl+'+' or Ctrl+'-' and sets it
     * back to 0 on Ctrl+'*'.
     */
    void setZoomLevel(double zoom); // use 0.0 for 100% zoom
	
    void setUrl(String url);
    String getUrl();
    void refresh();
    void stop();
    
    boolean isForwardEnabled();
    boolean forward();
    boolean isBackEnabled();
    boolean back();
    
    /**
     * execute reports success as a boolean, while evaluate returns the script's value; TIBrowser
     * turns a thrown failure into false or null respectively.
     */
    boolean execute(String script);
    Object evaluate(String script);
	
	void addLocationListener(LocationListener listener);
	void removeLocationListener(LocationListener listener);
	
	void addProgressListener(ProgressListener listener);
	void removeProgressListener(ProgressListener listener);
	
	void addKeyListener(KeyListener listener);
	void removeKeyListener(KeyListener listener);
	
	void addOpenWindowListener(OpenWindowListener listener);
	void removeOpenWindowListener(OpenWindowListener listener);
}
