package com.ti.ccstudio.debug.ui.tests;

import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ITargetConnection;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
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
			String stepped = pcBecomes(thread, 4);
			run("com.ti.ccstudio.debug.ui.command.reset"); //$NON-NLS-1$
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
			String loaded = pcBecomes(thread, ProgramFile.ENTRY);
			run("com.ti.ccstudio.debug.ui.command.goMain"); //$NON-NLS-1$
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
			return pcBecomes(thread, ProgramFile.ENTRY) + " " + symbol(thread, "main"); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			MemoryScenarios.end();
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
	 * Waits for the load dialog of the command, enters the file (and the code offset in a
	 * symbols dialog) and presses OK.
	 */
	private static void enterInLoadDialog(final String file, final String codeOffset) throws Exception {
		boolean entered = Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Shell shell : Display.getDefault().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && Workbench.texts(shell).startsWith("Program file")) { //$NON-NLS-1$
						Combo path = find(shell, Combo.class);
						path.setText(file);
						if (codeOffset != null) {
							find(shell, Text.class).setText(codeOffset);
						}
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
		return info == null ? "none" : info.getLValue().getLocation().getAddressString(); //$NON-NLS-1$
	}
}
