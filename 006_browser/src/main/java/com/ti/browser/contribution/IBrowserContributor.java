/*
 * Engine provider with a name, init and dispose, creating IBrowser instances inside a parent
 * composite.
 */
package com.ti.browser.contribution;

import org.eclipse.swt.widgets.Composite;

public interface IBrowserContributor {
    
    String getName();
    
    void init();
    void dispose();
    
    IBrowser createBrowser(Composite parent, String url);

}
