package com.ti.ccstudio.debug.ui.tests;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.internal.ui.memory.MemoryViewDecorator;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.debug.ui.memoryView.TIMemoryUIUtil;
import com.ti.ccstudio.debug.ui.memoryView.actions.CopyAction;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.MemoryDumperWizardPage;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRenderingControl;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ITargetConnection;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Scenarios of the memory rendering, run in the workbench on a connected simulated target.
 */
public class MemoryScenarios {

	/**
	 * Launches the target configuration file, connects its CPU, shows its memory at 0x100 in the
	 * Memory Browser, fills 16 bytes there as the Fill Memory action does, saves
	 * them to a file and loads the file at 0x110 as the Save and Load Memory actions do; the
	 * rendering reads the memory again when the target's memory changes.
	 *
	 * @return the text of the cell at 0x100 after the fill, the lines of the saved file, the text
	 *         of the cell at 0x110 after the load and whether it is marked changed
	 */
	public static String fillSaveLoad(String ccxml) throws Exception {
		final ThreadDMContext thread = launchAndConnect(ccxml);
		try {
			final MemoryRendering rendering = showRendering(0x100);
			final MemoryRenderingControl control = (MemoryRenderingControl) rendering.getRenderingControl();
			// Every operation gets the rendering's page, so the fill, save and load all address
			// the memory the rendering shows.
			int page = rendering.getMemoryPageNumber();

			LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters fill = parameters("0x100", "16", page); //$NON-NLS-1$ //$NON-NLS-2$
			fill.setFillData(0xA5);
			// The fill pattern is one unsigned byte, so the cell shows "A5" repeated; "(A5)+"
			// matches any number of bytes per cell.
			fill.setDspValueType(IDspValue.Type.UDATA8);
			TIMemoryUIUtil.fillMemory(thread, fill);
			// Waiting for the new text shows that the rendering read the memory again after the
			// fill.
			String filled = cellText(control, 0x100, "(A5)+"); //$NON-NLS-1$

			File file = File.createTempFile("memory", ".dat"); //$NON-NLS-1$ //$NON-NLS-2$
			// Only the unique path is kept. Once the file is deleted, a non-zero length below can
			// only come from the save.
			file.delete();
			LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters save = parameters("0x100", "16", page); //$NON-NLS-1$ //$NON-NLS-2$
			set(save, "fileType", MemoryDumperWizardPage.SupportedFileFormatType.TI_RAW); //$NON-NLS-1$
			set(save, "absolutePath", file.getPath()); //$NON-NLS-1$
			save.setPath(file.getPath());
			TIMemoryUIUtil.saveMemory(thread, save);
			final File saved = file;
			// The save may finish after the call returns. Lines are counted only once the file has
			// content, or once 10 s have passed.
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return saved.length() > 0;
				}
			}, 10000);
			int lines = Files.readAllLines(file.toPath()).size();

			LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters load = parameters("0x110", "16", page); //$NON-NLS-1$ //$NON-NLS-2$
			set(load, "fileType", MemoryDumperWizardPage.SupportedFileFormatType.TI_RAW); //$NON-NLS-1$
			load.setPath(file.getPath());
			TIMemoryUIUtil.loadMemory(thread, load);
			// The load goes to 0x110, which is 0x100 + 16, right after the filled bytes. Its cell
			// should show the same text as the filled one.
			String loaded = cellText(control, 0x110, filled);
			boolean changed = control.isChanged(BigInteger.valueOf(0x110));
			file.delete();
			return "filled=" + filled + "; saved lines=" + lines + "; loaded=" + loaded + "; changed=" + changed; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} finally {
			// Always run, so the next scenario starts with no launch, no Memory Browser and no
			// dialogs.
			end();
		}
	}

	/**
	 * Shows the memory at 0x100 in the Memory Browser, scrolls its columns half a row to the right
	 * and copies the visible cells with the Copy action.
	 *
	 * @return the lines copied and those with fewer cells than the columns shown
	 */
	public static String copyScrolled(String ccxml) throws Exception {
		launchAndConnect(ccxml);
		try {
			final MemoryRenderingControl control = (MemoryRenderingControl) showRendering(0x100).getRenderingControl();
			// Any text will do: this only waits until the rendering has filled its cells before
			// scrolling.
			cellText(control, 0x100, ".+"); //$NON-NLS-1$
			return Workbench.ui(new Callable<String>() {
				public String call() throws Exception {
					// Scrolls by half the visible columns, for example 4 of 8, so the first row
					// copied starts mid-row.
					control.handleHorizontalScroll(control.getVisibleColumnCount() / 2);
					control.setFocus();
					// by reflection: this bundle does not see the traditional rendering's type the action takes
					((IAction) CopyAction.class.getConstructor(MemoryRenderingControl.class.getSuperclass()).newInstance(control)).run();
					// The clipboard is disposed after reading. Its text is null when it holds no
					// text, and then no line is counted.
					Clipboard clipboard = new Clipboard(control.getDisplay());
					String text = (String) clipboard.getContents(TextTransfer.getInstance());
					clipboard.dispose();
					int lines = 0, shorter = 0;
					// split drops trailing empty strings, so a final newline adds no line.
					for (String line : text == null ? new String[0] : text.split("\n")) { //$NON-NLS-1$
						lines++;
						// trim also drops leading and trailing tabs. For example, with 8 columns
						// shown, "A5\tA5\tA5" has 3 cells and counts as shorter.
						shorter += line.trim().split("\t").length < control.getVisibleColumnCount() ? 1 : 0; //$NON-NLS-1$
					}
					return "lines=" + lines + "; shorter=" + shorter; //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		} finally {
			end();
		}
	}

	/** @return the parameters of a memory operation on the range of the page */
	private static LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters parameters(String address, String size,
			int page) throws Exception {
		// The constructor is not public. Each call builds a fresh instance, so fill, save and load
		// share no state.
		Constructor<LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters> c = LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters.class
				.getDeclaredConstructor();
		c.setAccessible(true);
		LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters p = c.newInstance();
		p.setAddressList(new String[] { address });
		p.setDataSizeList(new String[] { size });
		p.setMemoryPageNumber(page);
		p.setTypeSize(1);
		return p;
	}

	/** Sets a field the wizard sets from its pages. */
	private static void set(Object target, String field, Object value) throws Exception {
		// getDeclaredField looks only at the runtime class itself. A field declared in a
		// superclass throws NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Opens the Memory Browser, types the address in its address bar and presses Enter, as a user
	 * does: the browser shows the memory there in a rendering of the type bound as default to the
	 * block and holds that rendering as its selection, where its toolbar's actions find it.
	 */
	private static MemoryRendering showRendering(final long address) throws Exception {
		final MemoryBrowser browser = Workbench.ui(new Callable<MemoryBrowser>() {
			public MemoryBrowser call() throws Exception {
				return (MemoryBrowser) Workbench.window().getActivePage().showView(TIMemoryUIUtil.MEMORY_BROWSER_ID);
			}
		});
		// The address bar is put in after the view opens. Looking for its field before the
		// property is set would find the wrong children.
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return browser.getControl().getData(MemoryViewDecorator.GOTOADDRESS_WIDGET_PROP) != null;
			}
		}, 10000);
		return Workbench.ui(new Callable<MemoryRendering>() {
			public MemoryRendering call() {
				// the expression field of the address bar the decorator put in
				Composite bar = (Composite) ((Composite) browser.getControl()).getChildren()[0];
				Text text = (Text) ((Composite) bar.getChildren()[0]).getChildren()[0];
				text.setText("0x" + Long.toHexString(address)); //$NON-NLS-1$
				// DefaultSelection is what Enter sends in a single-line Text, so the browser's
				// go-to-address listener runs.
				text.notifyListeners(SWT.DefaultSelection, new Event());
				// The selection is read in the same display-thread call, right after the listener
				// has run.
				return (MemoryRendering) ((IStructuredSelection) browser.getSite().getSelectionProvider().getSelection())
						.getFirstElement();
			}
		});
	}

	/**
	 * Waits until the rendering shows the cell of the address with a text that matches the
	 * pattern and returns its text (the last shown when none matched in time).
	 */
	private static String cellText(final MemoryRenderingControl control, final long address, final String expected)
			throws Exception {
		final String[] text = new String[1];
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				text[0] = control.getCellText(BigInteger.valueOf(address), false);
				// The text is null while the cell is not rendered. String.matches must match the
				// whole text, so patterns need no anchors.
				return text[0] != null && text[0].matches(expected);
			}
		}, 10000);
		// On timeout this returns the last text read, which may be null.
		return text[0];
	}

	/**
	 * Waits until no launch is in progress (the previous session has ended, its dialogs closed)
	 * and removes the ended launches, so that the next launch is the Debug view's only one.
	 */
	static void awaitNoLaunch() throws Exception {
		// Dialogs are closed on every turn because a shown prompt, such as the licence refusal,
		// can keep the launch in progress.
		long end = System.currentTimeMillis() + 30000;
		while (!CCSLaunch.getCanLaunch() && System.currentTimeMillis() < end) {
			closeDialogs();
			Thread.sleep(100);
		}
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Only terminated launches are removed; one still running after 30 s stays in the view.
		for (ILaunch launch : manager.getLaunches()) {
			if (launch.isTerminated()) {
				manager.removeLaunch(launch);
			}
		}
	}

	/**
	 * Launches the target configuration file until the Debug view shows the launch's first CPUs: a
	 * launch whose CPUs the view has not shown within 10 s (the session ends at its licence step) is
	 * left to end and launched again, twice at most.
	 */
	private static void launchUntilShown(final String ccxml, final int cpus) throws Exception {
		// Three attempts: the first launch and at most two more.
		for (int attempt = 0; attempt < 3; attempt++) {
			awaitNoLaunch();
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
					// Item 0 is the launch and its children are the CPUs. The wanted CPU's item
					// must hold its view-model context, not just exist.
					return tree.getItemCount() > 0 && tree.getItems()[0].getItemCount() >= cpus
							&& tree.getItems()[0].getItems()[cpus - 1].getData() instanceof IDMVMContext;
				}
			}, 10000);
			// After the third failed attempt this returns without error, and callers read whatever
			// the view shows.
			if (shown) {
				return;
			}
		}
	}

	/**
	 * Launches the target configuration file, selects its CPU in the Debug view and connects it
	 * with the Connect Target command.
	 */
	static ThreadDMContext launchAndConnect(final String ccxml) throws Exception {
		launchUntilShown(ccxml, 1);
		final ThreadDMContext thread = Workbench.ui(new Callable<ThreadDMContext>() {
			public ThreadDMContext call() throws Exception {
				IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				// First CPU of the first launch. awaitNoLaunch has removed the ended launches, so
				// this is the one just started.
				TreeItem cpu = ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0];
				// The connect handler acts on the Debug view's selection, so the selection must be
				// set before the command runs.
				view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
				return (ThreadDMContext) ((IDMVMContext) cpu.getData()).getDMContext();
			}
		});
		// Returns only once both the connection and the execution context report connected.
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thread.getTask().getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED
						&& thread.getExecutionDMContext().isConnected();
			}
		}, 10000);
		return thread;
	}

	/**
	 * Launches the target configuration file and selects its first CPUs in the Debug view.
	 *
	 * @return their contexts
	 */
	static ThreadDMContext[] launchAndSelectAll(final String ccxml, final int cpus) throws Exception {
		launchUntilShown(ccxml, cpus);
		return Workbench.ui(new Callable<ThreadDMContext[]>() {
			public ThreadDMContext[] call() throws Exception {
				IDebugView view = (IDebugView) Workbench.window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				TreeItem[] items = ((Tree) view.getViewer().getControl()).getItems()[0].getItems();
				// cpus must not exceed the CPUs shown; otherwise the index runs past the items.
				Object[] selected = new Object[cpus];
				ThreadDMContext[] threads = new ThreadDMContext[cpus];
				for (int i = 0; i < cpus; i++) {
					selected[i] = items[i].getData();
					threads[i] = (ThreadDMContext) ((IDMVMContext) selected[i]).getDMContext();
				}
				// One selection of all the CPUs, so the commands run afterwards act on every one
				// of them.
				view.getViewer().setSelection(new StructuredSelection(selected));
				return threads;
			}
		});
	}

	/**
	 * Closes the Memory Browser and the dialogs shown (the launch's licence refusal among them),
	 * waits for the launches to end and removes them.
	 */
	static void end() throws Exception {
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				IViewPart view = Workbench.window().getActivePage().findView(TIMemoryUIUtil.MEMORY_BROWSER_ID);
				if (view != null) {
					// Hiding the view disposes it, so the next scenario gets a new Memory Browser.
					Workbench.window().getActivePage().hideView(view);
				}
				return null;
			}
		});
		// One 30 s deadline is shared by all the launches, not 30 s for each.
		long end = System.currentTimeMillis() + 30000;
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				closeDialogs();
				Thread.sleep(100);
			}
			// Removed even when the deadline passed and the launch has not ended.
			manager.removeLaunch(launch);
		}
	}

	/** Closes the dialogs shown (the launch's licence refusal among them). */
	private static void closeDialogs() throws Exception {
		Workbench.ui(new Callable<Object>() {
			public Object call() {
				for (Shell shell : Display.getDefault().getShells()) {
					// Every other visible shell is closed, whatever it is, but never the workbench
					// window.
					if (!shell.isDisposed() && shell.isVisible() && shell != Workbench.window().getShell()) {
						shell.close();
					}
				}
				return null;
			}
		});
	}
}
