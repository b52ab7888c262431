// Stand-in for CDT DSF's DisassemblyBackendDsf: the disassembly part's back end over a DSF session: the frame
// address from IStack, the instructions from IDisassembly, address expressions from IExpressions.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly;

import java.math.BigInteger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyBackend;
import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyPartCallback;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IDisassembly;
import org.eclipse.cdt.dsf.debug.service.IDisassembly.IDisassemblyDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.source.IAnnotationModel;

public class DisassemblyBackendDsf implements IDisassemblyBackend {

	/** Bytes disassembled before and after the frame address. */
	private static final int BEFORE = 0x20;
	private static final int AFTER = 0x100;

	protected IDisassemblyPartCallback fCallback;
	private DsfSession fSession;
	private DsfServicesTracker fTracker;
	private IExecutionDMContext fExecutionContext;
	private IFrameDMContext fFrame;

	public void init(IDisassemblyPartCallback callback) {
		fCallback = callback;
	}

	public boolean supportsDebugContext(IAdaptable context) {
		return supportsDebugContext_(context);
	}

	/** Whether the context is a DSF element under an execution context. */
	public static boolean supportsDebugContext_(IAdaptable context) {
		IDMContext dmc = toDMC(context);
		return dmc != null && DMContexts.getAncestorOfType(dmc, IExecutionDMContext.class) != null;
	}

	private static IDMContext toDMC(IAdaptable context) {
		IDMVMContext vmc = context != null ? context.getAdapter(IDMVMContext.class) : null;
		if (vmc == null && context instanceof IDMVMContext) {
			vmc = (IDMVMContext) context;
		}
		return vmc != null ? vmc.getDMContext() : context != null ? context.getAdapter(IDMContext.class) : null;
	}

	public boolean hasDebugContext() {
		return fExecutionContext != null;
	}

	public boolean setDebugContext(IAdaptable context) {
		IDMContext dmc = toDMC(context);
		IExecutionDMContext exec = DMContexts.getAncestorOfType(dmc, IExecutionDMContext.class);
		IFrameDMContext frame = DMContexts.getAncestorOfType(dmc, IFrameDMContext.class);
		boolean changed = exec == null ? fExecutionContext != null : !exec.equals(fExecutionContext)
				|| (frame != null && !frame.equals(fFrame));
		if (exec != null && (fSession == null || !fSession.getId().equals(exec.getSessionId()))) {
			if (fTracker != null) {
				fTracker.dispose();
			}
			fSession = DsfSession.getSession(exec.getSessionId());
			fTracker = fSession != null ? new DsfServicesTracker(DsfUIPlugin.getBundleContext(), fSession.getId()) : null;
		}
		fExecutionContext = exec;
		fFrame = frame;
		return changed;
	}

	public void clearDebugContext() {
		fExecutionContext = null;
		fFrame = null;
		if (fCallback != null) {
			fCallback.clear();
		}
	}

	/** The level of the selected frame, 0 for the top one. */
	protected int getFrameLevel() {
		return fFrame != null ? fFrame.getLevel() : 0;
	}

	protected DsfSession getSession() {
		return fSession;
	}

	/** Reports an error of a request; this base logs it. */
	protected void handleError(IStatus status) {
		DsfUIPlugin.log(status);
	}

	private void inSession(Runnable r) {
		if (fSession == null) {
			return;
		}
		try {
			fSession.getExecutor().execute(r);
		} catch (RejectedExecutionException e) {
			// the session is over
		}
	}

	public void retrieveFrameAddress() {
		final IExecutionDMContext exec = fExecutionContext;
		final IFrameDMContext frame = fFrame;
		inSession(new DsfRunnable() {
			public void run() {
				final IStack stack = fTracker.getService(IStack.class);
				if (stack == null || exec == null) {
					return;
				}
				DataRequestMonitor<IFrameDMContext> frameRm = new DataRequestMonitor<IFrameDMContext>(fSession.getExecutor(), null) {
					@Override
					protected void handleCompleted() {
						if (!isSuccess()) {
							DisassemblyBackendDsf.this.handleError(getStatus());
							return;
						}
						stack.getFrameData(getData(), new DataRequestMonitor<IStack.IFrameDMData>(fSession.getExecutor(), null) {
							@Override
							protected void handleCompleted() {
								if (!isSuccess() || getData().getAddress() == null) {
									DisassemblyBackendDsf.this.handleError(getStatus());
									return;
								}
								BigInteger address = getData().getAddress().getValue();
								if (fCallback != null) {
									fCallback.setFrameAddress(address);
								}
							}
						});
					}
				};
				if (frame != null) {
					frameRm.done(frame);
				} else {
					stack.getTopFrame(exec, frameRm);
				}
			}
		});
	}

	/** The range around the frame address the part shows. */
	public void retrieveDisassemblyAround(BigInteger address) {
		BigInteger start = address.subtract(BigInteger.valueOf(BEFORE)).max(BigInteger.ZERO);
		retrieveDisassembly(start, address.add(BigInteger.valueOf(AFTER)));
	}

