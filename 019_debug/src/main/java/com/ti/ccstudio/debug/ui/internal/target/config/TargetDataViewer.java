/*
 * Tree viewer type for target configuration data; it adds no behavior of its own, and both
 * constructors pass straight to TreeViewer.
 */
package com.ti.ccstudio.debug.ui.internal.target.config;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * TreeViewer for TargetData.
 * 
 */
public class TargetDataViewer extends TreeViewer {

    /**
     * Constructor.
     */
    public TargetDataViewer(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Constructor.
     */
    public TargetDataViewer(Composite parent) {
        // Leaves the tree style to TreeViewer's default.
        super(parent);
    }

}
