/*
 * Gives callers the Eclipse workbench part site of the implementing view.
 */
package com.ti.ccstudio.debug.cacheview.ui;

import org.eclipse.ui.IWorkbenchPartSite;

public interface ICtrvViewSite
{
    public IWorkbenchPartSite getSite();
}
