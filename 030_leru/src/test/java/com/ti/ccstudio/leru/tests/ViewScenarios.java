package com.ti.ccstudio.leru.tests;

import java.util.concurrent.Callable;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.IDspTask;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;

/**
 * Scenarios of the views' menus and tool bar, run in the workbench, with and without a debug
 * session (the CPU of a launch, connected and with a program loaded).
 */
public class ViewScenarios {

	/**
	 * Opens the context menu of the watch expression "counter" in the Expressions view without a
	 * debug session, then that of the PC in the Registers view with one, chooses Decimal in its
	 * Number Format menu and opens the view's menu.
	 *
	 * @return the items of both menus, of the Number Format menu, the PC's value after the choice
	 *         and the items of the Registers view's menu, separated by " / "
	 */
	public static String numberFormatMenus(String ccxml) throws Exception {
		IExpressionManager manager = DebugPlugin.getDefault().getExpressionManager();
		// Only "counter" is added, with no session running, so the Expressions view shows exactly
		// one row for the menu.
		manager.addExpression(manager.newWatchExpression("counter")); //$NON-NLS-1$
		final IDebugView expressions = (IDebugView) SessionScenarios.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
		// The view fills its tree later than showView returns, and a row's data stays null until
		// then, so the menu is only opened once the first row has data.
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Tree tree = (Tree) expressions.getViewer().getControl();
				return tree.getItemCount() > 0 && tree.getItem(0).getData() != null;
			}
		}, 10000);
		String without = Workbench.ui(new Callable<String>() {
			public String call() {
				Tree tree = (Tree) expressions.getViewer().getControl();
				// Both selections are set. A programmatic Tree.setSelection sends no selection
				// event, so the viewer's own selection, which the menu's contributions see, is set
				// as well.
				tree.setSelection(tree.getItem(0));
				expressions.getViewer().setSelection(new StructuredSelection(tree.getItem(0).getData()));
				return items(tree.getMenu(), null);
			}
		});
		// This removes every expression, not only "counter", so the session below starts with an
		// empty Expressions view.
		manager.removeExpressions(manager.getExpressions());
		SessionScenarios.launchWithProgram(ccxml);
		// The session is ended even when a step throws.
		try {
			final IDebugView registers = (IDebugView) SessionScenarios.showView(IDebugUIConstants.ID_REGISTER_VIEW);
			// This waits until the PC row shows a value.
			final TreeItem pc = row(registers, "PC"); //$NON-NLS-1$
			String with = Workbench.ui(new Callable<String>() {
				public String call() {
					registers.getViewer().setSelection(new StructuredSelection(pc.getData()));
					String items = items(pc.getParent().getMenu(), null);
					// Only the Number Format sub-menu gets a path, so "Decimal" is chosen there
					// and nowhere else.
					for (MenuItem item : pc.getParent().getMenu().getItems()) {
						if (item.getText().equals("Number Format")) { //$NON-NLS-1$
							items += " / " + items(item.getMenu(), "Decimal"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					return items;
				}
			});
			// the value in the chosen format, without a refresh
			Workbench.waitFor(new Callable<Boolean>() {
				// The result of this wait is ignored. After 5 seconds the scenario goes on anyway,
				// and the returned text shows whatever the PC's value column holds.
				public Boolean call() {
					return pc.getText(1).equals("256"); //$NON-NLS-1$
				}
			}, 5000);
			return without + " / " + with + " / " + Workbench.ui(new Callable<String>() { //$NON-NLS-1$
				public String call() {
					Menu menu = viewMenu((IViewPart) registers);
					// The view's menu may be missing; the result then says so in place of its
					// items.
					return pc.getText(1) + " / " + (menu != null ? items(menu, null) : "no view menu"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		} finally {
			SessionScenarios.end();
		}
	}

	/**
	 * Turns Continuous Refresh on in the Registers view's tool bar, runs the CPU and, once the view
	 * shows the running CPU's registers, sets its R0 to 4660 as a program would.
	 *
	 * @return the R0 row's value column a few seconds later
	 */
	public static String continuousRefresh(String ccxml) throws Exception {
		SessionScenarios.launchWithProgram(ccxml);
		try {
			final IDebugView view = (IDebugView) SessionScenarios.showView(IDebugUIConstants.ID_REGISTER_VIEW);
			// This waits until the view lists R0 before looking for the tool bar item.
			row(view, "R0"); //$NON-NLS-1$
			// A one-element array, so the anonymous callable can hand the item out.
			final ActionContributionItem[] toggle = new ActionContributionItem[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					IContributionItem item = ((IViewPart) view).getViewSite().getActionBars().getToolBarManager()
							.find("com.ti.ccstudio.leru.regview.continuousrefresh"); //$NON-NLS-1$
					// Only a visible ActionContributionItem counts; anything else keeps the wait
					// going.
					toggle[0] = item instanceof ActionContributionItem && item.isVisible() ? (ActionContributionItem) item : null;
					return toggle[0] != null;
				}
			}, 10000);
			if (toggle[0] == null) {
				return "no Continuous Refresh toggle"; //$NON-NLS-1$
			}
			Workbench.ui(new Callable<Object>() {
				public Object call() {
					// The checked state is set first and then the action runs, as a click on the
					// toggle would do.
					toggle[0].getAction().setChecked(true);
					toggle[0].getAction().run();
					return null;
				}
			});
			IDspTask task = DebugUIUtils.getActiveDebugThreadDMContext().getTask();
			task.createDspUser().run();
			// the running CPU has no frames: the Debug view selects the CPU in place of its top frame,
			// and the view lists the CPU's registers anew
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Object input = view.getViewer().getInput();
					return input instanceof IDMVMContext && ((IDMVMContext) input).getDMContext() instanceof ThreadDMContext;
				}
			}, 10000);
			row(view, "R0"); //$NON-NLS-1$
			// The listener is empty. The scenario checks the result through the view, not through
			// this callback.
			task.getExpressionEvaluator().requestEvaluation("R0 = 4660", data -> { //$NON-NLS-1$
			});
			final String[] value = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The row is read as the texts of its columns joined by '|', so index 1 is the
					// value column.
					String r0 = SessionScenarios.row(((Tree) view.getViewer().getControl()).getItems(), "R0"); //$NON-NLS-1$
					value[0] = r0 == null ? null : r0.split("\\|")[1]; //$NON-NLS-1$
					// Long.decode accepts decimal and 0x hex, so "4660" and "0x1234" both match.
					// The empty check comes first because decode throws on "".
					return value[0] != null && value[0].length() > 0 && Long.decode(value[0]) == 4660;
				}
			}, 10000);
			// Continuous Refresh is turned off before the CPU is halted.
			Workbench.ui(new Callable<Object>() {
				public Object call() {
					toggle[0].getAction().setChecked(false);
					toggle[0].getAction().run();
					return null;
				}
			});
			task.createDspUser().halt();
			// The value is returned in decimal whatever the view's format was. It is null or empty
			// if R0 never showed one.
			return value[0] == null || value[0].isEmpty() ? value[0] : String.valueOf(Long.decode(value[0]));
		} finally {
			SessionScenarios.end();
		}
	}

	/**
	 * Chooses DVT, Graph, Single Time in the context menu of the watch expression "counter".
	 *
	 * @return the graph views open afterwards
	 */
	public static String graphOfExpression(String ccxml) throws Exception {
		SessionScenarios.launchWithProgram(ccxml);
		try {
			final IDebugView view = ExpressionScenarios.selectRow("counter"); //$NON-NLS-1$
			Workbench.ui(new Callable<String>() {
				public String call() {
					// The path walks the DVT and Graph sub-menus and chooses Single Time.
					return items(view.getViewer().getControl().getMenu(), "DVT/Graph/Single Time"); //$NON-NLS-1$
				}
			});
			final String[] graphs = new String[1];
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					StringBuilder sb = new StringBuilder();
					for (IViewReference v : Workbench.window().getActivePage().getViewReferences()) {
						// The secondary ids are collected and each graph view is hidden as it is
						// found, so later scenarios start without it.
						if (v.getId().equals("com.ti.dvt.graph.visualization.GraphView")) { //$NON-NLS-1$
							sb.append(sb.length() > 0 ? "," : "").append(v.getSecondaryId()); //$NON-NLS-1$ //$NON-NLS-2$
							Workbench.window().getActivePage().hideView(v);
						}
					}
					graphs[0] = sb.toString();
					return graphs[0].length() > 0;
				}
			}, 10000);
			return graphs[0];
		} finally {
			// The row is deselected before the session ends.
			ExpressionScenarios.deselect();
			SessionScenarios.end();
		}
	}

	/** Waits for the view to list the row and returns it. */
	private static TreeItem row(final IDebugView view, final String name) throws Exception {
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The view's provider has to exist before its tree can fill.
				return VMHandlerUtils.getVMProviderForPart((IViewPart) view) != null;
			}
		}, 10000);
		final TreeItem[] item = new TreeItem[1];
		// The tree is expanded again on every try, because nested rows only become TreeItems once
		// their parent is expanded and the rows arrive late. The wait lasts until the row also
		// shows a value.
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				((AbstractTreeViewer) view.getViewer()).expandToLevel(2);
				item[0] = find(((Tree) view.getViewer().getControl()).getItems(), name);
				return item[0] != null && item[0].getText(1).length() > 0;
			}
		}, 20000);
		return item[0];
	}

	/**
	 * Depth-first search matching the first column's text exactly. The first match wins.
	 */
	private static TreeItem find(TreeItem[] items, String name) {
		for (TreeItem item : items) {
			if (name.equals(item.getText(0))) {
				return item;
			}
			TreeItem found = find(item.getItems(), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** @return the view's menu, or null */
	static Menu viewMenu(IViewPart view) {
		MPart part = view.getSite().getService(MPart.class);
		for (MMenu menu : part.getMenus()) {
			// The view menu's widget may not exist until the menu has been shown, so it is
			// rendered here through the presentation engine.
			if (menu.getTags().contains("ViewMenu")) { //$NON-NLS-1$
				return (Menu) (menu.getWidget() != null ? menu.getWidget()
						: part.getContext().get(IPresentationEngine.class).createGui(menu, view.getSite().getShell(), part.getContext()));
			}
		}
		return null;
	}

	/**
	 * Shows the menu as it shows when it opens, and its sub-menus along the path; chooses the item
	 * at the end of the path.
	 *
	 * @return the items' texts, separated by ','
	 */
	static String items(Menu menu, String path) {
		// The Show event lets dynamic contributions fill the menu as they do on opening. The Hide
		// event at the end closes that cycle.
		menu.notifyListeners(SWT.Show, new Event());
		StringBuilder sb = new StringBuilder();
		for (MenuItem item : menu.getItems()) {
			// '&' marks mnemonics. Separators have no text and are left out of the list.
			String text = item.getText().replace("&", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (text.length() > 0) {
				sb.append(sb.length() > 0 ? "," : "").append(text); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Only the path's first segment is matched. The rest goes to the sub-menu, e.g.
			// "DVT/Graph/Single Time" becomes "Graph/Single Time".
			if (path != null && path.split("/")[0].equals(text)) { //$NON-NLS-1$
				if (path.contains("/")) { //$NON-NLS-1$
					items(item.getMenu(), path.substring(path.indexOf('/') + 1));
				} else {
					// Sending the Selection event alone leaves check and radio items unchanged, so
					// their state is set first.
					item.setSelection(true);
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		menu.notifyListeners(SWT.Hide, new Event());
		return sb.toString();
	}
}
