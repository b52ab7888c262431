// Stand-in for CDT DSF's VariableVMProvider: the variables view model: the variables of the selected frame.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.variable;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

public class VariableVMProvider extends AbstractDMVMProvider {

	public VariableVMProvider(AbstractVMAdapter adapter, IPresentationContext context, DsfSession session) {
		super(adapter, context, session);
		configureLayout();
	}

	/** Builds the node graph: root, then variables with their members. */
	protected void configureLayout() {
		IRootVMNode rootNode = new RootDMVMNode(this);
		VariableVMNode variableNode = new VariableVMNode(this, getSession(), new SyncVariableDataAccess(getSession()));
		addChildNodes(rootNode, new IVMNode[] { variableNode });
		addChildNodes(variableNode, new IVMNode[] { variableNode });
		setRootNode(rootNode);
	}

	@Override
	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
		return new VariableColumnPresentation();
	}

	@Override
	public String getColumnPresentationId(IPresentationContext context, Object element) {
		return VariableColumnPresentation.ID;
	}
}
