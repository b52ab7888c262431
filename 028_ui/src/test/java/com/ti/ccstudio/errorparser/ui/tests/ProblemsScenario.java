package com.ti.ccstudio.errorparser.ui.tests;

import com.ti.ccstudio.ui.internal.decorations.DecorationManager;

import java.lang.reflect.Field;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Opens the Problems view in a workbench where the IDE's decoration delegates run, and returns
 * the kind of label provider of the view's first column.
 */
public class ProblemsScenario implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		final String[] result = new String[1];
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
			}

			@Override
			public void postStartup() {
				// Deferred until the event loop runs after startup. The workbench is closed even
				// on failure, so createAndRunWorkbench returns.
				display.asyncExec(new Runnable() {
					public void run() {
						try {
							result[0] = openProblemsView(display);
						} catch (Throwable t) {
							result[0] = "failed: " + t; //$NON-NLS-1$
						} finally {
							PlatformUI.getWorkbench().close();
						}
					}
				});
			}
		});
		// Set by the runnable before the workbench closed.
		return result[0];
	}

	private static String openProblemsView(Display display) throws Exception {
		// The decorators must run before the view opens, since they act when it opens.
		DecorationManager.INSTANCE.start();
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
		Field field = null;
		// The viewer field may be declared in a superclass of the view's class; the nearest
		// declaration is used.
		for (Class<?> c = view.getClass(); c != null && field == null; c = c.getSuperclass()) {
			try {
				field = c.getDeclaredField("viewer"); //$NON-NLS-1$
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// If no class declares viewer, field is null and this throws; the failure becomes the
		// result.
		field.setAccessible(true);
		TreeViewer viewer = (TreeViewer) field.get(view);
		// the decorator replaces the description column's label provider when the view opens
		long end = System.currentTimeMillis() + 10000;
		String provider = null;
		// Pumps events for up to 10 s, sleeping 20 ms when idle, until the replacement appears. On
		// timeout, the last name seen is returned.
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
			provider = viewer.getLabelProvider(0).getClass().getSimpleName();
			if (provider.equals("MarkerColumnStyledLabelProvider")) { //$NON-NLS-1$
				break;
			}
		}
		return provider;
	}

	public void stop() {
	}
}
