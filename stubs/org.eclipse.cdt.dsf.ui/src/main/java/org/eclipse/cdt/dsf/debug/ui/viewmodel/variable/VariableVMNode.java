// Stand-in for CDT DSF's VariableVMNode: the node of variables: the locals and arguments of a stack frame, the
// members of a variable, and the elements of watch expressions.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.variable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.model.ICastToArray;
import org.eclipse.cdt.debug.core.model.ICastToType;
import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.internal.ui.viewmodel.DsfCastToTypeSupport;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractValueVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.IExpressionUpdate;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.concurrent.ViewerDataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.IPropertiesUpdate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.ICellModifier;

public class VariableVMNode extends AbstractValueVMNode {

	/** An element of this node: an expression context. */
	public class VariableExpressionVMC extends DMVMContext {
		public VariableExpressionVMC(IDMContext dmc) {
			super(dmc);
		}

		/** The text of the variable's expression. */
		public String getExpression() {
			IExpressionDMContext expr = DMContexts.getAncestorOfType(getDMContext(), IExpressionDMContext.class);
			return expr != null ? expr.getExpression() : null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T getAdapter(Class<T> adapter) {
			if (adapter.isAssignableFrom(IWatchExpressionFactoryAdapter2.class)) {
				return (T) getWatchExpressionFactory();
			}
			if ((adapter == ICastToType.class || adapter == ICastToArray.class) && fCastToTypeSupport != null
					&& getDMContext() instanceof IExpressionDMContext) {
				return (T) fCastToTypeSupport.getCastImpl((IExpressionDMContext) getDMContext());
			}
			return super.getAdapter(adapter);
		}
	}

	/** Makes the watch expression of a variable: its expression text. */
	public class VariableExpressionFactory implements IWatchExpressionFactoryAdapter2 {
		public VariableExpressionFactory() {
		}

		public boolean canCreateWatchExpression(Object element) {
			return element instanceof VariableExpressionVMC;
		}

		public String createWatchExpression(Object element) throws CoreException {
			IExpressionDMContext dmc = element instanceof IDMVMContext
					? DMContexts.getAncestorOfType(((IDMVMContext) element).getDMContext(), IExpressionDMContext.class)
					: null;
			return dmc != null ? dmc.getExpression() : null;
		}
	}

	private final SyncVariableDataAccess fSyncVariableDataAccess;
	private IWatchExpressionFactoryAdapter2 fExpressionFactory;
	private DsfCastToTypeSupport fCastToTypeSupport;

	public VariableVMNode(AbstractDMVMProvider provider, DsfSession session, SyncVariableDataAccess syncVariableDataAccess) {
		super(provider, session, IExpressionDMContext.class);
		fSyncVariableDataAccess = syncVariableDataAccess;
	}

	public void setCastToTypeSupport(DsfCastToTypeSupport castToTypeSupport) {
		fCastToTypeSupport = castToTypeSupport;
	}

	public SyncVariableDataAccess getSyncVariableDataAccess() {
		return fSyncVariableDataAccess;
	}

	public IWatchExpressionFactoryAdapter2 getWatchExpressionFactory() {
		if (fExpressionFactory == null) {
			fExpressionFactory = new VariableExpressionFactory();
		}
		return fExpressionFactory;
	}

	@Override
	protected IDMVMContext createVMContext(IDMContext dmc) {
		return new VariableExpressionVMC(dmc);
	}

	/** The expression with the user's cast applied, if any. */
	private IExpressionDMContext applyCast(IExpressions service, IExpressionDMContext dmc) {
		if (fCastToTypeSupport != null && service instanceof IExpressions2) {
			IExpressions2.CastInfo info = fCastToTypeSupport.getCastInfo(dmc);
			if (info != null) {
				IExpressionDMContext casted = ((IExpressions2) service).createCastedExpression(dmc, info);
				if (casted != null) {
					return casted;
				}
			}
		}
		return dmc;
	}

	@Override
	protected void updateElementsInSessionThread(final IChildrenUpdate update) {
		final IExpressions expressions = getServicesTracker().getService(IExpressions.class);
		if (expressions == null) {
			handleFailedUpdate(update);
			return;
		}
		Object parent = update.getElement();
		if (parent instanceof IDMVMContext && ((IDMVMContext) parent).getDMContext() instanceof IExpressionDMContext) {
			// the members of a variable
			expressions.getSubExpressions(applyCast(expressions, (IExpressionDMContext) ((IDMVMContext) parent).getDMContext()),
					new ViewerDataRequestMonitor<IExpressionDMContext[]>(getSession().getExecutor(), update) {
						@Override
						protected void handleSuccess() {
							fillUpdateWithVMCs(update, getData());
							update.done();
						}
					});
			return;
		}
		final IStack.IFrameDMContext frame = findDmcInPath(update.getViewerInput(), update.getElementPath(),
				IStack.IFrameDMContext.class);
		final IStack stack = getServicesTracker().getService(IStack.class);
		if (frame == null || stack == null) {
			handleFailedUpdate(update);
			return;
		}
		// the arguments, then the locals, of the frame
		final List<IStack.IVariableDMContext> variables = new ArrayList<IStack.IVariableDMContext>();
		stack.getArguments(frame, new DataRequestMonitor<IStack.IVariableDMContext[]>(getSession().getExecutor(), null) {
			@Override
			protected void handleCompleted() {
				if (isSuccess() && getData() != null) {
					variables.addAll(java.util.Arrays.asList(getData()));
				}
				stack.getLocals(frame, new DataRequestMonitor<IStack.IVariableDMContext[]>(getSession().getExecutor(), null) {
					@Override
					protected void handleCompleted() {
						if (isSuccess() && getData() != null) {
							variables.addAll(java.util.Arrays.asList(getData()));
						}
						fillWithVariables(update, expressions, stack, frame, variables);
					}
				});
			}
		});
	}

