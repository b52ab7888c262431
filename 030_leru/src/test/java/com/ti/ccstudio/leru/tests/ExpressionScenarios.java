package com.ti.ccstudio.leru.tests;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.leru.model.ExportImport;
import com.ti.ccstudio.leru.model.QValueAction;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;

/**
 * Scenarios of the expressions: export and import, run in the platform, and, in the workbench
 * on the CPU of a launch with a program loaded, the commands on a row of the Expressions view.
 */
public class ExpressionScenarios {

	/**
	 * Exports the watch expressions "counter" and "main" as the Export command does once its
	 * file dialog has given the file, removes "counter", then imports the file as the Import
	 * command does.
	 *
	 * @return the exported file's lines, then the expressions after the import
	 */
	public static String exportImport() throws Exception {
		// The expression manager is global to the platform, so every expression added here is
		// removed again at the end.
		IExpressionManager manager = DebugPlugin.getDefault().getExpressionManager();
		IExpression counter = manager.newWatchExpression("counter"); //$NON-NLS-1$
		manager.addExpressions(new IExpression[] { counter, manager.newWatchExpression("main") }); //$NON-NLS-1$
		File file = File.createTempFile("expressions", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			ExportImport handler = new ExportImport();
			runJob(handler, "ExpressionExport", file.getPath()); //$NON-NLS-1$
			// Joining the lines and dropping whitespace between tags keeps the comparison
			// independent of the XML writer's line breaks and indentation.
			String exported = String.join("", Files.readAllLines(file.toPath())).replaceAll(">\\s+<", "><"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Removing "counter" before the import shows that Import adds only the missing
			// expressions: "counter" comes back and "main" is not doubled.
			manager.removeExpressions(new IExpression[] { counter });
			runJob(handler, "ExpressionImport", file.getPath()); //$NON-NLS-1$
			StringBuilder after = new StringBuilder();
			for (IExpression e : manager.getExpressions()) {
				after.append(after.length() > 0 ? "," : "").append(e.getExpressionText()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// No launch is made here, so end() is not called; the expressions are cleared
			// directly.
			manager.removeExpressions(manager.getExpressions());
			return exported + " -> " + after; //$NON-NLS-1$
		} finally {
			file.delete();
		}
	}

	/**
	 * Selects the row of "counter" in the Expressions view and runs View Memory at Address on it.
	 *
	 * @return the base address of the memory the Memory Browser then shows
	 */
	public static String viewMemoryAtAddress(String ccxml) throws Exception {
		SessionScenarios.launchWithProgram(ccxml);
		try {
			selectRow("counter"); //$NON-NLS-1$
			// The command is posted rather than run here; the wait below polls for the Memory
			// Browser it opens.
			SessionScenarios.runLater("com.ti.ccstudio.leru.viewmemory"); //$NON-NLS-1$
			final String[] shown = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					IViewPart browser = Workbench.window().getActivePage()
							.findView("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"); //$NON-NLS-1$
					// Until the browser is open and showing a rendering, the view or its selection
					// is missing, and the poll tries again.
					Object rendering = browser == null ? null
							: ((IStructuredSelection) browser.getSite().getSelectionProvider().getSelection())
									.getFirstElement();
					if (rendering instanceof IMemoryRendering) {
						shown[0] = "0x" + ((IMemoryBlockExtension) ((IMemoryRendering) rendering).getMemoryBlock()) //$NON-NLS-1$
								.getBigBaseAddress().toString(16);
						// The browser is hidden once it is read, so it is not left open after the
						// scenario.
						Workbench.window().getActivePage().hideView(browser);
					}
					return shown[0] != null;
				}
			}, 10000);
			return shown[0];
		} finally {
			deselect();
			SessionScenarios.end();
		}
	}

