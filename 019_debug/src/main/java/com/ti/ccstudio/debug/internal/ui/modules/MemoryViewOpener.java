package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.internal.modules.MemoryViewInitData;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.lang.reflect.Field;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The Memory Viewer opener class.
 */
public class MemoryViewOpener extends WorkbenchPartOpener {

	@Override
	public IWorkbenchPart open(final IWorkbenchWindow window, final IPartInitData partInitData) {
		// Only memory view init data is handled here
		if (!(partInitData instanceof MemoryViewInitData)) {
			// Any other init data yields null, which lets the caller try the next opener in its
			// list.
			return null;
		}

		SafeRunnable runnable = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Memory browser open with the following id:
				result = openView(window, "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"); //$NON-NLS-1
				// The view id may resolve to another part type, so the Memory Browser is only
				// driven when the cast holds.
				if ((result != null) && (result instanceof MemoryBrowser)) {
					MemoryViewInitData initData = (MemoryViewInitData) partInitData;
					houdini((MemoryBrowser) result, initData);
				}
			}
		};

		// The view must be opened on the UI thread; the caller blocks here so the part can be
		// returned.
		syncExec(runnable);
		return (IWorkbenchPart) runnable.result;
	}

	/**
	 * Tricky code to make the Memory Browser enter the address. The problem is
	 * that the appropriate tab is not created if the input is set immediately.
	 *
	 * @param browser  new memory browser
	 * @param initData memory view init data
	 */
	@SuppressWarnings("javadoc")
	private void houdini(final MemoryBrowser browser, final MemoryViewInitData initData) {
		// Runs off the UI thread so the polling sleeps below never block the display.
		Job job = new Job("Houdini magic") { //$NON-NLS-1

			{
				// Make this job be invisible to the end user, although it's
				// visible to the developers.
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Polls at most 10 times, 200 ms apart, so the address is given up on after
					// roughly 2 seconds.
					int retries = 10;
					// A one-element array lets the UI-thread runnable report success back to this
					// loop.
					final boolean[] done = new boolean[1];
					while (!done[0] && retries > 0) {
						Field field = MemoryBrowser.class.getDeclaredField("fStackLayout");
						if (field != null) {
							field.setAccessible(true);
							Object fStackLayout = field.get(browser);
							if (fStackLayout != null) {
								field = StackLayout.class.getDeclaredField("topControl");
								if (field != null) {
									field.setAccessible(true);
									Object topControl = field.get(fStackLayout);
									// The address is only entered once the browser's top control
									// is a tab folder; setting it earlier does not create the tab.
									if (topControl instanceof CTabFolder) {
										syncExec(new SafeRunnable() {
											@Override
											protected void safeRun() throws Exception {
												String expression = initData.getExpression();
												ThreadDMContext threadDmc = initData.getThreadContext();
												String page = threadDmc
														.getMemoryPageName(initData.getPage());
												// An empty page name is passed as null so the
												// browser does not look for a page with no name.
												if ((page != null) && page.isEmpty()) {
													page = null;
												}
												// Enter the address
												browser.performGo(false, expression, page);
												done[0] = true;
											}
										});
									}
								}
							}
						}
						retries--;
						Thread.sleep(200);
					}
				} catch (Exception e) {
					// Reflection or interruption failures are logged only; the job still reports
					// OK since the view is already open.
					CCSDebugUIPlugin.log(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
