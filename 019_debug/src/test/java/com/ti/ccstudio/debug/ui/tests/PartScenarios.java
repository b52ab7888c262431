package com.ti.ccstudio.debug.ui.tests;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers.NewBreakpointXmlParser;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.preferences.GeneralDebugPreferencePage;
import com.ti.ccstudio.debug.ui.targetStatus.TargetContext;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusIndicator;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusInfo;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusXMLParser;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.TargetStatusBarPreferencePage;
import com.ti.debug.engine.IDspUser;

import org.eclipse.cdt.core.model.IFunction;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceNotFoundElement;
import org.eclipse.cdt.debug.internal.ui.sourcelookup.CSourceNotFoundEditorInput;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.w3c.dom.Element;

/**
 * Scenarios of the debugger UI's parts that need no debug session, run in the workbench.
 */
public class PartScenarios {

	/**
	 * Waits for the plug-in's startup to run and returns the class of the breakpoint UI delegate
	 * it installed in the debugger core.
	 */
	public static String startupDelegate() throws Exception {
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BreakpointUtils.getUIDelegate() != null;
			}
		}, 30000);
		return BreakpointUtils.getUIDelegate().getClass().getName();
	}

	/**
	 * Changes two settings of the General debug preference page, then restores the page's
	 * defaults and applies them; returns the stored reload option and refresh interval.
	 */
	public static String generalPageDefaults() throws Exception {
		return Workbench.ui(new Callable<String>() {
			public String call() {
				IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
				store.setValue("RELOAD_PROGRAM_IF_CHANGED", "always"); //$NON-NLS-1$ //$NON-NLS-2$
				store.setValue("CONTINUE_REFRESH_INTERVAL", 250); //$NON-NLS-1$
				Shell shell = new Shell(Workbench.window().getShell());
				try {
					GeneralDebugPreferencePage page = new GeneralDebugPreferencePage();
					page.init(PlatformUI.getWorkbench());
					page.createControl(shell);
					boolean pressed = Workbench.press(page.getControl(), "Defaults"); //$NON-NLS-1$
					boolean ok = page.performOk();
					return pressed + " " + ok + " " + store.getString("RELOAD_PROGRAM_IF_CHANGED") + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ store.getInt("CONTINUE_REFRESH_INTERVAL"); //$NON-NLS-1$
				} finally {
					shell.dispose();
				}
			}
		});
	}

	/**
	 * @return the new-breakpoint definitions the plug-in offers, read from its XML files: name,
	 *         breakpoint type and whether it is the default one
	 */
	public static String newBreakpointDefinitions() {
		StringBuilder sb = new StringBuilder();
		for (NewBreakpointInfo info : NewBreakpointXmlParser.getInstance().getBreakpointInfos()) {
			sb.append(sb.length() > 0 ? ", " : "").append(info.getName()).append('/').append(info.getBreakpointType())
					.append(info.getDefault() ? "/default" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	/**
	 * Shows the Breakpoints view's context menu as a right click does; then evaluates when the
	 * plug-in's menu contribution offers the new-breakpoint menu of a selected function.
	 *
	 * @return the context menu's items, then whether a selected function is offered the menu
	 */
	public static String functionNewBreakpointMenu() throws Exception {
		return Workbench.ui(new Callable<String>() {
			public String call() throws Exception {
				AbstractDebugView view = (AbstractDebugView) Workbench.window().getActivePage()
						.showView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
				Menu menu = view.getViewer().getControl().getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				StringBuilder sb = new StringBuilder();
				for (MenuItem item : menu.getItems()) {
					sb.append(item.getText()).append('|');
				}
				menu.notifyListeners(SWT.Hide, new Event());
				Object function = Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[] { IFunction.class },
						(proxy, method, args) -> null);
				for (IConfigurationElement contribution : Platform.getExtensionRegistry()
						.getConfigurationElementsFor("org.eclipse.ui.menus")) { //$NON-NLS-1$
					for (IConfigurationElement item : contribution.getChildren("dynamic")) { //$NON-NLS-1$
						if ("com.ti.ccstudio.debug.ui.methodNewBp".equals(item.getAttribute("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
							sb.append(ExpressionConverter.getDefault().perform(item.getChildren("visibleWhen")[0].getChildren()[0]) //$NON-NLS-1$
									.evaluate(new EvaluationContext(null, new StructuredSelection(function))));
						}
					}
				}
				return sb.toString();
			}
		});
	}

	/**
	 * Opens the plug-in's Source Not Found editor for a frame whose file is missing and describes
	 * it: the editor's class and the buttons it shows.
	 */
	public static String sourceNotFound() throws Exception {
		return Workbench.ui(new Callable<String>() {
			public String call() throws Exception {
				CSourceNotFoundElement element = new CSourceNotFoundElement(new PlatformObject() {}, null, "/src/main.c"); //$NON-NLS-1$
				IEditorPart editor = Workbench.window().getActivePage().openEditor(new CSourceNotFoundEditorInput(element),
						"com.ti.ccstudio.debug.ui.SourceNotFoundEditor"); //$NON-NLS-1$
				StringBuilder buttons = new StringBuilder();
				visibleButtons(Workbench.window().getShell(), buttons);
				Workbench.window().getActivePage().closeEditor(editor, false);
				return editor.getClass().getSimpleName() + ":" + buttons;
			}
		});
	}

	private static void visibleButtons(Control control, StringBuilder out) {
		if (control instanceof Button && control.isVisible() && control.getData(".uid") != null) { //$NON-NLS-1$
			out.append(' ').append(((Button) control).getText());
		}
		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				visibleButtons(c, out);
			}
		}
	}

	/**
	 * Opens the Modules view and gives it the focus, as a click on it does.
	 *
	 * @return whether its context is defined, and whether it is active
	 */
	public static String modulesViewContext() throws Exception {
		final IContextService contexts = PlatformUI.getWorkbench().getService(IContextService.class);
		Workbench.ui(new Callable<Object>() {
			public Object call() throws Exception {
				IViewPart view = Workbench.window().getActivePage().showView(IDebugUIConstants.ID_MODULE_VIEW);
				Workbench.window().getActivePage().activate(view);
				return null;
			}
		});
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return contexts.getActiveContextIds().contains("org.eclipse.debug.ui.ModuleView"); //$NON-NLS-1$
			}
		}, 10000);
		return Workbench.ui(new Callable<String>() {
			public String call() {
				return contexts.getContext("org.eclipse.debug.ui.ModuleView").isDefined() + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ contexts.getActiveContextIds().contains("org.eclipse.debug.ui.ModuleView"); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Gives the window's target status indicator two threads of one processor family and type,
	 * each with the indicator "Mode" hidden in the status bar, then shows "Mode" in the status bar
	 * of that processor as its preference page does.
	 *
	 * @return whether "Mode" shows in each thread's status bar
	 */
	@SuppressWarnings("unchecked")
	public static String statusBarIndicatorOfTwoThreads() throws Exception {
		Workbench.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TargetStatusManager.INSTANCE.isInitialized();
			}
		}, 30000);
		Field indicators = TargetStatusManager.class.getDeclaredField("indicators"); //$NON-NLS-1$
		indicators.setAccessible(true);
		TargetStatusIndicator indicator = ((Map<Object, TargetStatusIndicator>) indicators.get(TargetStatusManager.INSTANCE))
				.get(Workbench.window());
		Field contexts = TargetStatusIndicator.class.getDeclaredField("targetContexts"); //$NON-NLS-1$
		contexts.setAccessible(true);
		Map<Object, TargetContext> targetContexts = (Map<Object, TargetContext>) contexts.get(indicator);
		IDspUser user = (IDspUser) Proxy.newProxyInstance(IDspUser.class.getClassLoader(), new Class<?>[] { IDspUser.class },
				(proxy, method, args) -> method.getReturnType() == int.class ? 320 : null);
		Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("indicator"); //$NON-NLS-1$
		node.setAttribute("description", "Mode"); //$NON-NLS-1$ //$NON-NLS-2$
		TargetContext[] threads = { new TargetContext(), new TargetContext() };
		for (int i = 0; i < threads.length; i++) {
			threads[i].dspUser = user;
			threads[i].statusInfo.add(new TargetStatusInfo(user, null, node, false, null, null, -1, -1, null, false));
			targetContexts.put("thread" + i, threads[i]); //$NON-NLS-1$
		}
		try {
			String[] family = new String[1];
			String[] type = new String[1];
			TargetStatusXMLParser.getProcessorInfo(user, family, type);
			indicator.propertyChange(new PropertyChangeEvent(indicator, "com.ti.ccstudio.debug.ui.targetStatusBar.indicator." //$NON-NLS-1$
					+ family[0] + TargetStatusBarPreferencePage.PREFIX_ID_SEP + type[0], "", "Mode")); //$NON-NLS-1$ //$NON-NLS-2$
			Workbench.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return threads[0].statusInfo.get(0).isVisibleInStatusBar() && threads[1].statusInfo.get(0).isVisibleInStatusBar();
				}
			}, 5000);
			return threads[0].statusInfo.get(0).isVisibleInStatusBar() + " " + threads[1].statusInfo.get(0).isVisibleInStatusBar();
		} finally {
			targetContexts.remove("thread0"); //$NON-NLS-1$
			targetContexts.remove("thread1"); //$NON-NLS-1$
		}
	}
}
