package com.ti.dvt.scripting.feature;

import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.util.ui.PartManager;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class SolutionService extends FeatureService
{
	/**
	 * The manager is captured once, when the class is initialized.
	 */
	private static SolutionManager sm = SolutionManager.getDefault();
	private IWorkbenchWindow fWorkbenchWindow;

	private static SolutionService singleton = new SolutionService();
	
	private SolutionService()
	{
	}

	public static SolutionService getDefault()
	{
		return singleton;
	}

	/**
	 * Loads and opens the solution file associated with the specified path name.
	 * If showViews is set, the views of the solution are shown afterwards.
	 * 
	 * @param path the full path name of the solution to be opened
	 * @param showViews
	 * @return the opened solution
	 * @throws IllegalArgumentException if the path was null or empty, or the solution could not be opened
	 */
	public static Solution openSolution(String path, boolean showViews) throws IllegalArgumentException,
																				IllegalThreadStateException
	{
		if (path == null)
			throw new IllegalArgumentException("path cannot be null");

		if (path.length() == 0)
			throw new IllegalArgumentException("path length cannot be zero");
		
		// A null result from the manager becomes IllegalArgumentException rather than a null
		// return.
		Solution sol = sm.openSolution(path);

		if (sol == null) {
			throw new IllegalArgumentException("Could not open Solution");
		}
		
		if (showViews) {	
			showSolutionViews(sol);
		}
		return sol;
	}

	/**
	 * Shows the specified Solutions view
	 * 
	 * @param sol the solution who's associate views are to be created and displayed
 	 * @throws IllegalArgumentException if the sol is null
	 */
	public static void showSolutionViews(Solution sol) throws IllegalArgumentException
	{
		if (sol == null) {
			throw new IllegalArgumentException("sol cannot be null");
		}

		if (!PartManager.isUIThread()) {
			// Off the UI thread the views are shown later. The method returns before they exist,
			// and any errors are not seen by the caller.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run()
				{
					showSolViews(sol);
				}
			});
		}
		else {
			showSolViews(sol);
		}
	}	
	
	private static void showSolViews(Solution sol) {
		ViewPart	part;
		
		// Create the views based on the list of view Ids
		final String[] ids = sol.getViewModel().getViewIDs();
		for (String viewID : ids) {
			// The last ':' splits the primary id from the secondary id. For example, "a:b:c"
			// becomes "a:b" and "c".
			int index = viewID.lastIndexOf(':');
			if (index != -1) {
				String id = viewID.subSequence(0, index).toString();
				String secId = viewID.subSequence(index+1, viewID.length()).toString();
				// A part that is not a ViewPart causes ClassCastException. The result is not used
				// after the cast.
				part = (ViewPart) PartManager.showView(id, secId);
			}
			else {
				part = (ViewPart) PartManager.showView(viewID);
			}
		}		
	}
}
