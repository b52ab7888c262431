package com.ti.ccstudio.debug.cacheview.tests;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_MaxAdrsToDisplay;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_MinAdrsToDisplay;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowInvalidCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1DCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL1PCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL2CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowL3CacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyChangedCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyDirtyCacheLines;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperty_ShowOnlyMemoryDifferences;
import com.ti.ccstudio.debug.cacheview.ui.CtrvColorMgr;
import com.ti.ccstudio.debug.cacheview.ui.CtrvViewFilterDialog;
import com.ti.ccstudio.debug.cacheview.ui.internal.CtrvView;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.types.IStringEventListener;

import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Scenarios of the cache view, run in the workbench on a connected, halted simulated core.
 */
public class CacheViewScenarios {

	/** The address of the L1D tag RAM in the simulated C674x's device description */
	private static final long L1D_TAG_RAM = 0x01E20000L;

	/**
	 * Launches the target configuration file, connects its CPU, makes one L1D line valid (fills its
	 * tag with 0xA5 bytes), opens the Cache view from Show View and waits until it read the cache
	 * lines of the selected CPU from the target.
	 *
	 * @return the number of lines shown (after the view's filter) and the view's status message
	 */
	public static String openOnHaltedCore(String ccxml) throws Exception {
		try {
			final CtrvView view = open(launchAndConnect(ccxml));
			return ui(new Callable<String>() {
				public String call() {
					return "lines=" + view.getTable().getItemCount() + "; status=" + view.getStatusMessage(); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		} finally {
			end();
		}
	}

	/**
	 * Makes one L1D line valid (fills its tag with 0xA5 bytes), opens the Cache view from Show View
	 * and waits until it read the cache lines of the selected CPU from the target.
	 */
	private static CtrvView open(ThreadDMContext thread) throws Exception {
		// one valid L1D line: its tag word (the line address, bit 0 valid) at the L1D tag RAM
		IMemoryAccess memory = thread.getTask().getMemoryAccess();
		final String[] filled = new String[1];
		memory.requestMemoryFill(memory.createDspValue(IDspValue.Type.UDATA32, L1D_TAG_RAM), 0, 4,
				memory.createDspValue(IDspValue.Type.UDATA8, 0xA5), new IStringEventListener() {
					public void onEvent(String error) {
						filled[0] = error == null ? "" : error; //$NON-NLS-1$
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return filled[0] != null;
			}
		}, 10000);
		final CtrvView view = ui(new Callable<CtrvView>() {
			public CtrvView call() throws Exception {
				CtrvView view = (CtrvView) window().getActivePage().showView("com.ti.ccstudio.debug.ui.CtrvView"); //$NON-NLS-1$
				selectCpu();
				return view;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String status = view.getStatusMessage();
				return status != null && status.contains("read from target"); //$NON-NLS-1$
			}
		}, 30000);
		return view;
	}

	/**
	 * Opens the view as openOnHaltedCore does, selects the first row without a mouse press in the
	 * table, as the keyboard does, and runs the view's Copy (Edit > Copy, Ctrl+C).
	 *
	 * @return the first row's first cell and the text that Copy put on the clipboard, "cell=copied"
	 */
	public static String copyFirstRow(String ccxml) throws Exception {
		try {
			final CtrvView view = open(launchAndConnect(ccxml));
			return ui(new Callable<String>() {
				public String call() throws Exception {
					view.getTable().setSelection(0);
					view.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.COPY.getId()).run();
					Clipboard clipboard = new Clipboard(Display.getDefault());
					try {
						return view.getTable().getItem(0).getText(0) + "=" + clipboard.getContents(TextTransfer.getInstance()); //$NON-NLS-1$
					} finally {
						clipboard.dispose();
					}
				}
			});
		} finally {
			end();
		}
	}

	/**
	 * Opens the view as openOnHaltedCore does and asks its color manager for the memory level
	 * names of the memory server's coloring options.
	 *
	 * @return the names, or what the call threw
	 */
	public static String colorMgrMemoryNames(String ccxml) throws Exception {
		try {
			final CtrvView view = open(launchAndConnect(ccxml));
			return ui(new Callable<String>() {
				public String call() throws Exception {
					Field field = CtrvView.class.getDeclaredField("colorMgr"); //$NON-NLS-1$
					field.setAccessible(true);
					try {
						return String.valueOf(((CtrvColorMgr) field.get(view)).getCacheMemoryNames());
					} catch (RuntimeException e) {
						return e.toString();
					}
				}
			});
		} finally {
			end();
		}
	}

	/**
	 * Opens the view's Filter dialog on a core's address properties and closes its window instead
	 * of pressing OK.
	 *
	 * @return the listeners left on the min and max address properties' change and error events
	 */
	public static String filterDialogClosedWithoutOk() throws Exception {
		return ui(new Callable<String>() {
			public String call() {
				CtrvProperty_MinAdrsToDisplay min = new CtrvProperty_MinAdrsToDisplay(null, null);
				CtrvProperty_MaxAdrsToDisplay max = new CtrvProperty_MaxAdrsToDisplay(null, null, min);
				CtrvViewFilterDialog dialog = new CtrvViewFilterDialog(window().getShell(), "C674X_0", min, max, //$NON-NLS-1$
						new CtrvProperty_ShowInvalidCacheLines(), new CtrvProperty_ShowOnlyDirtyCacheLines(),
						new CtrvProperty_ShowOnlyChangedCacheLines(), new CtrvProperty_ShowOnlyMemoryDifferences(null),
						new CtrvProperty_ShowL1CacheLines(), new CtrvProperty_ShowL1DCacheLines(), new CtrvProperty_ShowL1PCacheLines(),
						new CtrvProperty_ShowL2CacheLines(), new CtrvProperty_ShowL3CacheLines(), new CtrvColorMgr());
				dialog.setBlockOnOpen(false);
				dialog.open();
				dialog.getShell().close();
				return "" + (min.getOnPropertyChangedEvent().getNumListeners() + min.getOnPropertyValidationErrorEvent().getNumListeners() //$NON-NLS-1$
						+ max.getOnPropertyChangedEvent().getNumListeners() + max.getOnPropertyValidationErrorEvent().getNumListeners());
			}
		});
	}

	/** Launches the file and connects the CPU the Debug view shows, as the user does. */
	private static ThreadDMContext launchAndConnect(final String ccxml) throws Exception {
		ui(new Callable<Object>() {
			public Object call() {
				CCSLauncher.launch(CCSLauncher.getTargetConfigurationFile(ccxml));
				return null;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				if (view == null) {
					return false;
				}
				((AbstractTreeViewer) view.getViewer()).expandToLevel(4);
				Tree tree = (Tree) view.getViewer().getControl();
				return tree.getItemCount() > 0 && tree.getItems()[0].getItemCount() > 0
						&& tree.getItems()[0].getItems()[0].getData() instanceof IDMVMContext;
			}
		}, 20000);
		final ThreadDMContext thread = ui(new Callable<ThreadDMContext>() {
			public ThreadDMContext call() throws Exception {
				IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
				TreeItem cpu = ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0];
				view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
				PlatformUI.getWorkbench().getService(IHandlerService.class)
						.executeCommand("com.ti.ccstudio.debug.ui.command.connectTarget", null); //$NON-NLS-1$
				return (ThreadDMContext) ((IDMVMContext) cpu.getData()).getDMContext();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thread.getTask().getTargetConnection().getConnectionStatus2() == ITargetConnection.ConnectionStatus.CONNECTED;
			}
		}, 10000);
		return thread;
	}

	/** Selects the CPU in the Debug view again: the debug context the views follow. */
	private static void selectCpu() {
		IDebugView view = (IDebugView) window().getActivePage().findView(IDebugUIConstants.ID_DEBUG_VIEW);
		TreeItem cpu = ((Tree) view.getViewer().getControl()).getItems()[0].getItems()[0];
		view.getViewer().setSelection(StructuredSelection.EMPTY);
		view.getViewer().setSelection(new StructuredSelection(cpu.getData()));
	}

	/** Closes the dialogs shown (the launch's licence refusal among them) and ends the launches. */
	private static void end() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches()) {
			while (!(launch.isTerminated() && CCSLaunch.getCanLaunch()) && System.currentTimeMillis() < end) {
				ui(new Callable<Object>() {
					public Object call() {
						for (Shell shell : Display.getDefault().getShells()) {
							if (!shell.isDisposed() && shell.isVisible() && shell != window().getShell()) {
								shell.close();
							}
						}
						return null;
					}
				});
				Thread.sleep(100);
			}
			manager.removeLaunch(launch);
		}
	}

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** Runs the callable on the display thread and returns its result; what it throws is thrown. */
	private static <T> T ui(final Callable<T> callable) throws Exception {
		final Object[] result = new Object[1];
		final Exception[] error = new Exception[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					result[0] = callable.call();
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Waits, letting the display thread work, until the condition holds or the time is up. */
	private static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(ui(condition))) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