	/**
	 * Writes 0x4000 to "counter" (in data memory), selects its row in the Expressions view and
	 * chooses "Q-Value(15)" in the view's Q-Values menu.
	 *
	 * @return the row's columns afterwards
	 */
	public static String qValue(String ccxml) throws Exception {
		SessionScenarios.launchWithProgram(ccxml);
		try {
			IMemoryAccess memory = DebugUIUtils.getActiveDebugThreadDMContext().getTask().getMemoryAccess();
			// These are four one-byte values at 0x200, least significant first. Byte 1 is 0x40, so
			// the word reads 0x00004000 = 16384.
			IDspMemory word = memory.createDspMemory(memory.createDspValue(IDspValue.Type.UDATA32, 0x200), 4, (short) 1);
			for (int i = 0; i < 4; i++) {
				word.setDspValue(memory.createDspValue(IDspValue.Type.UDATA8, i == 1 ? 0x40 : 0), i);
			}
			memory.requestMemoryWrite(word, new IObjectEventListener<IMemoryAccessEventData>() {
				public void onEvent(IMemoryAccessEventData data) {
				}
			});
			final IDebugView view = selectRow("counter"); //$NON-NLS-1$
			Workbench.ui(new Callable<Object>() {
				public Object call() {
					// The action is given the view and its current selection as the platform
					// would, so that its menu acts on the row of "counter".
					QValueAction qvalues = new QValueAction();
					qvalues.init(view);
					qvalues.selectionChanged(new Action() {
					}, view.getViewer().getSelection());
					Menu bar = new Menu(view.getSite().getShell(), SWT.DROP_DOWN);
					try {
						for (MenuItem item : qvalues.getMenu(bar).getItems()) {
							if (item.getText().equals("Q-Value(15)")) { //$NON-NLS-1$
								// The item is checked before the Selection event, because the
								// listener may read the item's state.
								item.setSelection(true);
								item.notifyListeners(SWT.Selection, new Event());
							}
						}
					} finally {
						bar.dispose();
					}
					return null;
				}
			});
			final String[] row = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					row[0] = SessionScenarios.row(((Tree) view.getViewer().getControl()).getItems(), "counter"); //$NON-NLS-1$
					// Only the Q value holds a decimal point (0.5); before it appears, the row
					// still shows the integer.
					return row[0] != null && row[0].contains("."); //$NON-NLS-1$
				}
			}, 10000);
			return row[0];
		} finally {
			deselect();
			SessionScenarios.end();
		}
	}

	/**
	 * Chooses Binary, then Natural again, in the Expressions view's menu, Number Format, with the
	 * row of "PC" shown.
	 *
	 * @return the row's columns once it shows a binary value
	 */
	public static String viewNumberFormat(String ccxml) throws Exception {
		SessionScenarios.launchWithProgram(ccxml);
		final IDebugView view = selectRow("PC"); //$NON-NLS-1$
		final String[] row = new String[1];
		try {
			Workbench.ui(new Callable<Object>() {
				public Object call() {
					return ViewScenarios.items(ViewScenarios.viewMenu(view), "Number Format/Binary"); //$NON-NLS-1$
				}
			});
			// the value in the chosen format, without a refresh
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					row[0] = SessionScenarios.row(((Tree) view.getViewer().getControl()).getItems(), "PC"); //$NON-NLS-1$
					// A binary PC has at least 8 digits (0x100 is 100000000). Decimal 256 and hex
					// 0x100 both fail this pattern.
					return row[0].matches(".*\\|[01]{8,}\\|.*"); //$NON-NLS-1$
				}
			}, 5000);
			return row[0];
		} finally {
			// Natural is chosen again in finally, so that the view's format does not stay Binary
			// for later scenarios.
			Workbench.ui(new Callable<Object>() {
				public Object call() {
					return ViewScenarios.items(ViewScenarios.viewMenu(view), "Number Format/Natural"); //$NON-NLS-1$
				}
			});
			deselect();
			SessionScenarios.end();
		}
	}

	/**
	 * Chooses Disable, Enable, Edit Watch Expression... (making it "PC") and Remove in the context
	 * menu of the row of the watch expression "counter" in the Expressions view.
	 *
	 * @return the view's first row's first two columns after each, separated by " / "
	 */
	public static String watchExpressionActions(String ccxml) throws Exception {
		SessionScenarios.launchWithProgram(ccxml);
		try {
			IDebugView view = selectRow("counter"); //$NON-NLS-1$
			// Each pattern waits for that action's effect on the first row. Remove waits for "",
			// which only an empty view yields.
			return choose(view, "Disable", "counter\\|.*disabled.*") + " / " + choose(view, "Enable", "counter\\|\\w.*") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ " / " + choose(view, "Edit Watch Expression...", "PC\\|\\w.*") + " / " + choose(view, "Remove", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		} finally {
			deselect();
			SessionScenarios.end();
		}
	}

	/**
	 * Selects the first row, chooses the item of its context menu (in the edit dialog, enters "PC"
	 * and presses OK) and waits for the first row's columns to match the pattern.
	 *
	 * @return the first row's first two columns then, or "" when there is none
	 */
	private static String choose(final IDebugView view, final String item, final String pattern) throws Exception {
		final Tree tree = (Tree) view.getViewer().getControl();
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				view.getViewer().setSelection(new StructuredSelection(tree.getItem(0).getData()));
				// This is posted before the item runs. If the item opens the edit dialog, the
				// dialog's event loop runs it; for the other items, the only active shell is the
				// view's own, so nothing happens.
				tree.getDisplay().asyncExec(new Runnable() {
					public void run() {
						Shell dialog = tree.getDisplay().getActiveShell();
						if (dialog != null && dialog != tree.getShell()) {
							SessionScenarios.find(dialog, StyledText.class).setText("PC"); //$NON-NLS-1$
							Workbench.press(dialog, "OK"); //$NON-NLS-1$
						}
					}
				});
				return ViewScenarios.items(tree.getMenu(), item);
			}
		});
		final String[] row = new String[] { "" }; //$NON-NLS-1$
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With no rows the text is "", which matches only the empty pattern.
				row[0] = tree.getItemCount() == 0 ? "" : SessionScenarios.row(tree.getItems(), tree.getItem(0).getText()); //$NON-NLS-1$
				return row[0].matches(pattern);
			}
		}, 10000);
		// Keeps the first two columns, so "counter|int|16|..." becomes "counter|int".
		return row[0].replaceAll("^([^|]*\\|[^|]*).*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Clears the Expressions view's selection, which would outlive the launch. */
	static void deselect() throws Exception {
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				// The Expressions view may not be open; then there is no selection to clear.
				IViewPart view = Workbench.window().getActivePage().findView(IDebugUIConstants.ID_EXPRESSION_VIEW);
				if (view instanceof IDebugView) {
					((IDebugView) view).getViewer().setSelection(StructuredSelection.EMPTY);
				}
				return null;
			}
		});
	}

	/**
	 * Adds the watch expression, shows the Expressions view, waits for its row to show a value
	 * and selects it.
	 *
	 * @return the Expressions view
	 */
	static IDebugView selectRow(final String expression) throws Exception {
		IExpressionManager manager = DebugPlugin.getDefault().getExpressionManager();
		manager.addExpression(manager.newWatchExpression(expression));
		final IDebugView view = (IDebugView) SessionScenarios.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
		final TreeItem[] item = new TreeItem[1];
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (TreeItem i : ((Tree) view.getViewer().getControl()).getItems()) {
					// A row counts only once its value column (2) is filled, so the selection
					// lands on an evaluated expression.
					if (expression.equals(i.getText(0)) && i.getText(2).length() > 0) {
						item[0] = i;
					}
				}
				return item[0] != null;
			}
		}, 20000);
		// The wait gives up after 20 s without failing, so the missing row is reported here.
		if (item[0] == null) {
			throw new IllegalStateException("No row of " + expression); //$NON-NLS-1$
		}
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				view.getViewer().setSelection(new StructuredSelection(item[0].getData()));
				return null;
			}
		});
		return view;
	}

	/** Runs the handler's job of the given class (export or import of the file) to its end. */
	private static void runJob(ExportImport handler, String job, String file) throws Exception {
		// The job is a nested class of ExportImport, found by name. Its constructor is not public,
		// so it is made accessible before use.
		Class<?> c = Class.forName(ExportImport.class.getName() + "$" + job); //$NON-NLS-1$
		Constructor<?> ctor = c.getDeclaredConstructors()[0];
		ctor.setAccessible(true);
		// As an inner class, its first parameter is the enclosing handler, then the file, and
		// where there is one, a third argument that is passed as null.
		Job j = (Job) (ctor.getParameterCount() == 2 ? ctor.newInstance(handler, file)
				: ctor.newInstance(handler, file, null));
		j.schedule();
		// Joining makes sure the file is written, or read, before the next step uses it.
		j.join();
	}
}
