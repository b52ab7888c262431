/*
 * Exposes the workbench Problems view to scripts as an ITree. getControl reaches the view's viewer
 * through reflection on the getViewer method declared by ExtendedMarkersView, wraps its SWT tree
 * once and caches the wrapper for later calls.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IProblemView;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.internal.views.markers.ExtendedMarkersView;

public class ProblemView extends View implements IProblemView {

    /**
     * Stays null until getControl succeeds, so a failed lookup is retried on the next call.
     */
    private ITree fTree;

    public ProblemView(final IViewPart viewPart) {
        super(viewPart, "org.eclipse.ui.views.ProblemView", new WorkbenchWindow(viewPart)); //$NON-NLS-1$
    }

    public ITree getControl() throws ScriptingException {
        if (this.fTree == null) {
            try {
				Viewer v = (Viewer) SWTAccessor.invokeDeclaredMethod(
				        this.fViewPart, ExtendedMarkersView.class, "getViewer", new Object[0]); //$NON-NLS-1$
				// Assumes the viewer is a StructuredViewer whose control is an SWT Tree; a
				// ClassCastException here lands in the catch below.
				this.fTree = new Tree((org.eclipse.swt.widgets.Tree) ((StructuredViewer)v).getControl(), this);
			} catch (Exception e) {
				// Any reflective or cast failure is handed to UIScripting.throwException, and
				// fTree is left unset.
				UIScripting.throwException(e);
			}
        }
        return this.fTree;
    }

}
