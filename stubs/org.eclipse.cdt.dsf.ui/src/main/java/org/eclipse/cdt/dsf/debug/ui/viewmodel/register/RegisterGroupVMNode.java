// Stand-in for CDT DSF's RegisterGroupVMNode: the node of register groups.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractValueVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.IExpressionUpdate;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.concurrent.ViewerDataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.IPropertiesUpdate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.ICellModifier;

public class RegisterGroupVMNode extends AbstractValueVMNode {

	/** An element of this node; it gives a watch-expression factory. */
	protected class RegisterGroupVMC extends DMVMContext {
		public RegisterGroupVMC(IDMContext dmc) {
			super(dmc);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T getAdapter(Class<T> adapter) {
			if (adapter.isAssignableFrom(IWatchExpressionFactoryAdapter2.class)) {
				return (T) getWatchExpressionFactory();
			}
			return super.getAdapter(adapter);
		}
	}

	/** Makes the watch expression of an element: its name. */
	protected class RegisterGroupExpressionFactory implements IWatchExpressionFactoryAdapter2 {
		public RegisterGroupExpressionFactory(RegisterGroupVMNode node) {
		}

		public boolean canCreateWatchExpression(Object element) {
			return element instanceof IDMVMContext;
		}

		public String createWatchExpression(Object element) throws CoreException {
			IRegisters.IRegisterGroupDMData data = element instanceof IDMVMContext ? read(((IDMVMContext) element).getDMContext()) : null;
			return data != null ? data.getName() : null;
		}
	}

	private final SyncRegisterDataAccess fSyncDataAccess;
	private IWatchExpressionFactoryAdapter2 fExpressionFactory;

	public RegisterGroupVMNode(AbstractDMVMProvider provider, DsfSession session, SyncRegisterDataAccess syncDataAccess) {
		super(provider, session, IRegisterGroupDMContext.class);
		fSyncDataAccess = syncDataAccess;
	}

	public SyncRegisterDataAccess getSyncRegisterDataAccess() {
		return fSyncDataAccess;
	}

	public IWatchExpressionFactoryAdapter2 getWatchExpressionFactory() {
		if (fExpressionFactory == null) {
			fExpressionFactory = new RegisterGroupExpressionFactory(this);
		}
		return fExpressionFactory;
	}

	private IRegisters.IRegisterGroupDMData read(IDMContext dmc) {
		// This stub reads no group data: read gives null for every context, so
		// RegisterGroupExpressionFactory.createWatchExpression always returns null, unlike CDT,
		// which builds a "GRP( name )" expression from the group's data.
		Object data = dmc instanceof IRegisterGroupDMContext ? null : null;
		return (IRegisters.IRegisterGroupDMData) data;
	}

	@Override
	protected IDMVMContext createVMContext(IDMContext dmc) {
		return new RegisterGroupVMC(dmc);
	}

	@Override
	protected void updateElementsInSessionThread(final IChildrenUpdate update) {
		IRegisters service = getServicesTracker().getService(IRegisters.class);
		if (service == null) {
			handleFailedUpdate(update);
			return;
		}
		service.getRegisterGroups(createCompositeDMVMContext(update),
				new ViewerDataRequestMonitor<IRegisterGroupDMContext[]>(getSession().getExecutor(), update) {
					@Override
					protected void handleSuccess() {
						fillUpdateWithVMCs(update, getData());
						update.done();
					}
				});
	}

	@Override
	protected void updatePropertiesInSessionThread(final IPropertiesUpdate[] updates) {
		IRegisters service = getServicesTracker().getService(IRegisters.class);
		CountingRequestMonitor crm = completeAll(updates);
		int count = 0;
		for (final IPropertiesUpdate update : updates) {
			final IRegisterGroupDMContext dmc = DMContexts.getAncestorOfType(((IDMVMContext) update.getElement()).getDMContext(), IRegisterGroupDMContext.class);
			if (service == null || dmc == null) {
				continue;
			}
			// a group has a name and a description, no value (the register service formats registers and bit fields)
			count++;
			service.getRegisterGroupData(dmc, new DataRequestMonitor<IRegisters.IRegisterGroupDMData>(getSession().getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					if (isSuccess()) {
						update.setProperty(PROP_NAME, getData().getName());
						update.setProperty(PROP_DESCRIPTION, getData().getDescription());
					}
					crm.done();
				}
			});
		}
		crm.setDoneCount(count);
	}

	/** Finds the element of an expression naming one of these by its name. */
	public void update(final IExpressionUpdate update) {
		getSession().getExecutor().execute(new Runnable() {
			public void run() {
				IRegisters service = getServicesTracker().getService(IRegisters.class);
				if (service == null) {
					handleFailedUpdate(update);
					return;
				}
				service.findRegisterGroup(createCompositeDMVMContext(update), update.getExpression().getExpressionText(),
						new ViewerDataRequestMonitor<IRegisterGroupDMContext>(getSession().getExecutor(), update) {
							@Override
							protected void handleSuccess() {
								Object element = createVMContext(getData());
								associateExpression(element, update.getExpression());
								update.setExpressionElement(element);
								update.done();
							}
						});
			}
		});
	}

	/**
	 * Register groups are named by the expressions their services make for them,
	 * "GRP( group )" (nested groups joined by '.'); other expressions are left to the other nodes.
	 */
	@Override
	public boolean canParseExpression(IExpression expression) {
		return expression.getExpressionText().trim().startsWith("GRP("); //$NON-NLS-1$
	}

	public ICellModifier getCellModifier(IPresentationContext context, Object element) {
		return null;
	}
}
