// Stand-in for CDT DSF's IVMContext: an element of a view model, made by one of its nodes.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.core.runtime.IAdaptable;

public interface IVMContext extends IAdaptable {

	IVMNode getVMNode();
}
