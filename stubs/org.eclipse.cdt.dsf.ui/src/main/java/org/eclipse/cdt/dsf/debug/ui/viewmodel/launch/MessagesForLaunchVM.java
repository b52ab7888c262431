// Stand-in for CDT DSF's MessagesForLaunchVM: messages of the debug view model.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.launch;

import org.eclipse.osgi.util.NLS;

public class MessagesForLaunchVM extends NLS {

	public static String AbstractContainerVMNode_No_columns__Error__label;

	static {
		NLS.initializeMessages(MessagesForLaunchVM.class.getName(), MessagesForLaunchVM.class);
	}

	private MessagesForLaunchVM() {
	}
}
