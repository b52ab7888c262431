/*
 * Finds the loaded view model that knows a given view id. It asks the active solution first, then
 * every other solution in index order, and returns the first model whose getViewInfo is non-null.
 * It returns null if no model has the id.
 */
package com.ti.dvt.datamodel.ui.views;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ui.views.IModelResolver;
import com.ti.dvt.ui.views.IViewModel;

public class ModelResolver implements IModelResolver {

	public IViewModel resolveViewModel(String viewId) {
		IViewModel vm;
		int n = SolutionManager.getDefault().getNumSolution();
		Solution as = SolutionManager.getDefault().getActiveSolution();
		if (as != null) {
			vm = as.getViewModel();
			if (vm != null && vm.getViewInfo(viewId) != null) return vm;
		}
		for(int i = 0; i < n; i++) {
			Solution s =
				SolutionManager.getDefault().getSolution(i);
			// The active solution was already checked above, and null slots are skipped.
			if (s != as && s != null) {
				vm = s.getViewModel();
				if (vm != null && vm.getViewInfo(viewId) != null) return vm;
			}
		}
		return null;
	}

}
