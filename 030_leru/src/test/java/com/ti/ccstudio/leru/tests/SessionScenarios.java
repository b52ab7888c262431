package com.ti.ccstudio.leru.tests;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.leru.model.FormatsContribution;
import com.ti.debug.engine.ITargetConnection;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Scenarios of the views' commands, run in the workbench on the CPU of a launch, selected in the
 * Debug view, connected and with a program loaded.
 */
public class SessionScenarios {

	/**
	 * Runs Add Global Variables in the Expressions view, searches "counter" in its dialog and
	 * adds what it finds.
	 *
	 * @return the watch expressions afterwards
	 */
	public static String addGlobalVariable(String ccxml) throws Exception {
		// The program path is kept so that its file name can be masked in the result.
		String program = launchWithProgram(ccxml);
		try {
			final IViewPart view = showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
			// the dialog searches the program of the view's debug context, which comes a little later
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return VMHandlerUtils.getVMProviderForPart(view) != null;
				}
			}, 10000);
			// The command is posted because it opens a modal dialog; search then finds and fills
			// that dialog from this thread.
			runLater("com.ti.ccstudio.leru.addGlobalVariable"); //$NON-NLS-1$
			search("counter"); //$NON-NLS-1$
			final String[] shown = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					shown[0] = expressions();
					// Waits until Add has produced at least one watch expression.
					return shown[0].length() > 0;
				}
			}, 10000);
			// For example, ".../program123.out" is cut to "program123.out", which is then replaced
			// with "<program>".
			return shown[0].replace(program.substring(program.lastIndexOf('/') + 1), "<program>"); //$NON-NLS-1$
		} finally {
			end();
		}
	}

	/**
	 * Runs Find in the Registers view and searches "PC" in its dialog.
	 *
	 * @return what the dialog shows for the match
	 */
	public static String findRegister(String ccxml) throws Exception {
		launchWithProgram(ccxml);
		try {
			showView(IDebugUIConstants.ID_REGISTER_VIEW);
			runLater("com.ti.ccstudio.leru.find"); //$NON-NLS-1$
			return search("PC"); //$NON-NLS-1$
		} finally {
			end();
		}
	}

	/**
	 * Fills the Registers view's Number Format menu as its menu does, chooses "Signed Int" in
	 * it, then fills it again.
	 *
	 * @return the items of the menu, the view's format afterwards and the item then checked
	 */
	public static String numberFormats(String ccxml) throws Exception {
		launchWithProgram(ccxml);
		try {
			final IViewPart view = showView(IDebugUIConstants.ID_REGISTER_VIEW);
			// a view brought to the front takes the debug context as its input a little later
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return VMHandlerUtils.getVMProviderForPart(view) != null;
				}
			}, 10000);
			return Workbench.ui(new Callable<String>() {
				public String call() {
					// The contribution is built by hand with the id and the site the workbench
					// would give it, then asked to fill a menu.
					FormatsContribution formats = new FormatsContribution();
					formats.setId("com.ti.ccstudio.leru.numberFormats"); //$NON-NLS-1$
					formats.initialize(view.getSite());
					Menu menu = new Menu(view.getSite().getShell(), SWT.DROP_DOWN);
					try {
						formats.fill(menu, 0);
						StringBuilder items = new StringBuilder();
						for (MenuItem item : menu.getItems()) {
							items.append(items.length() > 0 ? "," : "").append(item.getText()); //$NON-NLS-1$ //$NON-NLS-2$
							if (item.getText().equals("Signed Int")) { //$NON-NLS-1$
								item.setSelection(true);
								// The item is checked before the Selection event, as a click would
								// do.
								item.notifyListeners(SWT.Selection, new Event());
							}
						}
						// The view's format is read straight from its presentation context, not
						// from the menu.
						Object format = VMHandlerUtils.getVMProviderForPart(view).getPresentationContext()
								.getProperty("CurrentNumericStyle"); //$NON-NLS-1$
						// The old items are disposed so the second fill lists only its own items,
						// with the check reflecting the new format.
						for (MenuItem item : menu.getItems()) {
							item.dispose();
						}
						formats.fill(menu, 0);
						String checked = null;
						for (MenuItem item : menu.getItems()) {
							if (item.getSelection()) {
								checked = item.getText();
							}
						}
						return items + "; " + format + "; " + checked; //$NON-NLS-1$ //$NON-NLS-2$
					} finally {
						menu.dispose();
					}
				}
			});
		} finally {
			end();
		}
	}

	/**
	 * Shows the Registers view and waits for its register group to list the PC with its value.
	 *
	 * @return the register group's row and the PC's row: their name, value (the PC's as a decimal
	 *         number) and description columns
	 */
	public static String registerRow(String ccxml) throws Exception {
		launchWithProgram(ccxml);
		try {
			final IDebugView view = (IDebugView) showView(IDebugUIConstants.ID_REGISTER_VIEW);
			final String[] row = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					((AbstractTreeViewer) view.getViewer()).expandToLevel(2);
					row[0] = row(((Tree) view.getViewer().getControl()).getItems(), "PC"); //$NON-NLS-1$
					// "PC||" is the row before its value has arrived.
					return row[0] != null && !row[0].startsWith("PC||"); //$NON-NLS-1$
				}
			}, 20000);
			// the value as a number, whichever number format the view shows
			String[] columns = row[0].split("\\|"); //$NON-NLS-1$
			String group = Workbench.ui(new Callable<String>() {
				public String call() {
					return row(((Tree) view.getViewer().getControl()).getItems(), "Core Registers"); //$NON-NLS-1$
				}
			});
			// Long.decode takes both "0x100" and "256" and gives 256 for each.
			return group + " " + columns[0] + "|" + Long.decode(columns[1]) + "|" + columns[2]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			end();
		}
	}

	/**
	 * Sets R0 (where the program's function "start" has its parameter "count") to 5 and the page
	 * 1 word at 8 (its local "total", at R1 + 8) to 7, opens the Variables view, runs the CPU and
	 * halts it (through the debug server), as Resume and Suspend do, in "start".
	 *
	 * @return the Variables view's rows (name=value) once the halt has selected the top frame
	 */
	public static String frameVariables(String ccxml) throws Exception {
		launchWithProgram(ccxml);
		try {
			ThreadDMContext thread = Workbench.ui(new Callable<ThreadDMContext>() {
				public ThreadDMContext call() {
					IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
					// The first child of the first launch in the Debug view is the CPU's thread
					// context.
					return (ThreadDMContext) ((IDMVMContext) ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0].getData())
							.getDMContext();
				}
			});
			// The assignments go through the CPU's expression evaluator; their results are not
			// read.
			for (String assignment : new String[] { "R0 = 5", "*8 = 7" }) { //$NON-NLS-1$ //$NON-NLS-2$
				thread.getTask().getExpressionEvaluator().requestEvaluation(assignment, data -> {
				});
			}
			final IDebugView view = (IDebugView) showView(IDebugUIConstants.ID_VARIABLE_VIEW);
			// Running and then halting makes the halt select the top frame, in "start", which the
			// Variables view then shows.
			thread.getUser().run();
			thread.getUser().halt();
			final String[] rows = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					rows[0] = ""; //$NON-NLS-1$
					for (TreeItem item : ((Tree) view.getViewer().getControl()).getItems()) {
						rows[0] += (rows[0].isEmpty() ? "" : " ") + item.getText(0) + "=" + item.getText(2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					// Done once every row has a value: an empty last value ends in '=', and an
					// empty value elsewhere leaves "= ".
					return rows[0].length() > 0 && !rows[0].endsWith("=") && !rows[0].contains("= "); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}, 20000);
			return rows[0];
		} finally {
			end();
		}
	}

	/**
	 * Loads a GEL file whose hotmenu function sets R5 on the CPU, as Tools > Load GEL File does, and
	 * chooses the function in the Scripts menu.
	 *
	 * @return the Scripts menu's items and R5 afterwards
	 */
	public static String gelMenu(String ccxml) throws Exception {
		launchWithProgram(ccxml);
		try {
			final ThreadDMContext thread = Workbench.ui(new Callable<ThreadDMContext>() {
				public ThreadDMContext call() {
					IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
					return (ThreadDMContext) ((IDMVMContext) ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0].getData())
							.getDMContext();
				}
			});
			File gel = File.createTempFile("menu", ".gel"); //$NON-NLS-1$ //$NON-NLS-2$
			gel.deleteOnExit();
			Files.write(gel.toPath(), "menuitem \"Board\";\nhotmenu SetR5()\n{\n\tR5 = 1234;\n}\n".getBytes("US-ASCII")); //$NON-NLS-1$ //$NON-NLS-2$
			thread.getTask().getExpressionEvaluator().requestEvaluation("GEL_LoadGel(\"" + gel + "\")", data -> { //$NON-NLS-1$ //$NON-NLS-2$
			});
			final String[] items = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					items[0] = Workbench.ui(new Callable<String>() {
						public String call() {
							for (MenuItem item : Workbench.window().getShell().getMenuBar().getItems()) {
								// The '&' mnemonic marker is removed, so "&Scripts" matches
								// "Scripts".
								if (item.getText().replace("&", "").equals("Scripts")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									return ViewScenarios.items(item.getMenu(), "Board/SetR5"); //$NON-NLS-1$
								}
							}
							return ""; //$NON-NLS-1$
						}
					});
					return items[0].contains("Board"); //$NON-NLS-1$
				}
			}, 10000);
			final long[] r5 = new long[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Each poll asks for R5 again and gives the answer 100 ms to arrive. A value
					// of 0 counts as not written yet.
					thread.getTask().getExpressionEvaluator().requestEvaluation("R5", data -> r5[0] = data.getTargetData().toLongLong()); //$NON-NLS-1$
					Thread.sleep(100);
					return r5[0] != 0;
				}
			}, 5000);
			return items[0] + " R5=" + r5[0]; //$NON-NLS-1$
		} finally {
			end();
		}
	}

	/** @return the texts of the columns of the row under the items named so, separated by '|' */
	static String row(TreeItem[] items, String name) {
		for (TreeItem item : items) {
			if (name.equals(item.getText(0))) {
				StringBuilder sb = new StringBuilder();
				// A tree without columns reports 0 columns but still has the text of column 0, so
				// at least one is read.
				for (int i = 0; i < Math.max(1, item.getParent().getColumnCount()); i++) {
					sb.append(i > 0 ? "|" : "").append(item.getText(i)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return sb.toString();
			}
			// The search is depth first, and the first match in tree order wins.
			String found = row(item.getItems(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Waits for the search dialog of the command, enters the pattern, waits for the first match
	 * to be listed and selected and presses OK.
	 *
	 * @return what the dialog showed then
	 */
	private static String search(final String pattern) throws Exception {
		final Shell[] dialog = new Shell[1];
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Shell shell : Display.getDefault().getShells()) {
					// The search dialog is told from other shells by its texts beginning with
					// "Enter a name".
					if (!shell.isDisposed() && shell.isVisible() && Workbench.texts(shell).startsWith("Enter a name")) { //$NON-NLS-1$
						dialog[0] = shell;
						find(shell, Text.class).setText(pattern);
						return true;
					}
				}
				return false;
			}
		}, 10000);
		if (dialog[0] == null) {
			throw new IllegalStateException("No search dialog"); //$NON-NLS-1$
		}
		final String[] shown = new String[1];
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Table table = find(dialog[0], Table.class);
				shown[0] = Workbench.texts(dialog[0]) + (table.getItemCount() > 0 ? "|" + table.getItem(0).getText() : ""); //$NON-NLS-1$ //$NON-NLS-2$
				// OK takes the selected match: wait for the dialog to select it
				return shown[0].contains("1 items") && table.getSelectionCount() > 0; //$NON-NLS-1$
			}
		}, 10000);
		Workbench.ui(new Callable<Boolean>() {
			public Boolean call() {
				return Workbench.press(dialog[0], "OK"); //$NON-NLS-1$
			}
		});
		return shown[0];
	}

	/** @return the watch expressions' texts, separated by ',' */
	static String expressions() {
		StringBuilder sb = new StringBuilder();
		for (IExpression e : DebugPlugin.getDefault().getExpressionManager().getExpressions()) {
			sb.append(sb.length() > 0 ? "," : "").append(e.getExpressionText()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	/**
	 * Depth-first search for the first control of the type, the given control included; returns
	 * null when there is none.
	 */
	static <T extends Control> T find(Control control, Class<T> type) {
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

	/** Shows and activates the view. */
	static IViewPart showView(final String id) throws Exception {
		return Workbench.ui(new Callable<IViewPart>() {
			public IViewPart call() throws Exception {
				return Workbench.window().getActivePage().showView(id);
			}
		});
	}

	/**
	 * Waits for the command to be enabled in the active part, then runs it as its menu item
	 * does, after this call (it may open a dialog).
	 */
	static void runLater(final String commandId) throws Exception {
		final IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(commandId);
				// The enablement is recomputed from the current evaluation state, since the
				// command stays disabled until the active part has its debug context.
				command.setEnabled(handlers.getCurrentState());
				return command.isEnabled();
			}
		}, 10000);
		// Exceptions from the command are rethrown on the UI thread, because this call has already
		// returned.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					handlers.executeCommand(commandId, null);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * Launches the target configuration file, selects its CPU in the Debug view, connects it
	 * with the Connect Target command and loads a program file on it.
	 *
	 * @return the program file
	 */
	static String launchWithProgram(final String ccxml) throws Exception {
		// a launch whose CPU the Debug view has not shown within 10 s (the session ends at its
		// licence step) is left to end and launched again, twice at most
		for (int attempt = 0; attempt < 3; attempt++) {
			// the previous session has ended (its dialogs closed) and its launch is gone: the Debug
			// view shows this launch only
			long idle = System.currentTimeMillis() + 30000;
			// Waits up to 30 s for the previous session to allow a new launch, closing the dialogs
			// that would block it.
			while (!CCSLaunch.getCanLaunch() && System.currentTimeMillis() < idle) {
				closeDialogs();
				Thread.sleep(100);
			}
			// Terminated launches are removed, so the first item in the Debug view is this launch.
			for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
				if (launch.isTerminated()) {
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				}
			}
			Workbench.ui(new Callable<Object>() {
				public Object call() {
					CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml));
					return null;
				}
			});
			boolean shown = Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
					if (view == null) {
						return false;
					}
					((AbstractTreeViewer) view.getViewer()).expandToLevel(4);
					Tree tree = (Tree) view.getViewer().getControl();
					return tree.getItemCount() > 0 && tree.getItems()[0].getItemCount() > 0
							&& tree.getItems()[0].getItems()[0].getData() instanceof IDMVMContext;
				}
			}, 10000);
			if (shown) {
				break;
			}
		}
		final ThreadDMContext thread = Workbench.ui(new Callable<ThreadDMContext>() {
			public ThreadDMContext call() throws Exception {
				IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				TreeItem cpu = ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0];
				// The CPU is selected before Connect Target because the command acts on the Debug
				// view's selection.
				view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
				return (ThreadDMContext) ((IDMVMContext) cpu.getData()).getDMContext();
			}
		});
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thread.getTask().getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED;
			}
		}, 10000);
		String program = ProgramFile.write();
		// loadProgram returns an error text, or null once the program is loaded.
		String error = AbstractDebugHandler.getContainerDMContext(new ThreadDMContext[] { thread }).loadProgram(program);
		if (error != null) {
			throw new IllegalStateException(error);
		}
		return program;
	}

	/**
	 * Closes the dialogs shown (the launch's licence refusal among them), removes the watch
	 * expressions, waits for the launches to end and removes them.
	 */
	static void end() throws Exception {
		IExpressionManager expressions = DebugPlugin.getDefault().getExpressionManager();
		// The expressions are removed first, before their views lose the session.
		expressions.removeExpressions(expressions.getExpressions());
		long end = System.currentTimeMillis() + 30000;
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			// The 30 s deadline is shared by all launches; each launch is removed even once the
			// deadline has passed.
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				closeDialogs();
				Thread.sleep(100);
			}
			manager.removeLaunch(launch);
		}
	}

	/** Closes the dialogs shown (the launch's licence refusal among them). */
	private static void closeDialogs() throws Exception {
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				for (Shell shell : Display.getDefault().getShells()) {
					// Every visible shell except the main window is closed, the licence refusal
					// among them.
					if (!shell.isDisposed() && shell.isVisible() && shell != Workbench.window().getShell()) {
						shell.close();
					}
				}
				return null;
			}
		});
	}
}
