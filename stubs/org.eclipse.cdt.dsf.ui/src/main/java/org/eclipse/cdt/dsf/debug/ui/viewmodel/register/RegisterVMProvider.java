// Stand-in for CDT DSF's RegisterVMProvider: the registers view model: register groups, registers, bit fields.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

public class RegisterVMProvider extends AbstractDMVMProvider {

	public RegisterVMProvider(AbstractVMAdapter adapter, IPresentationContext context, DsfSession session) {
		super(adapter, context, session);
		configureLayout();
	}

	/** Builds the node graph: root, register groups, registers, bit fields. */
	protected void configureLayout() {
		SyncRegisterDataAccess access = new SyncRegisterDataAccess(getSession());
		IRootVMNode rootNode = new RegisterRootDMVMNode(this);
		IVMNode groupNode = new RegisterGroupVMNode(this, getSession(), access);
		addChildNodes(rootNode, new IVMNode[] { groupNode });
		IVMNode registerNode = new RegisterVMNode(this, getSession(), access);
		addChildNodes(groupNode, new IVMNode[] { registerNode });
		addChildNodes(registerNode, new IVMNode[] { new RegisterBitFieldVMNode(this, getSession(), access) });
		setRootNode(rootNode);
	}

	@Override
	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
		return new RegisterColumnPresentation();
	}

	@Override
	public String getColumnPresentationId(IPresentationContext context, Object element) {
		return RegisterColumnPresentation.ID;
	}
}
