/*
 * Serves as a register node in the DSF debug view model, adding enable/disable handling, its own
 * delta building for refresh, expression-change, format and select events, and an optional
 * extended register service for child counts and register lists. Viewer requests for children and
 * child counts arrive in the session-thread update methods: a disabled enclosing register group
 * fails the request, otherwise IExtRegService answers when it is registered and the superclass
 * answers when it is not. Expressions are resolved through IRegisters.findRegister into RegVMC
 * elements, whose getAdapter supplies enable/disable targets and a disabled-label provider.
 * Properties updates are wrapped so that a failure can give the active format value property a
 * status before the original updates complete.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.lerm.base.IRegContextExt;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.cdt.debug.core.model.IEnableDisableTarget;
import org.eclipse.cdt.debug.internal.ui.CDebugImages;
import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionChangedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterChangedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.IExpressionUpdate;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.update.ElementFormatEvent;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.concurrent.ViewerDataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.IPropertiesUpdate;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.PropertiesUpdateStatus;
import org.eclipse.cdt.dsf.ui.viewmodel.properties.VMDelegatingPropertiesUpdate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Composite;

/**
 * Also acts as IEnableDisableNode: it creates the disable events and disabled labels for
 * registers, and RegVMC passes it as itself to the enable/disable target lookup.
 */
class RegNode extends RegisterVMNode implements IEnableDisableNode

{

	/**
	 * Carries only a register context, so a toggle produced by createEnableDisableEvent looks to
	 * listeners like an ordinary register change.
	 */
	private static class EnableDisableRegEvent
		implements IRegisterChangedDMEvent

	{
		private final IRegisterDMContext dmctx;
		
		EnableDisableRegEvent(IRegisterDMContext ctx)
		{
		
			dmctx=ctx;
		}
		
		public IRegisterDMContext getDMContext()
		{
			return dmctx;
		}
	}
	/**
	 * Created once in the constructor and handed out unchanged by getWatchExpressionFactory.
	 */
	IWatchExpressionFactoryAdapter2 exprfactory;

	/**
	 * Stays null when the provider does not implement IEnableDisableSupport; every use checks for
	 * null, so in that case no disable checks run and plain register behaviour applies.
	 */
	IEnableDisableSupport enabledisable;

	/**
	 * Every register element this node builds is one of these, because createVMContext is
	 * overridden, so the adapters below apply to children, expression results and select-event
	 * elements alike.
	 */
	class RegVMC extends RegisterVMC

	{
		public RegVMC(IDMContext dmc)
		{
			super(dmc);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Object getAdapter(Class adapter)
		{
			// The target lookup passes true and this node, while the label lookup passes false and
			// null; the label override applies only when a target exists and reports itself
			// disabled, otherwise the superclass adapter gives the normal label.
			if (adapter == IEnableDisableTarget.class && enabledisable != null)
				return enabledisable.getEnableDisableTarget(getDMContext(), true, RegNode.this);

			if (adapter == IElementLabelProvider.class && enabledisable != null)
			{
			EnableDisableElement disabletarget = enabledisable.getEnableDisableTarget(getDMContext(), false, null);
			
			if (disabletarget != null && !disabletarget.isEnabled()) 
				return disabletarget.getLabelProvider();
		}

		return super.getAdapter(adapter);

		}
	}

	/**
	 * Builds watch expressions only for elements whose DM context chain holds a register context
	 * of type IRegContextExt.
	 */
	class RegExprFactory

			extends 	RegisterExpressionFactory

	{

		RegExprFactory()
		{
			super();
		}

		/**
		 * Walks up the DM context ancestors to the nearest IRegisterDMContext; returns null for
		 * elements that are not DM-backed or whose register context is not IRegContextExt.
		 */
		private IRegContextExt getContext( Object element)
		{

			if (element instanceof IDMVMContext)
			{
				IRegisterDMContext dmc = DMContexts.getAncestorOfType(
						((IDMVMContext) element).getDMContext(), IRegisterDMContext.class);
						
				if (dmc instanceof IRegContextExt)
				
				return (IRegContextExt) dmc;
			}

			return null;
		}

		/**
		 * The expression text comes from the register context itself; null is returned when
		 * getContext finds no suitable context.
		 */
		public String createWatchExpression(Object element) throws CoreException
		{

	
			
			IRegContextExt dmc = getContext(element);

		
			if (dmc != null)
				{
				
				 return dmc.createWatchExpression();
				}
			

			return null;
		}
	}