	public void retrieveDisassembly(final BigInteger startAddress, final BigInteger endAddress) {
		final IExecutionDMContext exec = fExecutionContext;
		inSession(new DsfRunnable() {
			public void run() {
				IDisassembly disassembly = fTracker.getService(IDisassembly.class);
				IDisassemblyDMContext dmc = DMContexts.getAncestorOfType(exec, IDisassemblyDMContext.class);
				if (disassembly == null || exec == null) {
					return;
				}
				if (dmc == null && exec instanceof IDisassemblyDMContext) {
					dmc = (IDisassemblyDMContext) exec;
				}
				if (dmc == null) {
					dmc = new IDisassemblyDMContextAdapter(exec);
				}
				disassembly.getInstructions(dmc, startAddress, endAddress,
						new DataRequestMonitor<IInstruction[]>(fSession.getExecutor(), null) {
							@Override
							protected void handleCompleted() {
								if (!isSuccess()) {
									DisassemblyBackendDsf.this.handleError(getStatus());
									return;
								}
								IInstruction[] instructions = getData();
								BigInteger[] addresses = new BigInteger[instructions.length];
								String[] offsets = new String[instructions.length];
								String[] lines = new String[instructions.length];
								for (int i = 0; i < instructions.length; i++) {
									IInstruction ins = instructions[i];
									addresses[i] = ins.getAdress();
									offsets[i] = ins.getFuntionName() != null && ins.getFuntionName().length() > 0
											? ins.getFuntionName() + "+" + ins.getOffset() : ""; //$NON-NLS-1$ //$NON-NLS-2$
									String opcode = ins.getOpcode() != null ? ins.getOpcode() : ""; //$NON-NLS-1$
									lines[i] = opcode + "\t" + ins.getInstruction(); //$NON-NLS-1$
								}
								if (fCallback != null) {
									fCallback.setDisassembly(addresses, offsets, lines);
								}
							}
						});
			}
		});
	}

	/** A context that lets the disassembly service find the execution context. */
	private static class IDisassemblyDMContextAdapter extends org.eclipse.cdt.dsf.datamodel.AbstractDMContext
			implements IDisassemblyDMContext {
		IDisassemblyDMContextAdapter(IExecutionDMContext exec) {
			super(exec.getSessionId(), new IDMContext[] { exec });
		}

		@Override
		public boolean equals(Object obj) {
			return baseEquals(obj);
		}

		@Override
		public int hashCode() {
			return baseHashCode();
		}
	}

	public BigInteger evaluateAddressExpression(final String expression, boolean suppressError) {
		final IExecutionDMContext exec = fExecutionContext;
		if (fSession == null || exec == null) {
			return BigInteger.valueOf(-1);
		}
		final IDMContext ctx = fFrame != null ? fFrame : exec;
		Query<BigInteger> query = new Query<BigInteger>() {
			@Override
			protected void execute(final DataRequestMonitor<BigInteger> rm) {
				IExpressions expressions = fTracker.getService(IExpressions.class);
				if (expressions == null) {
					rm.done(BigInteger.valueOf(-1));
					return;
				}
				IExpressions.IExpressionDMContext exprDmc = expressions.createExpression(ctx, expression);
				expressions.getFormattedExpressionValue(
						expressions.getFormattedValueContext(exprDmc, IFormattedValues.HEX_FORMAT),
						new DataRequestMonitor<IFormattedValues.FormattedValueDMData>(fSession.getExecutor(), rm) {
							@Override
							protected void handleSuccess() {
								String value = getData().getFormattedValue().trim();
								if (value.startsWith("0x") || value.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
									value = value.substring(2);
								}
								try {
									rm.done(new BigInteger(value, 16));
								} catch (NumberFormatException e) {
									rm.done(BigInteger.valueOf(-1));
								}
							}
						});
			}
		};
		try {
			fSession.getExecutor().execute(query);
			return query.get(5, TimeUnit.SECONDS);
		} catch (RejectedExecutionException e) {
			return BigInteger.valueOf(-1);
		} catch (InterruptedException e) {
			return BigInteger.valueOf(-1);
		} catch (ExecutionException e) {
			if (!suppressError) {
				handleError(new org.eclipse.core.runtime.Status(IStatus.ERROR, DsfUIPlugin.PLUGIN_ID,
						"Cannot evaluate " + expression, e.getCause())); //$NON-NLS-1$
			}
			return BigInteger.valueOf(-1);
		} catch (TimeoutException e) {
			return BigInteger.valueOf(-1);
		}
	}

	/** This base adds no annotation: the part marks the frame address itself. */
	public void updateExtendedPCAnnotation(IAnnotationModel model) {
	}

	public void dispose() {
		if (fTracker != null) {
			fTracker.dispose();
		}
	}
}
