/*
 * For a solution's data model, finds each running IDE CPU whose string form equals the device name
 * reported by the model's SymbolicTranslator processor, and asks each match for a source path
 * name.
 */
package com.ti.dvt.coverageplugin;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.SymbolicTranslator;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.IPane;

public class CoverageCodeAction
{
	private boolean initializedSrcCode = false;

	private static final String []COVERAGE_SLR_FIELD_NAMES = 
		new String [] {"Symbol Address"    
	};

	private Solution sol = null;

	/**
	 * Only the solution is kept; the pane is not stored, and sol must be non-null before run is
	 * called.
	 */
	public CoverageCodeAction(IPane pane, Solution sol)
	{ 
		this.sol = sol;
	}
	
	public void run()
	{
		// The method returns quietly when the solution has no data model. The model must contain a
		// processor named "SymbolicTranslator", since the lookup result is used directly.
		if (!initializedSrcCode)
		{
			DataModel dataModel = sol.getDataModel();
			if(dataModel == null) {
				return;
			}
			SymbolicTranslator symbolicTranslator = (SymbolicTranslator)dataModel.findProcessorByName("SymbolicTranslator");
			String session = symbolicTranslator.get02_IDEDevice();

			IDE[] list = IDEAdapterManager.getRunningIDEList();
			IDECPU [] cpuList;
			// Every CPU of every running IDE is checked, and each CPU whose toString equals the
			// session string is queried, not only the first match.
			for(int i = 0; i<list.length; i++){
				cpuList = list[i].getCPUList();
				for(int j = 0; j<cpuList.length; j++){
					if(cpuList[j].toString().equals(session)){
						new String();
						StringBuffer sourcePathName = new StringBuffer();
						cpuList[j].getSourcePathName(null,sourcePathName);
					}
				}
			}
		}
	}
}
