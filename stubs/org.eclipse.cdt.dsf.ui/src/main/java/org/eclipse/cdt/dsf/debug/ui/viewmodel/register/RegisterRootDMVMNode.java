// Stand-in for CDT DSF's RegisterRootDMVMNode: the root node of the registers view model.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;

public class RegisterRootDMVMNode extends RootDMVMNode {

	public RegisterRootDMVMNode(AbstractVMProvider provider) {
		super(provider);
	}
}