	private void fillWithVariables(final IChildrenUpdate update, final IExpressions expressions, IStack stack,
			final IStack.IFrameDMContext frame, List<IStack.IVariableDMContext> variables) {
		final IExpressionDMContext[] result = new IExpressionDMContext[variables.size()];
		CountingRequestMonitor crm = new CountingRequestMonitor(getSession().getExecutor(), null) {
			@Override
			protected void handleCompleted() {
				List<IExpressionDMContext> found = new ArrayList<IExpressionDMContext>();
				for (IExpressionDMContext e : result) {
					if (e != null) {
						found.add(e);
					}
				}
				fillUpdateWithVMCs(update, found.toArray(new IExpressionDMContext[0]));
				update.done();
			}
		};
		for (int i = 0; i < variables.size(); i++) {
			final int idx = i;
			stack.getVariableData(variables.get(i), new DataRequestMonitor<IStack.IVariableDMData>(getSession().getExecutor(), crm) {
				@Override
				protected void handleSuccess() {
					result[idx] = expressions.createExpression(frame, getData().getName());
					crm.done();
				}
			});
		}
		crm.setDoneCount(variables.size());
	}

	@Override
	protected void updatePropertiesInSessionThread(final IPropertiesUpdate[] updates) {
		final IExpressions service = getServicesTracker().getService(IExpressions.class);
		CountingRequestMonitor crm = completeAll(updates);
		int count = 0;
		for (final IPropertiesUpdate update : updates) {
			Object element = update.getElement();
			IExpressionDMContext dmc = element instanceof IDMVMContext
					? DMContexts.getAncestorOfType(((IDMVMContext) element).getDMContext(), IExpressionDMContext.class)
					: null;
			if (service == null || dmc == null) {
				continue;
			}
			final IExpressionDMContext expr = applyCast(service, dmc);
			count += 3;
			service.getExpressionData(expr, new DataRequestMonitor<IExpressions.IExpressionDMData>(getSession().getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					if (isSuccess()) {
						update.setProperty(PROP_NAME, getData().getName());
						update.setProperty(PROP_TYPE, getData().getTypeName());
					}
					crm.done();
				}
			});
			service.getExpressionAddressData(expr, new DataRequestMonitor<IExpressions.IExpressionDMAddress>(getSession().getExecutor(), null) {
				@Override
				protected void handleCompleted() {
					if (isSuccess() && getData() != null) {
						update.setProperty(PROP_ADDRESS, getData() instanceof IExpressions.IExpressionDMLocation
								? ((IExpressions.IExpressionDMLocation) getData()).getLocation()
								: getData().getAddress() != null ? getData().getAddress().toHexAddressString() : ""); //$NON-NLS-1$
					}
					crm.done();
				}
			});
			fillFormattedValue(update, service, expr, crm);
		}
		crm.setDoneCount(count);
	}

	/** The element of a watch expression: the expression evaluated in the context of the view. */
	public void update(final IExpressionUpdate update) {
		getSession().getExecutor().execute(new Runnable() {
			public void run() {
				IExpressions service = getServicesTracker().getService(IExpressions.class);
				if (service == null) {
					handleFailedUpdate(update);
					return;
				}
				Object element = createVMContext(service.createExpression(createCompositeDMVMContext(update),
						update.getExpression().getExpressionText()));
				associateExpression(element, update.getExpression());
				update.setExpressionElement(element);
				update.done();
			}
		});
	}

	/** Whether the element can be made a watch expression. */
	public boolean canCreateWatchExpression(Object element) {
		return getWatchExpressionFactory().canCreateWatchExpression(element);
	}

	/**
	 * Only expression-changed events ask for a content refresh in this stub; CDT's node also
	 * refreshes its content on other events, such as a suspend.
	 */
	@Override
	public int getDeltaFlags(Object event) {
		if (event instanceof IExpressions.IExpressionChangedDMEvent) {
			return IModelDelta.CONTENT;
		}
		return super.getDeltaFlags(event);
	}

	public ICellModifier getCellModifier(IPresentationContext context, Object element) {
		return new VariableCellModifier(getDMVMProvider(), fSyncVariableDataAccess);
	}
}
