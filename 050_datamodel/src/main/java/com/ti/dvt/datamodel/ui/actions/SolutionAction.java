/*
 * Handles the solution toolbar and menu commands: load, save, save as, close, start, stop and
 * reset, picked by the suffix of the action id. Each IAction given to init(IAction) is kept in a
 * static map by id, so the start, stop and reset handlers and setActionsStop can enable and
 * disable one another. Starting schedules one DataSourceJob per source that has no progress object
 * and then runs the active solution. Reset finishes and clears those progress objects. The file
 * dialogs share a static lastPath and one fallback chain for their starting folder.
 */
package com.ti.dvt.datamodel.ui.actions;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl.ISource;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.DataSourceJob;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.RtaPlugin;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class SolutionAction implements IWorkbenchWindowPulldownDelegate2, IActionDelegate2 {

	/**
	 * Set by init(IWorkbenchWindow). load and saveAs use its shell, so init must come before run.
	 */
	private IWorkbenchWindow window;
	private Menu fMenu;
	protected boolean fRecreateMenu = false;

	/**
	 * Static, so every instance and the static dialog methods share it. It is overwritten with the
	 * dialog folder after each accepted file name.
	 */
	static String lastPath = Solution.getDefaultPath();

	@Override
	public void run(IAction action) {

		// The id is matched by suffix only. Note that the stop action calls halt, not stop.
		String s = action.getId();
		if (s.endsWith("load")) {
			load();
		} else if (s.endsWith("saveas")) {
			saveAs();
		} else if (s.endsWith("save")) {
			save();
		} else if (s.endsWith("close")) {
			close();
		} else if (s.endsWith("start")) {
			start();
			// Running state: stop is enabled and reset is disabled. The start action then disables
			// itself below.
			IAction x = getAction("stop");
			if (x != null)
				x.setEnabled(true);
			x = getAction("reset");
			if (x != null)
				x.setEnabled(false);

			action.setEnabled(false);
		} else if (s.endsWith("stop")) {
			halt();
			// Stopped state: start and reset are enabled and stop is disabled.
			IAction x = getAction("start");
			if (x != null)
				x.setEnabled(true);
			x = getAction("reset");
			if (x != null)
				x.setEnabled(true);

			action.setEnabled(false);
		} else if (s.endsWith("reset")) {
			reset();
			action.setEnabled(false);
			IAction x = getAction("start");
			if (x != null)
				x.setEnabled(true);
			x = getAction("stop");
			if (x != null)
				x.setEnabled(false);

		}
	}

	private static String SOLUTION_NAME = SolutionAction.class.getName();

	private static IAction getAction(String name) {
		// The key is the class name, ':' and the suffix, for example
		// "com.ti.dvt.datamodel.ui.actions.SolutionAction:stop". Ids of any other form give null,
		// hence the null checks by callers.
		return actions.get(new StringBuffer(SOLUTION_NAME).append(':')
				.append(name).toString());
	}

	/**
	 * Like stop and halt, this does nothing when there is no active solution.
	 */
	private void start() {
		Solution sol = SolutionManager.getDefault().getActiveSolution();
		if (sol == null)
			return;
		// Jobs are scheduled before the solution runs, so every source has a progress adapter by
		// then.
		SolutionAction.scheduleJobs(sol.getDataModel());
		sol.run();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void scheduleJobs(DataModel dataModel) {
		// The double cast through raw ArrayList needs the returned list to really be an ArrayList
		// of ISource, or a ClassCastException follows.
		ArrayList<ISource> list = (ArrayList<ISource>) (ArrayList) dataModel.getDataProcessors(null, ISource.class, true);
		for (int i = 0; i < list.size(); i++) {

			// Only sources without progress get a job, so a second start without reset schedules
			// no duplicates.
			if (list.get(i).getProgress() == null) {
				// progress object cannot be saved, mark it
				// transient
				try {
					// Introspector caches BeanInfo per class, so marking the "progress" descriptor
					// with the java.beans "transient" attribute makes bean encoders such as
					// XMLEncoder skip that property later.
					BeanInfo info = Introspector.getBeanInfo(list.get(i).getClass());
					PropertyDescriptor[] propertyDescriptors = info
							.getPropertyDescriptors();
					for (int j = 0; j < propertyDescriptors.length; j++) {
						PropertyDescriptor pd = propertyDescriptors[j];
						if (pd.getName().equals("progress"))
							pd.setValue("transient", Boolean.TRUE);
					}
				} catch (IntrospectionException e) {
					// A failure is only printed, and the job is still scheduled.
					e.printStackTrace();
				}

				DataSourceJob dataSourceJob = new DataSourceJob((IDataProcessor) list.get(i));
				DataSourceJob.ProgressAdapter pa = dataSourceJob.getProgressAdapter();
				// Code that also synchronizes on the adapter waits until the source holds it as
				// progress and the job is scheduled.
				synchronized (pa) {
					list.get(i).setProgress(pa);

					// LONG priority makes the scheduler run shorter jobs ahead of this one.
					dataSourceJob.setPriority(Job.LONG);
					dataSourceJob.schedule();
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void resetJobs(DataModel dataModel) {
		ArrayList<ISource> list = (ArrayList<ISource>) (ArrayList) dataModel.getDataProcessors(null, ISource.class, true);
		for (int i = 0; i < list.size(); i++) {
			ISource dp = list.get(i);
			if (dp.getProgress() != null) {
				// Calling done() and then setting null lets the next start schedule fresh jobs for
				// every source.
				dp.getProgress().done();
			}
			dp.setProgress(null);
		}
	}

	private void stop() {
		Solution sol = SolutionManager.getDefault().getActiveSolution();
		if (sol != null)
			sol.stop();
	}

	private void halt() {
		Solution sol = SolutionManager.getDefault().getActiveSolution();
		if (sol != null)
			sol.halt();
	}

	private void reset() {
		Solution sol = SolutionManager.getDefault().getActiveSolution();
		if (sol == null)
			return;
		// Jobs are cleared before the solution itself resets.
		SolutionAction.resetJobs(sol.getDataModel());
		sol.reset();
	}

	private static String[] getFileFilters() {
		String[] filters = new String[1];
		filters[0] = "*" + Solution.defaultExtension;
		return filters;
	}

	/**
	 * Fallback order is the active solution's path, then lastPath, then the "soulutionSearchPath"
	 * preference, then the default path. Null and empty strings both fall through.
	 */
	private static String getFilePath() {
		String path = null;
		Solution sol = SolutionManager.getDefault().getActiveSolution();
		if (sol != null) {
			path = sol.getPath();
			if (path != null && path.length() > 0)
				return path;
		}

		path = lastPath;
		if (path != null && path.length() > 0)
			return path;

		path = RtaPlugin.getDefault().getPreferenceStore().getString("soulutionSearchPath");
		if (path != null && path.length() > 0)
			return path;

		path = Solution.getDefaultPath();
		return path;
	}

	private void load() {
		FileDialog dialog = new FileDialog(window.getShell(), SWT.OPEN);
		dialog.setFilterExtensions(getFileFilters());
		dialog.setFilterPath(getFilePath());
		dialog.open();
		// SWT returns an empty name when nothing was chosen, so the empty check acts as the cancel
		// test.
		String filename = dialog.getFileName();
		if (!filename.equalsIgnoreCase("")) {
			// A name without the extension is refused, unlike promptNewSolutionName, which
			// rewrites it.
			if (!filename.endsWith(Solution.defaultExtension)) {
				MessageDialog.openInformation(window.getShell(), "Load Solution",
						"File must ends with " + Solution.defaultExtension);
				return;
			}
			String path = dialog.getFilterPath();
			lastPath = path;

			StringBuilder sb = new StringBuilder(dialog.getFilterPath());
			sb.append(File.separator).append(dialog.getFileName());
			Solution sol = SolutionManager.getDefault().openSolution(
					sb.toString());

			// A failed open is only logged, and no dialog is shown.
			if (sol == null) {
				Logger.error("FileNotFoundException while trying to load");
			}
		}
	}

	private void save() {
		try {
			// With no active solution nothing happens. A FileNotFoundException opens the save-as
			// dialog instead.
			Solution sol = SolutionManager.getDefault().getActiveSolution();
			if (sol != null)
				sol.save();
		} catch (FileNotFoundException e) {
			// fall back to save as
			saveAs();
		}
	}

	private void saveAs() {
		saveAs(window.getShell());
	}

	public static void saveAs(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(getFileFilters());
		dialog.setFilterPath(getFilePath());
		dialog.open();
		String filename = dialog.getFileName();

		if (!filename.equalsIgnoreCase("")) {
			if (!filename.endsWith(Solution.defaultExtension)) {
				MessageDialog.openInformation(shell, "Save Solution",
						"File must ends with " + Solution.defaultExtension);
				return;
			}
			// Only the last occurrence of the extension is cut, so the base name goes to saveAs
			// while the folder goes to setPath.
			String name = filename.substring(0,
					filename.lastIndexOf(Solution.defaultExtension));

			String path = dialog.getFilterPath();
			lastPath = path;
			String fullFileName = path + File.separator + filename;
			File tobeFile = new File(fullFileName);
			// If replacing an existing file is declined, the method returns without saving.
			if (tobeFile.exists()) {
				if (!MessageDialog.openQuestion(shell, "Save As", fullFileName
						+ " already exists.\n"
						+ "Do you want to replace it?")) {
					return;
				}
			}

			Solution sol = SolutionManager.getDefault().getActiveSolution();
			if (sol != null) {
				try {
					sol.setPath(path);
					sol.saveAs(name);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// The checked exception becomes an unchecked one that reaches the caller of
					// saveAs.
					throw new RuntimeException();
				}
			}
		}
	}

	/**
	 * Returns the full path to use, or null on cancel or a declined overwrite. It creates no file.
	 */
	public static String promptNewSolutionName(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		String title = "New Solution";
		dialog.setText(title);
		dialog.setFilterExtensions(getFileFilters());
		dialog.setFilterPath(getFilePath());
		dialog.open();
		String filename = dialog.getFileName();

		if (!filename.equalsIgnoreCase("")) {
			if (!filename.endsWith(Solution.defaultExtension)) {
				MessageDialog.openInformation(shell, title,
						"File extentsion will be changed to " + Solution.defaultExtension);

				// From the last dot on the name is replaced: "test.txt" becomes "test" plus the
				// extension, and "notes" gets the extension appended. ".cfg" has its dot at index
				// 0, so it is kept whole and the extension is appended.
				int n = filename.lastIndexOf('.');
				if (n > 0) {
					filename = filename.substring(0, n);
				}
				filename += Solution.defaultExtension;
			}
			String path = dialog.getFilterPath();
			lastPath = path;

			String fullFileName = null;
			fullFileName = path + File.separator + filename;

			File tobeFile = new File(fullFileName);
			if (tobeFile.exists()) {
				if (!MessageDialog.openQuestion(shell, title, fullFileName
						+ " already exists.\n"
						+ "Do you want to replace it?")) {
					return null;
				}
			}
			return fullFileName;
		}
		return null;
	}

	public void close() {
		// Closes whichever solution is at the active index.
		SolutionManager.getDefault().closeSolution(SolutionManager.getDefault().getActiveSolIndex());
	}

	/**
	 * Selection changes are ignored.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Nothing to free here.
	 */
	public void dispose() {
	}

	/**
	 * Remember the window so its shell can be used for dialogs.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Create the dropdown menu.
	 */
	public Menu getMenu(Menu parent) {
		// Each call builds a new menu, and setMenu disposes the one from the previous call.
		setMenu(new Menu(parent));
		fillMenu(fMenu);
		initMenu();
		return fMenu;
	}

	/**
	 * Create the dropdown menu.
	 */
	public Menu getMenu(Control parent) {
		setMenu(new Menu(parent));
		fillMenu(fMenu);
		initMenu();
		return fMenu;
	}

	/**
	 * Set the menu, freeing the previous one if created before.
	 */
	private void setMenu(Menu menu) {
		if (fMenu != null) {
			fMenu.dispose();
		}
		fMenu = menu;
	}

	/**
	 * Walks the solution list; no items are added to the menu.
	 */
	protected void fillMenu(Menu menu) {

		String[] list = {"abc", "sol1", "sol2"};

		int accelerator = 1;

		for (int i = 0; i < list.length; i++) {
			accelerator++;
		}
	}

	/**
	 * Prefix the action's label with its accelerator.
	 */
	protected void addToMenu(Menu menu, IAction action, int accelerator) {

		StringBuffer label = new StringBuffer();
		// Only accelerators 0 to 9 get the "&n " prefix, for example 3 and "Open" become "&3
		// Open". The text is replaced in place, so a second call prefixes again.
		if (accelerator >= 0 && accelerator < 10) {
			// add the accelerator, but also allow us to search for it later
			label.append('&');
			label.append(accelerator);
			label.append(' ');
		}
		label.append(action.getText());
		action.setText(label.toString());
	}

	private void initMenu() {
	}

	static HashMap<String, IAction> actions = new HashMap<String, IAction>();

	@Override
	public void init(IAction action) {
		// Every delegated action is recorded, but getAction only finds ids built from this class
		// name.
		actions.put(action.getId(), action);
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		// The event is ignored, and the action goes through the same suffix dispatch.
		run(action);
	}

	/**
	 * Sets start, reset and stop to the same states as the stop command, without calling halt.
	 */
	public static void setActionsStop() {
		IAction x = getAction("start");
		if (x != null)
			x.setEnabled(true);
		x = getAction("reset");
		if (x != null)
			x.setEnabled(true);
		x = getAction("stop");
		if (x != null)
			x.setEnabled(false);
	}
}
