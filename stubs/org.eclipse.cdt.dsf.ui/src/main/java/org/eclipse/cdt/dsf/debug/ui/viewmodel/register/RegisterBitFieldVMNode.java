// Stand-in for CDT DSF's RegisterBitFieldVMNode: the node of register bit fields.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IBitFieldDMContext;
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

public class RegisterBitFieldVMNode extends AbstractValueVMNode {

	/** An element of this node; it gives a watch-expression factory. */
	protected class BitFieldVMC extends DMVMContext {
		public BitFieldVMC(IDMContext dmc) {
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
	protected class BitFieldExpressionFactory implements IWatchExpressionFactoryAdapter2 {
		public BitFieldExpressionFactory() {
		}

		public boolean canCreateWatchExpression(Object element) {
			return element instanceof IDMVMContext;
		}

		public String createWatchExpression(Object element) throws CoreException {
			IRegisters.IBitFieldDMData data = element instanceof IDMVMContext ? read(((IDMVMContext) element).getDMContext()) : null;
			return data != null ? data.getName() : null;
		}
	}

	private final SyncRegisterDataAccess fSyncDataAccess;
	private IWatchExpressionFactoryAdapter2 fExpressionFactory;

	public RegisterBitFieldVMNode(AbstractDMVMProvider provider, DsfSession session, SyncRegisterDataAccess syncDataAccess) {
		super(provider, session, IBitFieldDMContext.class);
		fSyncDataAccess = syncDataAccess;
	}

	public SyncRegisterDataAccess getSyncRegisterDataAccess() {
		return fSyncDataAccess;
	}

	public IWatchExpressionFactoryAdapter2 getWatchExpressionFactory() {
		if (fExpressionFactory == null) {
			fExpressionFactory = new BitFieldExpressionFactory();
		}
		return fExpressionFactory;
	}

	private IRegisters.IBitFieldDMData read(IDMContext dmc) {
		Object data = dmc instanceof IBitFieldDMContext ? fSyncDataAccess.readBitField(dmc) : null;
		return (IRegisters.IBitFieldDMData) data;
	}

	@Override
	protected IDMVMContext createVMContext(IDMContext dmc) {
		return new BitFieldVMC(dmc);
	}

	@Override
	protected void updateElementsInSessionThread(final IChildrenUpdate update) {
		IRegisters service = getServicesTracker().getService(IRegisters.class);
		if (service == null) {
			handleFailedUpdate(update);
			return;
		}
		service.getBitFields(createCompositeDMVMContext(update),
				new ViewerDataRequestMonitor<IBitFieldDMContext[]>(getSession().getExecutor(), update) {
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
			final IBitFieldDMContext dmc = DMContexts.getAncestorOfType(((IDMVMContext) update.getElement()).getDMContext(), IBitFieldDMContext.class);
			if (service == null || dmc == null) {
				continue;
			}
			count += 2;
			service.getBitFieldData(dmc, new DataRequestMonitor<IRegisters.IBitFieldDMData>(getSession().getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					if (isSuccess()) {
						update.setProperty(PROP_NAME, getData().getName());
						update.setProperty(PROP_DESCRIPTION, getData().getDescription());
					}
					crm.done();
				}
			});
			fillFormattedValue(update, service, dmc, crm);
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
				service.findBitField(createCompositeDMVMContext(update), update.getExpression().getExpressionText(),
						new ViewerDataRequestMonitor<IBitFieldDMContext>(getSession().getExecutor(), update) {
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

	@Override
	public boolean canParseExpression(IExpression expression) {
		return expression.getExpressionText().length() > 0;
	}

	public ICellModifier getCellModifier(IPresentationContext context, Object element) {
		// This stub always builds the text-style modifier, so the mnemonic combo of
		// RegisterBitFieldCellModifier is never used from here; CDT's node instead picks the combo
		// style for a bit field that has mnemonics.
		return new RegisterBitFieldCellModifier(getDMVMProvider(), RegisterBitFieldCellModifier.BitFieldEditorStyle.BITFIELDTEXT, fSyncDataAccess);
	}
}