	RegNode(
			AbstractDMVMProvider provider, 
			DsfSession session,
			SyncRegisterDataAccess syncDataAccess)
	{
		super(provider, session, syncDataAccess);

		// The provider's capability is checked once here; a provider that does not implement the
		// interface leaves enable/disable support off for this node's lifetime.
		if (provider instanceof IEnableDisableSupport)
			enabledisable = (IEnableDisableSupport) provider;

		exprfactory = new  RegExprFactory();
	}

	/**
	 * Makes every element created by the superclass and by this class a RegVMC.
	 */
	protected IDMVMContext createVMContext(IDMContext dmc)
	{
		return new  RegVMC(dmc);
	}

	/**
	 * Each event type handled here completes rm synchronously and returns, so the superclass never
	 * sees refresh, expression-change, format or select events.
	 */
	public void buildDelta(Object e, VMDelta parentDelta, int nodeOffset, RequestMonitor rm)
	{
		// Handle IRefreshEvent events specifically

		if (e instanceof IRefreshEvent)
		{
			// 0x400 equals the 1024 that getDeltaFlags reports for the same events, so the delta
			// matches the flags announced.
			parentDelta.setFlags(parentDelta.getFlags() | 0x400);
			rm.done();
			return;
		}

		// Changes to expressions invalidate the state of the expression view
		// elements.

		if (e instanceof IExpressionChangedDMEvent)
		{
			parentDelta.setFlags(parentDelta.getFlags() | 0x400);
			rm.done();
			return;
		}

		// Changes in display format should always cause re-render.

		if (e instanceof ElementFormatEvent)
		{
			Set<Object> elements = ((ElementFormatEvent) e).getElements();
			Iterator<Object> it = elements.iterator();
			while (it.hasNext())
			{
				// Every element in the event is added with flag 2048 whatever its type, unlike
				// buildDeltaForExpression, which filters to register and bit-field contexts.
				parentDelta.addNode(it.next(), 2048);
			}
			rm.done();
			return;
		}
			//select
			
			if (e instanceof SelectEvent)
			{
				SelectEvent se=(SelectEvent)e;
				
				IDMVMContext vmctx=se.getVMContext();
				
				// When the event has no VM context yet, one is built from a register DM context
				// and stored back into the event, so later handling reuses the same element; a
				// non-register DM context leaves vmctx null, nothing is added, and rm is still
				// completed.
				if (vmctx==null)
				{
					IDMContext dmctx=(se.getDMContext());
					
					if (dmctx instanceof IRegisterDMContext)
					{
					
						vmctx=createVMContext(dmctx);
						
						se.associateVMContext(vmctx);
								
					}
				
				}
				
				if (vmctx != null)
				{
					// If a child delta already exists, its flags gain 0x200000 (equal to the
					// 2097152 used when adding) and its index is updated, instead of adding a
					// second node for the same element.
					parentDelta.setFlags(parentDelta.getFlags() | 0x100000);

					VMDelta childDelta = parentDelta.getChildDelta(vmctx);
					if (childDelta == null)
					{
						parentDelta.addNode(vmctx, se.getIndex(),
								2097152);
					} else
					{
						childDelta.setFlags(childDelta.getFlags()
								| 0x200000);
						childDelta.setIndex(se.getIndex());
					}
				}
				rm.done();
				return;
			}
		
		// For all other cases use super-class's implementation.
		super.buildDelta(e, parentDelta, nodeOffset, rm);
	}

