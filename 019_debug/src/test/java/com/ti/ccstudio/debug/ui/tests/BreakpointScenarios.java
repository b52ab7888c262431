package com.ti.ccstudio.debug.ui.tests;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.BreakpointPropertyPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Scenarios of the breakpoints UI, run in the workbench.
 */
public class BreakpointScenarios {

	/**
	 * Opens a C file of a project in an editor and toggles a breakpoint on its fourth line twice
	 * through the toggle target the platform finds for the editor, as a double click on the
	 * ruler does.
	 *
	 * @return the toggle target's class, the breakpoints after the first toggle (model and marker
	 *         line) and their number after the second
	 */
	public static String toggleLineBreakpoint() throws Exception {
		return Workbench.ui(new Callable<String>() {
			public String call() throws Exception {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("toggle"); //$NON-NLS-1$
				project.create(null);
				project.open(null);
				IFile file = project.getFile("main.c"); //$NON-NLS-1$
				file.create(new ByteArrayInputStream("int counter;\n\nint main(void) {\n\tcounter++;\n\treturn 0;\n}\n" //$NON-NLS-1$
						.getBytes("US-ASCII")), true, null); //$NON-NLS-1$
				IEditorPart editor = IDE.openEditor(Workbench.window().getActivePage(), file, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
				try {
					TextSelection line4 = new TextSelection(
							((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()), 31, 0);
					IToggleBreakpointsTarget target = DebugUITools.getToggleBreakpointsTargetManager()
							.getToggleBreakpointsTarget(editor, line4);
					target.toggleLineBreakpoints(editor, line4);
					StringBuilder added = new StringBuilder();
					for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
						added.append(bp.getModelIdentifier()).append(':')
								.append(bp.getMarker().getAttribute(IMarker.LINE_NUMBER, -1));
					}
					target.toggleLineBreakpoints(editor, line4);
					return target.getClass().getSimpleName() + " " + added + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ DebugPlugin.getDefault().getBreakpointManager().getBreakpoints().length;
				} finally {
					Workbench.window().getActivePage().closeEditor(editor, false);
					project.delete(true, null);
				}
			}
		});
	}

	/**
	 * Opens the property page of a breakpoint at 0x104 that no debug session has set on a target.
	 *
	 * @return whether the page is valid and the error it shows
	 */
	public static String propertyPageWithoutTarget() throws Exception {
		return Workbench.ui(new Callable<String>() {
			public String call() throws Exception {
				CCSBreakpoint bp = new CCSBreakpoint(BigInteger.valueOf(0x104), 32, 0, true);
				DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
				Shell shell = new Shell(Workbench.window().getShell());
				try {
					BreakpointPropertyPage page = new BreakpointPropertyPage();
					page.setElement(bp);
					page.createControl(shell);
					return page.isValid() + " " + page.getErrorMessage(); //$NON-NLS-1$
				} finally {
					shell.dispose();
					DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
				}
			}
		});
	}
}
