package com.ti.ccstudio.project.core.internal.build;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * A {@link ACommandLineGenerator} that processes command line flags to handle
 * specific situations for the Hex Tool.
 */
public class HexCommandLineGenerator extends ACommandLineGenerator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.common.project.core.internal.build.
	 * ACommandLineGenerator#processInputResources(java.lang.String[],
	 * org.eclipse.cdt.managedbuilder.core.ITool)
	 */
	@Override
	protected String[] processInputResources(final String[] inputResources, final ITool tool) {
		/*
		 * Substitute macro references instead of actually enumerating the files;
		 * only the executable outputs are kept.
		 */
		List<String> inputResourceList = new LinkedList<String>();

		for (String inputResource : inputResources) {
			// Every input other than the EXE_OUTPUTS reference is dropped, so the result can be
			// empty.
			if (inputResource.equals(CCSMakefileGenerator.ref("EXE_OUTPUTS"))) //$NON-NLS-1$
			{
				inputResourceList.add(CCSMakefileGenerator.ref("EXE_OUTPUTS__QUOTED")); //$NON-NLS-1$
			}
		}

		return inputResourceList.toArray(new String[inputResourceList.size()]);
	}

}