	@Override
	public void buildDeltaForExpression(IExpression expression, int elementIdx, Object event, VMDelta parentDelta,
			TreePath path, RequestMonitor rm)
	{
		// Handle IRefreshEvent events specifically

		if (event instanceof IRefreshEvent)
		{
	
			// Refresh events should cause a refresh of the expression view
			// elements.

			parentDelta.setFlags(parentDelta.getFlags() | 0x400);
			rm.done();
			return;
		}

		// Changes to expressions invalidate the state of the expression view
		// elements.

		if (event instanceof IExpressionChangedDMEvent)
		{
			parentDelta.setFlags(parentDelta.getFlags() | 0x400);
			rm.done();
			return;
		}

		// Changes in display format should always cause re-render.

		if (event instanceof ElementFormatEvent)
		{
			Set<?> elements = ((ElementFormatEvent) event).getElements();
			Iterator<?> it = elements.iterator();
			while (it.hasNext())
			{
				Object changed = it.next();
				// Only register and bit-field contexts are considered; an existing child delta
				// gets 0x800, the same bit as the 2048 used when adding, so an element listed
				// twice ends up flagged once.
				if (changed instanceof RegVMC || changed instanceof RegBitFieldNode.RegBitFieldVMC)
				{
					VMDelta childDelta = parentDelta.getChildDelta(changed);
					if (childDelta == null)
					{
						parentDelta.addNode(changed, 2048);
					} else
					{
						childDelta.setFlags(childDelta.getFlags() | 0x800);
					}
				}
			}
			rm.done();
			return;
		}

		// For all other cases use super-class's implementation.
		super.buildDeltaForExpression(expression, elementIdx, event, parentDelta, path, rm);
	}

	@Override
	public void buildDeltaForExpressionElement(Object element, int elementIdx, Object event, VMDelta parentDelta,
			RequestMonitor rm)
	{
		// Format changes were already handled at expression level in buildDeltaForExpression, so
		// nothing is added here and rm completes at once.
		if (event instanceof ElementFormatEvent)
		{
			rm.done();
			return;
		}

		// For all other cases use super-class's implementation.
		super.buildDeltaForExpressionElement(element, elementIdx, event, parentDelta, rm);
	}

	/**
	 * The values returned here must match the bits set in buildDelta: 1024 is 0x400 and 2048 is
	 * 0x800.
	 */
	public int getDeltaFlags(Object e)
	{
		// First check for IRefreshEvent events so we can fully re-create the
		// register view.

		if (e instanceof IRefreshEvent)
		{
		
			// Refresh events should cause a refresh of the entire view.

			return 1024;
		}

		// Changes to expressions invalidate the state of the expression view
		// elements.

		if (e instanceof IExpressionChangedDMEvent)
		{
						return 1024;
		}

		// Changes in display format should always cause re-render.

		if (e instanceof ElementFormatEvent)
		{
			return 2048;
		}

		// A select event on a non-register context returns 0, so no delta is requested for it.
		if (e instanceof SelectEvent)
		{
			if (((SelectEvent) e).getDMContext() instanceof IRegisterDMContext)
			{
				return 2097152;
			}
			return 0;
		}
		
		// For all other cases use super-class's implementation.
		return super.getDeltaFlags(e);
	}

	@Override
	public int getDeltaFlagsForExpression(IExpression expression, Object event)
	{
		

		// First check for IRefreshEvent events so we can fully re-create the
		// register view.

		if (event instanceof IRefreshEvent)
		{
			// Refresh events should cause a refresh of the entire view.

			return 1024;
		}

		// Changes to expressions invalidate the state of the expression view
		// elements.

		if (event instanceof IExpressionChangedDMEvent)
		{
			return 1024;
		}

		// Changes in display format should always cause re-render.

		if (event instanceof ElementFormatEvent)
		{
			return 2048;
		}

		// For all other cases use super-class's implementation.
		return super.getDeltaFlagsForExpression(expression, event);
	}

	public IWatchExpressionFactoryAdapter2 getWatchExpressionFactory()

	{
		return  exprfactory;
	}

	/**
	 * Unparseable expressions complete with no element; other expressions are moved to the session
	 * executor, and if the executor rejects the task the update is failed.
	 */
	@Override
	public void update(final IExpressionUpdate update)
	{
		if (!canParseExpression(update.getExpression()))
		{
			update.done();
			return;
		}

		try
		{
			getSession().getExecutor().execute(new DsfRunnable()
			{
				public void run()
				{
					updateExpressionInSessionThread(update);
				}
			});
		}
		catch (Exception e)
		{
			handleFailedUpdate(update);
		}
	}

