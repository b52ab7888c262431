package com.ti.ccstudio.debug.ui.tests;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.program.load.options.BuildBeforeLoadCheck;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.OSDebuggingDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ITargetConnection;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Scenarios of the run-control commands, run in the workbench on the CPU of a launch, selected
 * in the Debug view and connected; each runs one command as the menus and toolbars do.
 */
public class RunControlScenarios {

	/**
	 * Runs Disconnect Target on the connected CPU.
	 *
	 * @return the connection status once the command is done
	 */
	public static String disconnect(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			// The command acts on the CPU that launchAndConnect left selected in the Debug view.
			run("com.ti.ccstudio.debug.ui.command.disconnectTarget"); //$NON-NLS-1$
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return status(thread) == ITargetConnection.ConnectionStatus.DISCONNECTED;
				}
			}, 10000);
			return String.valueOf(status(thread));
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Steps the CPU one instruction on (through the debug server), then runs the default reset
	 * (CPU Reset) on it.
	 *
	 * @return the program counter after the step and after the reset
	 */
	public static String reset(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			thread.getUser().asmStepInto();
			// On this target one step moves the program counter from 0 to 4.
			String stepped = pcBecomes(thread, 4);
			run("com.ti.ccstudio.debug.ui.command.reset"); //$NON-NLS-1$
			// pcBecomes returns the last value read when it times out, so a failed reset still
			// shows where the counter is.
			return stepped + " " + pcBecomes(thread, 0);
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Runs Assembly Step Into on the CPU.
	 *
	 * @return the program counter before and after
	 */
	public static String assemblyStep(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			String before = Long.toHexString(pc(thread));
			run("com.ti.ccstudio.debug.ui.command.assemblyStepInto"); //$NON-NLS-1$
			return before + " " + pcBecomes(thread, 4);
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Loads the program file on the CPU (through the debugger core), then runs Go Main.
	 *
	 * @return the program counter after the load and after the command
	 */
	public static String goMain(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			String error = AbstractDebugHandler.getContainerDMContext(new ThreadDMContext[] { thread })
					.loadProgram(ProgramFile.write());
			// The load alone should set the program counter to the entry point, 0x100.
			String loaded = pcBecomes(thread, ProgramFile.ENTRY);
			run("com.ti.ccstudio.debug.ui.command.goMain"); //$NON-NLS-1$
			// Go Main should stop at main, 0x104.
			return error + " " + loaded + " " + pcBecomes(thread, ProgramFile.MAIN);
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Runs Load Program on the CPU and enters the program file in its dialog.
	 *
	 * @return the program counter afterwards (the program's entry point) and the address of main
	 */
	public static String loadProgram(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			run("com.ti.ccstudio.debug.ui.command.loadProgram"); //$NON-NLS-1$
			enterInLoadDialog(ProgramFile.write(), null);
			// The entry point, 0x100, then main's address as the loaded symbols give it.
			return pcBecomes(thread, ProgramFile.ENTRY) + " " + symbol(thread, "main"); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Runs Load Program on the CPU and enters the program file in its dialog, waits for Reload
	 * Program to be enabled, steps the CPU one instruction on and runs Reload Program.
	 *
	 * @return whether Reload Program became enabled, and the program counter after the step and
	 *         after the reload
	 */
	public static String reloadProgram(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			run("com.ti.ccstudio.debug.ui.command.loadProgram"); //$NON-NLS-1$
			enterInLoadDialog(ProgramFile.write(), null);
			pcBecomes(thread, ProgramFile.ENTRY);
			// Reload Program stays disabled until a program is loaded. A timeout is reported as
			// false, not thrown.
			boolean enabled = Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return PlatformUI.getWorkbench().getService(ICommandService.class)
							.getCommand("com.ti.ccstudio.debug.ui.command.reloadProgram").isEnabled(); //$NON-NLS-1$
				}
			}, 10000);
			thread.getUser().asmStepInto();
			// One step from the entry point, 0x100, lands on main, 0x104, so the reload's return
			// to 0x100 is visible.
			String stepped = pcBecomes(thread, ProgramFile.MAIN);
			run("com.ti.ccstudio.debug.ui.command.reloadProgram"); //$NON-NLS-1$
			return enabled + " " + stepped + " " + pcBecomes(thread, ProgramFile.ENTRY); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * With Rebuild program before loading set, runs the check that Load Program makes before it
	 * loads the program file of a project with a build error, and cancels the error prompt.
	 *
	 * @return whether the prompt was shown, and whether the program may be loaded
	 */
	public static String loadCheckWithBuildError() throws Exception {
		IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("stale"); //$NON-NLS-1$
		try {
			store.setValue("REBUILD_PROGRAM_BEFORE_LOADING", true); //$NON-NLS-1$
			project.create(null);
			project.open(null);
			IFile program = project.getFile("stale.out"); //$NON-NLS-1$
			program.create(new FileInputStream(ProgramFile.write()), true, null);
			// An error marker on the project gives it a build error without building anything.
			project.createMarker(IMarker.PROBLEM).setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			// Waits until no auto-build runs, so none overlaps the check.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			final BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(program.getLocation().toOSString());
			final boolean[] load = new boolean[1];
			// The check runs off the display thread, so the prompt it opens can be found and
			// answered from here.
			Thread loading = new Thread() {
				public void run() {
					load[0] = check.saveAndBuildIfNeeded();
				}
			};
			loading.start();
			boolean prompted = Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (Shell shell : Display.getDefault().getShells()) {
						// The prompt is recognised only by its title starting with "Errors".
						if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith("Errors")) { //$NON-NLS-1$
							return Workbench.press(shell, "Cancel"); //$NON-NLS-1$
						}
					}
					return false;
				}
			}, 10000);
			// The join waits at most 10 s. If the check has not finished, load[0] keeps its
			// default, false.
			loading.join(10000);
			return prompted + " " + load[0]; //$NON-NLS-1$
		} finally {
			// Always restored, and the project deleted, so later scenarios see the default and no
			// "stale" project.
			store.setToDefault("REBUILD_PROGRAM_BEFORE_LOADING"); //$NON-NLS-1$
			project.delete(true, null);
		}
	}

	/**
	 * Runs Load Symbols on the CPU and enters the program file with a code offset of 0x1000 in
	 * its dialog.
	 *
	 * @return the addresses of main and counter afterwards and the program counter
	 */
	public static String loadSymbols(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			run("com.ti.ccstudio.debug.ui.command.loadSymbol"); //$NON-NLS-1$
			enterInLoadDialog(ProgramFile.write(), "0x1000"); //$NON-NLS-1$
			// symbol returns "none" until the symbols are in, so this waits for the load to
			// finish.
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !"none".equals(symbol(thread, "main")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}, 10000);
			return symbol(thread, "main") + " " + symbol(thread, "counter") + " " + Long.toHexString(pc(thread)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Loads the program file on the CPU, runs it and halts it (through the debug server), as
	 * Resume and Suspend do, with the Variables view open.
	 *
	 * @return what the Debug view selects after the halt (its class and the frame's address) and
	 *         whether the Variables view shows that frame
	 */
	public static String haltSelectsTopFrame(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			final IDebugView variables = Workbench.ui(new Callable<IDebugView>() {
				public IDebugView call() throws Exception {
					return (IDebugView) Workbench.window().getActivePage().showView(IDebugUIConstants.ID_VARIABLE_VIEW);
				}
			});
			AbstractDebugHandler.getContainerDMContext(new ThreadDMContext[] { thread }).loadProgram(ProgramFile.write());
			pcBecomes(thread, ProgramFile.ENTRY);
			thread.getUser().run();
			// The halt is requested right after the run, so the program counter has no time to
			// leave the entry point.
			thread.getUser().halt();
			final Object[] selected = new Object[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
					selected[0] = ((IStructuredSelection) view.getViewer().getSelection()).getFirstElement();
					// the frame of the halt, not one selected before (at connect, at 0)
					return selected[0] instanceof IDMVMContext
							&& ((IDMVMContext) selected[0]).getDMContext() instanceof FrameDMContext
							&& ((FrameDMContext) ((IDMVMContext) selected[0]).getDMContext()).getFrameData().getAddress() != null
							&& ((FrameDMContext) ((IDMVMContext) selected[0]).getDMContext()).getFrameData().getAddress().getValue()
									.longValue() == ProgramFile.ENTRY
							&& selected[0].equals(variables.getViewer().getInput());
				}
			}, 10000);
			// Describes the selection even when the wait timed out: nothing, a data-model
			// context's class, or the element's class.
			String shown = selected[0] == null ? "nothing" : selected[0] instanceof IDMVMContext //$NON-NLS-1$
					? ((IDMVMContext) selected[0]).getDMContext().getClass().getSimpleName() : selected[0].getClass().getSimpleName();
			if (selected[0] instanceof IDMVMContext && ((IDMVMContext) selected[0]).getDMContext() instanceof FrameDMContext) {
				shown += " " + ((FrameDMContext) ((IDMVMContext) selected[0]).getDMContext()).getFrameData().getAddressAsString(); //$NON-NLS-1$
			}
			return shown + " variables=" + (selected[0] != null && selected[0].equals(variables.getViewer().getInput())); //$NON-NLS-1$
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Closes the open editors, loads the program file (whose source is not found) on the CPU and
	 * steps it twenty times (through the debug server), waiting at each halt for an editor to show
	 * its source.
	 *
	 * @return the number of editors open afterwards
	 */
	public static int stepsShowSourceInOneEditor(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			// Closing first means the count at the end holds only editors the halts opened.
			Workbench.ui(new Callable<Boolean>() {
				public Boolean call() {
					return Workbench.window().getActivePage().closeAllEditors(false);
				}
			});
			AbstractDebugHandler.getContainerDMContext(new ThreadDMContext[] { thread }).loadProgram(ProgramFile.write());
			pcBecomes(thread, ProgramFile.ENTRY);
			final Set<IEditorInput> shown = new HashSet<IEditorInput>();
			// Returns true only when an editor input not seen before appears. Equality is that of
			// IEditorInput.equals.
			Callable<Boolean> newSource = new Callable<Boolean>() {
				public Boolean call() throws Exception {
					boolean added = false;
					for (IEditorReference editor : Workbench.window().getActivePage().getEditorReferences()) {
						added |= shown.add(editor.getEditorInput());
					}
					return added;
				}
			};
			// Waits for the editor of the first halt, at the entry point.
			Workbench.waitFor(newSource, 10000);
			for (int i = 1; i <= 20; i++) {
				thread.getUser().asmStepInto();
				// After step i the counter is 0x100 + 4·i; for example, step 20 gives 0x150.
				pcBecomes(thread, ProgramFile.ENTRY + 4 * i);
				// When a step reuses a shown editor, this wait times out after 10 s. The result is
				// the editor count at the end.
				Workbench.waitFor(newSource, 10000);
			}
			return Workbench.ui(new Callable<Integer>() {
				public Integer call() {
					// Counted before the editors are closed.
					int editors = Workbench.window().getActivePage().getEditorReferences().length;
					Workbench.window().getActivePage().closeAllEditors(false);
					return editors;
				}
			});
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Launches a configuration of two CPUs and selects both in the Debug view; tries System
	 * Reset, connects both, steps each and runs System Reset again.
	 *
	 * @return whether the first try ran, and the program counters after the steps and after the
	 *         reset
	 */
	public static String systemReset(String ccxml) throws Exception {
		final ThreadDMContext[] threads = MemoryScenarios.launchAndSelectAll(ccxml, 2);
		try {
			// Tried while neither CPU is connected; the result is "ran" or "disabled".
			String before = tryRun("com.ti.ccstudio.debug.ui.command.systemReset"); //$NON-NLS-1$
			// Both CPUs are connected at once through their container context.
			AbstractDebugHandler.getContainerDMContext(threads).connect();
			String stepped = "";
			for (ThreadDMContext t : threads) {
				waitConnected(t, true);
				t.getUser().asmStepInto();
				// Each CPU steps from 0 to 4 before the reset.
				stepped += pcBecomes(t, 4) + " "; //$NON-NLS-1$
			}
			String after = tryRun("com.ti.ccstudio.debug.ui.command.systemReset"); //$NON-NLS-1$
			// After System Reset, both program counters are expected back at 0.
			return before + "; " + stepped + after + " " + pcBecomes(threads[0], 0) + " " + pcBecomes(threads[1], 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			MemoryScenarios.end();
		}
	}

	/**
	 * Sets a breakpoint at main on the connected CPU, tries Restore Debug State, disconnects the
	 * CPU with Disconnect Target and connects it again, runs Restore Debug State and tries it once
	 * more.
	 *
	 * @return whether each try ran and whether the breakpoint is on the target after the
	 *         reconnection and after the restore
	 */
	public static String restoreDebugState(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			final CCSBreakpoint platformBp = new CCSBreakpoint(BigInteger.valueOf(ProgramFile.MAIN), 32, 0, true);
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(platformBp);
			// The breakpoint reaches the target asynchronously; bpDmc is set once it has been set
			// there.
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return platformBp.getData() instanceof BreakpointTargetData
							&& ((BreakpointTargetData) platformBp.getData()).bpDmc != null;
				}
			}, 10000);
			final IBreakpoint bp = ((BreakpointTargetData) platformBp.getData()).bpDmc.getBreakpoint();
			String first = tryRun("com.ti.ccstudio.debug.ui.command.restoreDebugState"); //$NON-NLS-1$
			run("com.ti.ccstudio.debug.ui.command.disconnectTarget"); //$NON-NLS-1$
			waitConnected(thread, false);
			AbstractDebugHandler.getContainerDMContext(new ThreadDMContext[] { thread }).connect();
			waitConnected(thread, true);
			// Read right after the reconnection, before any restore.
			boolean reconnected = bp.isAdded();
			String restore = tryRun("com.ti.ccstudio.debug.ui.command.restoreDebugState"); //$NON-NLS-1$
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return bp.isAdded();
				}
			}, 10000);
			return first + " " + reconnected + " " + restore + " " + bp.isAdded() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ tryRun("com.ti.ccstudio.debug.ui.command.restoreDebugState"); //$NON-NLS-1$
		} finally {
			IBreakpointManager breakpoints = DebugPlugin.getDefault().getBreakpointManager();
			// Removes every breakpoint, not only this one, so later scenarios start with none.
			breakpoints.removeBreakpoints(breakpoints.getBreakpoints(), true);
			MemoryScenarios.end();
		}
	}

	/**
	 * Asks the connected CPU's OS debugging context, as the OS Debugging command's state does,
	 * and tries the command.
	 *
	 * @return whether OS debugging is on and can be enabled, and whether the command ran
	 */
	public static String osDebugging(String ccxml) throws Exception {
		final ThreadDMContext thread = MemoryScenarios.launchAndConnect(ccxml);
		try {
			OSDebuggingDMContext os = thread.getOSDebuggingContext();
			return os.isOSDebuggingEnabled() + " " + os.canEnableOSDebugging() + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ tryRun("com.ti.ccstudio.debug.ui.command.OSDebug"); //$NON-NLS-1$
		} finally {
			MemoryScenarios.end();
		}
	}

	/** Runs the command as its menu item does; returns "ran", or "disabled" when it is not enabled. */
	private static String tryRun(String commandId) throws Exception {
		// Only NotEnabledException becomes "disabled"; any other failure of the command
		// propagates.
		try {
			run(commandId);
			return "ran"; //$NON-NLS-1$
		} catch (NotEnabledException e) {
			return "disabled"; //$NON-NLS-1$
		}
	}

	private static void waitConnected(final ThreadDMContext thread, final boolean connected) throws Exception {
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The connection and the execution context must both agree with the wanted state,
				// whether connected or not.
				return (status(thread) == ITargetConnection.ConnectionStatus.CONNECTED) == connected
						&& thread.getExecutionDMContext().isConnected() == connected;
			}
		}, 10000);
	}

	/**
	 * Waits for the load dialog of the command, enters the file (and the code offset in a
	 * symbols dialog) and presses OK.
	 */
	private static void enterInLoadDialog(final String file, final String codeOffset) throws Exception {
		boolean entered = Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Shell shell : Display.getDefault().getShells()) {
					// The load dialog is recognised by its texts starting with "Program file".
					if (!shell.isDisposed() && shell.isVisible() && Workbench.texts(shell).startsWith("Program file")) { //$NON-NLS-1$
						// The first Combo in depth-first order is the path field and the first
						// Text is the code offset. find returns null when there is none.
						Combo path = find(shell, Combo.class);
						path.setText(file);
						if (codeOffset != null) {
							find(shell, Text.class).setText(codeOffset);
						}
						// A false result from press makes waitFor try again.
						return Workbench.press(shell, "OK"); //$NON-NLS-1$
					}
				}
				return false;
			}
		}, 10000);
		if (!entered) {
			throw new IllegalStateException("No load dialog"); //$NON-NLS-1$
		}
	}

	/**
	 * Depth-first, pre-order search: the control itself is returned when it has the type;
	 * otherwise null if nothing below it matches.
	 */
	private static <T extends Control> T find(Control control, Class<T> type) {
		if (type.isInstance(control)) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				T found = find(c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the command as its menu item does, on the display thread. */
	private static void run(final String commandId) throws Exception {
		Workbench.ui(new Callable<Object>() {
			public Object call() throws Exception {
				return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
			}
		});
	}

	private static ITargetConnection.ConnectionStatus status(ThreadDMContext thread) {
		return thread.getTask().getTargetConnection().getConnectionStatus2();
	}

	/** @return the CPU's program counter, as the debug server reads it */
	private static long pc(ThreadDMContext thread) {
		IDspUser user = thread.getUser();
		// A 32-bit unsigned value that the register read fills in.
		IDspValue value = user.createDspValue(IDspValue.Type.UDATA32, 0);
		user.createDspRegister(user.getDspRegisterID("PC")).getDspValue(value, 0); //$NON-NLS-1$
		return value.toLongLong();
	}

	/** Waits until the program counter has the value; returns it in hex (the last read if not). */
	private static String pcBecomes(final ThreadDMContext thread, final long value) throws Exception {
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pc(thread) == value;
			}
		}, 10000);
		return Long.toHexString(pc(thread));
	}

	/** @return the address of the loaded symbol, or "none" */
	private static String symbol(ThreadDMContext thread, String name) {
		ISymbolInfo info = thread.getTask().getSymbolManager().getSymbolPackage().lookupGlobalName(name);
		// lookupGlobalName returns null for a name with no loaded symbol.
		return info == null ? "none" : info.getLValue().getLocation().getAddressString(); //$NON-NLS-1$
	}
}
