package com.ti.ccstudio.debug.ui.tests;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.concurrent.Callable;

import com.ti.ccstudio.core.properties.Property;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractPropertyViewerInputProvider;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.BreakpointPropertyPage;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.BreakpointUIUtils;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ITargetState;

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
		// Runs on the UI thread, because the editor and the toggle target are UI objects.
		return Workbench.ui(new Callable<String>() {
			public String call() throws Exception {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("toggle"); //$NON-NLS-1$
				// The project must not exist yet; the finally block deletes it, so the scenario
				// can run again.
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
					// Read between the two toggles: after the second one the breakpoint is
					// expected to be gone, so only the count is left to check.
					for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
						added.append(bp.getModelIdentifier()).append(':')
								.append(bp.getMarker().getAttribute(IMarker.LINE_NUMBER, -1));
					}
					target.toggleLineBreakpoints(editor, line4);
					return target.getClass().getSimpleName() + " " + added + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ DebugPlugin.getDefault().getBreakpointManager().getBreakpoints().length;
				} finally {
					// Closed without saving and the project deleted even when a step fails, so
					// later scenarios start without it.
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
					// Removed from the manager and its marker deleted, so no later scenario sees
					// this breakpoint.
					DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
				}
			}
		});
	}

	/**
	 * Loads the program file on the connected CPU and sets a breakpoint at main; on its property
	 * page sets Debugger Response.Skip Count to 1 as its table's editor does and presses OK.
	 * Then runs the CPU twice (halting it in between), through the debug server.
	 *
	 * @return the skip count of the target's breakpoint, and the program counter after each run
	 */
	public static String skipCountOnPage(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		final CCSBreakpoint bp = new CCSBreakpoint(BigInteger.valueOf(ProgramFile.MAIN), 32, 0, true);
		try {
			AbstractDebugHandler.getContainerDMContext(new ThreadDMContext[] { thread }).loadProgram(ProgramFile.write());
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(bp);
			// The load and the setting of the breakpoint on the target are asynchronous; the page
			// needs the target breakpoint (bpDmc), and the program counter at the entry point
			// shows that the load is done.
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return bp.getData() instanceof BreakpointTargetData && ((BreakpointTargetData) bp.getData()).bpDmc != null
							&& pc(thread) == ProgramFile.ENTRY;
				}
			}, 10000);
			Workbench.ui(new Callable<Object>() {
				public Object call() throws Exception {
					Shell shell = new Shell(Workbench.window().getShell());
					try {
						BreakpointPropertyPage page = new BreakpointPropertyPage();
						page.setElement(bp);
						page.createControl(shell);
						// Reads the page's private field by name; renaming fProvider breaks this
						// scenario.
						Field field = BreakpointPropertyPage.class.getDeclaredField("fProvider"); //$NON-NLS-1$
						field.setAccessible(true);
						AbstractPropertyViewerInputProvider provider = (AbstractPropertyViewerInputProvider) field.get(page);
						// find gives null when no property has this name, and the next line then
						// fails.
						Property skip = find(provider.getRoot(), "Skip Count"); //$NON-NLS-1$
						skip.setValue("1"); //$NON-NLS-1$
						// The value is set, then the change is reported to the provider, as the
						// table's editor does; setting the value alone does not reach the
						// provider.
						provider.propertyChanged(skip, "1"); //$NON-NLS-1$
						return page.performOk();
					} finally {
						shell.dispose();
					}
				}
			});
			// The skip count is read back from the debug server's breakpoint, not from the page,
			// so the value sent to the target is what gets checked.
			com.ti.debug.engine.IBreakpoint dsBp = ((BreakpointTargetData) bp.getData()).bpDmc.getBreakpoint();
			long skipCount = ((IBreakpointIntegerProperty) BreakpointUIUtils.getProperty(dsBp.getProperties(),
					"Debugger Response.Skip Count")).getValue(); //$NON-NLS-1$
			thread.getUser().run();
			// Nothing marks the end of this run, so the program counter is read after a fixed 500
			// ms.
			Thread.sleep(500);
			String first = Long.toHexString(pc(thread));
			// The second run may start only from a halt, so it waits for the HALTED state first.
			thread.getUser().halt();
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return thread.getTask().getTargetState().getExecutionState() == ITargetState.ExecutionState.HALTED;
				}
			}, 10000);
			thread.getUser().run();
			// The second run must halt at main within 10 s.
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return pc(thread) == ProgramFile.MAIN;
				}
			}, 10000);
			return "skip=" + skipCount + "; first run pc=" + first + "; second run pc=" + Long.toHexString(pc(thread)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			// Runs even when a wait fails, so the breakpoint and the session never outlive the
			// scenario.
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
			MemoryScenarios.end();
		}
	}

	/**
	 * Depth-first, parent before children; returns the first property with this name, or null when
	 * there is none.
	 */
	private static Property find(Property property, String name) {
		if (name.equals(property.getName())) {
			return property;
		}
		for (Property child : property.getChildren()) {
			Property found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static long pc(ThreadDMContext thread) {
		IDspUser user = thread.getUser();
		// PC is read as an unsigned 32-bit value and widened to a long.
		IDspValue value = user.createDspValue(IDspValue.Type.UDATA32, 0);
		user.createDspRegister(user.getDspRegisterID("PC")).getDspValue(value, 0); //$NON-NLS-1$
		return value.toLongLong();
	}
}