	/**
	 * Returns without further work when checkUpdate rejects the update.
	 */
	void updateExpressionInSessionThread(final IExpressionUpdate update)
	{
		if (!checkUpdate(update))
			return;

		IRegisters regsvc = getServicesTracker().getService(IRegisters.class);
		if (regsvc == null)
		{
			handleFailedUpdate(update);
			return;
		}

		// Looks the register up by the expression's text inside the composite context built from
		// the update.
		regsvc.findRegister(createCompositeDMVMContext(update), update
				.getExpression().getExpressionText(),
				new ViewerDataRequestMonitor<IRegisters.IRegisterDMContext>(
						getSession().getExecutor(), update)
		{
					@Override
				protected void handleSuccess()
				{
					if (isSuccess())
					{
						// The element is set before super.handleSuccess completes the update, so
						// the viewer sees it when the update finishes.
						fillExpressionUpdate(update, getData());
					}
					super.handleSuccess();
				}

				@Override
				protected void handleErrorOrWarning()
				{
					// A lookup error yields an invalid-expression element rather than a failed
					// update, and the update is completed directly here.
					fillExpressionUpdate(update, null);
					update.done();
				}
			});

	}

	/**
	 * associateExpression ties the new element to its expression, so later expression deltas can
	 * find it.
	 */
	void fillExpressionUpdate(IExpressionUpdate update, IRegisterDMContext regctx)
	{
		if (regctx != null)
		{
			Object element = createVMContext(regctx);
			associateExpression(element, update.getExpression());
			update.setExpressionElement(element);
		} else
		{
			update.setExpressionElement(createInvalidExpressionVMContext(update.getExpression()));
		}
	}

	/**
	 * Each incoming update is wrapped so its completion counts toward crm; the completion handler
	 * runs once, after every wrapper is done, patches statuses, then completes the originals, so
	 * three updates give a done count of three.
	 */
	@Override
	public void update(IPropertiesUpdate[] updates)
	{
		// When an update fails and the active format value property has no
		// status of its own, give it the first child status of the failure.

		final IPropertiesUpdate myupdates[] = new IPropertiesUpdate[updates.length];

		// count the updates requested

		CountingRequestMonitor crm = new CountingRequestMonitor(ImmediateExecutor.getInstance(), null)

		{
					@Override
				protected void handleCompleted()
				{
					for (int i = 0; i < updates.length; i++)
					{
						IStatus st = updates[i].getStatus();

						if (!st.isOK())
						{
							if (st instanceof PropertiesUpdateStatus)
							{
								// The first child status is copied to the active format property
								// only when that property was requested and has no status yet;
								// other failures are left as they are.
								IStatus stlist[] = st.getChildren();

								PropertiesUpdateStatus p = (PropertiesUpdateStatus) st;

								if (stlist != null
										&& stlist.length > 0
										&& updates[i]
												.getProperties()
												.contains(
														"formatted_value_active_format_value")

										&&

										p.getStatus("formatted_value_active_format_value") == null)

									p.setStatus(
											"formatted_value_active_format_value",
											stlist[0]);

							}
						}

						updates[i].done();
					}
				}
			};

		int count = 0;

		for (int i = 0; i < updates.length; i++)

		{
			myupdates[i] = new VMDelegatingPropertiesUpdate(updates[i], crm);

			count++;
		}

		// The count is set after all wrappers exist and before super.update starts them, and it
		// always equals updates.length.
		crm.setDoneCount(count);

		super.update(myupdates);
	}

	/**
	 * A disabled enclosing group fails the request; without the extended service the superclass
	 * counts registers; a failed service call reports zero children instead of an error.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void updateElementCountInSessionThread(final IChildrenCountUpdate update)
	{
		if (enabledisable != null)
		{
			// findDmcInPath searches the viewer input and element path for the enclosing group;
			// when none is found the disable check is skipped.
			IRegisterGroupDMContext ctx = (IRegisterGroupDMContext) findDmcInPath(update.getViewerInput(),
					update.getElementPath(), IRegisterGroupDMContext.class);

			if (ctx != null && enabledisable.isDisabled(ctx))
			{
				handleFailedUpdate(update);
				return;
			}
		}

		IExtRegService regsvc = getServicesTracker().getService(IExtRegService.class);

		if (regsvc == null)
		{
			super.updateElementCountInSessionThread(update);
			return;
		}

		IDMContext ctx = createCompositeDMVMContext(update);

		regsvc.getRegistersCount(ctx, new ViewerDataRequestMonitor<Integer>(
				ImmediateExecutor.getInstance(), update)
		{

					@Override
				protected void handleCompleted()
				{
					if (isSuccess())
					{
						update.setChildCount(getData());
					} else
					{
						update.setChildCount(0);
					}

					update.done();
				}
			});

	}

	@Override
	protected void updateElementsInSessionThread(final IChildrenUpdate update)
	{
		if (enabledisable != null)
		{
			IRegisterGroupDMContext ctx = (IRegisterGroupDMContext) findDmcInPath(update.getViewerInput(),
					update.getElementPath(), IRegisterGroupDMContext.class);

			if (ctx != null && enabledisable.isDisabled(ctx))
			{
				handleFailedUpdate(update);
				return;
			}
		}

		final int offset = update.getOffset();

		// A negative offset falls through to the superclass; for example offset 20 with length 10
		// asks the service for registers 20 to 29, and fillUpdateWithVMCs places them starting at
		// index 20.
		if (offset >= 0)
		{
			IExtRegService regsvc = getServicesTracker().getService(IExtRegService.class);

			if (regsvc != null)
			{
				IDMContext ctx = createCompositeDMVMContext(update);

				regsvc.getRegisters(ctx, offset, update.getLength(),
						new ViewerDataRequestMonitor<IRegisters.IRegisterDMContext[]>(
							ImmediateExecutor.getInstance(), update)
						{
								@Override
							protected void handleCompleted()
							{
								// On failure no children are filled and the update is still
								// completed.
								if (isSuccess())
								{
									fillUpdateWithVMCs(update, getData(), offset);
								}

								update.done();
							}
						});

				// Returning here keeps the superclass from filling the same update a second time.
				return;
			}

		}

		super.updateElementsInSessionThread(update);
	}

	/**
	 * Reports children when the service count is above zero, and no children when the service call
	 * fails.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void updateHasElementsInSessionThread(final IHasChildrenUpdate update)
	{
		if (enabledisable != null)
		{
			IRegisterGroupDMContext ctx = (IRegisterGroupDMContext) findDmcInPath(update.getViewerInput(),
					update.getElementPath(), IRegisterGroupDMContext.class);

			if (ctx != null && enabledisable.isDisabled(ctx))
			{
				handleFailedUpdate(update);
				return;
			}
		}

		IExtRegService regsvc = getServicesTracker().getService(IExtRegService.class);

		if (regsvc == null)
		{
			super.updateHasElementsInSessionThread(update);
			return;
		}

		IDMContext ctx = createCompositeDMVMContext(update);

		regsvc.getRegistersCount(ctx, new ViewerDataRequestMonitor<Integer>(
				ImmediateExecutor.getInstance(), update)
		{
				@Override
			protected void handleCompleted()
			{
				if (isSuccess())
				{
					update.setHasChilren(getData() > 0);
				} else
				{
					update.setHasChilren(false);
				}

				update.done();
			}
		});

	}

	/**
	 * Returns null for any context that is not a register context.
	 */
	public IDMEvent<? extends IDMContext> createEnableDisableEvent(IDMContext ctx)
	{
		if (ctx instanceof IRegisterDMContext)
		{
			return new  EnableDisableRegEvent((IRegisterDMContext) ctx);
		}

		return null;
	}

	/**
	 * Only IRegContextExt contexts get a label, made from the register's name and the
	 * disabled-register image; others get null.
	 */
	public IElementLabelProvider createLabelProvider(IDMContext ctx)
	{
		String name = null;

		if (ctx instanceof IRegContextExt)
		{
			name = ((IRegContextExt) ctx).getName();

			return new  DisableElementLabel(name,
					CDebugImages.DESC_OBJS_REGISTER_DISABLED);
		}

		return null;
	}

	/**
	 * Editing the value column is blocked for disabled registers by returning no editor; other
	 * columns and enabled registers use the superclass editor.
	 */
	public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element, Composite parent)
	{
		if ("org.eclipse.cdt.dsf.ui.COLUMN_ID__VALUE".equals(columnId)
				&& element instanceof IDMVMContext)
		{

			IDMContext x = ((IDMVMContext) element).getDMContext();

			if (enabledisable != null && enabledisable.isDisabled(x))
				return null;

		}

		return super.getCellEditor(context, columnId, element, parent);
	}

	/**
	 * A new RegCellModifier is built on every call from the provider and the shared synchronous
	 * register data access.
	 */
	@Override
	public ICellModifier getCellModifier(IPresentationContext context, Object element)
	{
		return new RegCellModifier(getDMVMProvider(), getSyncRegisterDataAccess());

	}

}
