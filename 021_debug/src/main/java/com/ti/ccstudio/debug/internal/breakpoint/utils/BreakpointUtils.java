package com.ti.ccstudio.debug.internal.breakpoint.utils;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.dsf.extensions.model.IAddress;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.Pair;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.IBreakpointUIDelegate;
import com.ti.ccstudio.debug.internal.core.Address;
import com.ti.ccstudio.debug.internal.core.SymbolInfo;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.sourcelookup.ReverseSearchPathManager;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocations;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Static helpers for CCS breakpoints: formatting, lookup of existing breakpoints by location,
 * marker relocation, numeric parsing and expression evaluation. Breakpoint type codes used
 * throughout are 0 unknown, 1 address, 2 source line, 3 symbol.
 */
public final class BreakpointUtils {
	public static final boolean debug = CCSDebugPlugin.DEBUG
			&& CCSDebugPlugin.debugComponent[IDebugFilter.BREAKPOINT.ordinal()];

	static IBreakpointUIDelegate UIDelegate;

	/**
	 * Get active UI delegate
	 */
	public static IBreakpointUIDelegate getUIDelegate() {
		return UIDelegate;
	}

	private BreakpointUtils() {
		// Prevent creation
	}

	/**
	 * Set the UI delegate for breakpoint handling.
	 * <p>
	 * This method does not do any synchronization. The caller should insure
	 * thread safe access: during plugin bundle initialization for best
	 * results.
	 * 
	 * @param delegate
	 *            obtained from UI
	 */
	public static void setUIDelegate(IBreakpointUIDelegate delegate) {
		UIDelegate = delegate;
	}

	/**
	 * Delegate method invocation to retrieve list of editor paths.
	 * <p>
	 * Uses the IBreakpointUIDelegate interface.
	 */
	public static IPath[] getOpenEditorPaths() {
		return UIDelegate.getOpenEditorPaths();
	}

	/**
	 * Return formatted string from breakpoint attributes.
	 * 
	 * @param attributes
	 *            from breakpoint
	 * @param qualified
	 *            true for fully qualified path name, false for file portion
	 * @return formatted string
	 * @throws CoreException
	 */
	public static String getDebugMessage(Map<?, ?> attributes, boolean qualified) throws CoreException {
		// Type 0 and unknown types overwrite the message; other cases append to the empty string,
		// so the address form starts with a leading space.
		String message = "";

		ISymbolInfo symbolInfo = CCSBreakpoint.getSymbolInfo(attributes, false);
		IAddress address = CCSBreakpoint.getAddress(attributes);

		int type = CCSBreakpoint.getType(attributes);

		// 0: unknown location, 1: address, 2: source line, 3: symbol
		switch (type) {
		case 0:
			message = "Unknown location";
			break;
		case 1:
			if (address != null) {
				message += " " + address.toString();
			}

			if (symbolInfo != null && symbolInfo.getName() != null && symbolInfo.getName().length() > 0) {
				message += " (" + symbolInfo.getName() + ")";
			}
			break;
		case 2: {
			String filePath = "";
			if (symbolInfo != null) {
				filePath = symbolInfo.getFilePath();
				if (!qualified) {
					// The unqualified form keeps only the last path segment, so "/proj/src/main.c"
					// becomes "main.c".
					filePath = new Path(filePath).lastSegment();
				}
				message += filePath + ", line " + symbolInfo.getLineNumber();
			}

			if (address != null) {
				message += " (" + address.toHexString() + ")";
			}
			break;
		}
		case 3: {
			if (symbolInfo != null) {
				String name = symbolInfo.getName();
				if (name != null) {
					message += symbolInfo.getName();
				}
			}

			if (address != null) {
				message += " (" + address.toHexString() + ")";
			}
			break;
		}
		default:
			message = "Failed to retrieve marker info";
			break;
		}

		return message;
	}

	/**
	 * This method returns whether a source line breakpoint exist.
	 */
	public static IBreakpoint[] isSourceLineBreakpointExist(String filePath, int lineNumber) throws CoreException {
		// Look for existing breakpoints
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] pBps = manager.getBreakpoints("com.ti.ccstudio.debug.debugModel");

		ArrayList<ICCSBreakpoint> bps = new ArrayList<ICCSBreakpoint>();
		for (int i = 0; i < pBps.length; i++) {
			if (pBps[i] instanceof ICCSBreakpoint) {
				ICCSBreakpoint bp = (ICCSBreakpoint) pBps[i];
				if (bp.getType() == 2) {
					ISymbolInfo symbolInfo = bp.getSymbolInfo();

					if (symbolInfo != null) {
						// Check to see if existing breakpoints matches this
						// location
						if (sameSourceHandle(symbolInfo.getFilePath(), filePath) && lineNumber == symbolInfo.getLineNumber().intValue()) {
							bps.add(bp);
						}
					}
				}
			}
		}

		return bps.toArray(new ICCSBreakpoint[bps.size()]);
	}

	/**
	 * This method returns whether an address breakpoint exist.
	 */
	public static IBreakpoint[] isAddressBreakpointExist(IAddress address) throws CoreException {
		// Look for existing breakpoints
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] pBps = manager.getBreakpoints("com.ti.ccstudio.debug.debugModel");

		ArrayList<ICCSBreakpoint> bps = new ArrayList<ICCSBreakpoint>();
		for (int i = 0; i < pBps.length; i++) {
			if (pBps[i] instanceof ICCSBreakpoint) {
				ICCSBreakpoint bp = (ICCSBreakpoint) pBps[i];
				if (bp.getType() == 1) {
					IAddress bpAddress = bp.getAddress();

					// Callers must pass a non-null address; this calls equals on it directly.
					if (address.equals(bpAddress)) {
						bps.add(bp);
					}
				}
			}
		}

		return bps.toArray(new ICCSBreakpoint[bps.size()]);
	}

	/**
	 * This method returns whether a symbolic breakpoint exist.
	 */
	public static IBreakpoint[] isSymbolicBreakpointExist(String symbolName) throws CoreException {
		// Look for existing breakpoints
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		IBreakpoint[] pBps = manager.getBreakpoints("com.ti.ccstudio.debug.debugModel");

		ArrayList<ICCSBreakpoint> bps = new ArrayList<ICCSBreakpoint>();
		for (int i = 0; i < pBps.length; i++) {
			if (pBps[i] instanceof ICCSBreakpoint) {
				ICCSBreakpoint bp = (ICCSBreakpoint) pBps[i];
				if (bp.getType() == 3) {
					ISymbolInfo symbolInfo = bp.getSymbolInfo();

					// Check to see if existing breakpoints matches this
					// location
					if (symbolInfo != null) {
						// A null symbolName throws here as soon as a type-3 breakpoint with symbol
						// info is found.
						if (symbolName.equals(symbolInfo.getName())) {
							bps.add(bp);
						}
					}
				}
			}
		}

		return bps.toArray(new ICCSBreakpoint[bps.size()]);
	}

	private static boolean sameSourceHandle(String handle1, String handle2) {
		// Null never matches, not even another null.
		if (handle1 == null || handle2 == null) {
			return false;
		}

		IPath path1 = new Path(handle1);
		IPath path2 = new Path(handle2);

		if (path1.isValidPath(handle1) && path2.isValidPath(handle2)) {
			return path1.equals(path2);
		}

		return handle1.equals(handle2);
	}

	/**
	 * Replace the double quote characters in <code>string</code> with the
	 * surrogate 'quote'.
	 * 
	 * @param string
	 * @param from_to
	 *            true for original direction
	 * @return copy of string with double quotes replaced
	 */
	public static String processSerializationString(String string, boolean from_to) {
		if (string == null) {
			return null;
		}

		if (from_to) {
			// Round trip: true replaces every double quote with the token "#quote#", and false
			// restores them. Text that already contains "#quote#" will also become a quote on the
			// way back.
			return string.replaceAll("\"", "#quote#");

		}
		return string.replaceAll("#quote#", "\"");

	}

	/**
	 * Updates the breakpoint marker if the location resolved on the target
	 * differs from the location stored in the breakpoint.
	 * 
	 * @param bp
	 *            the old breakpoint marker to be updated
	 * @param dsBp
	 *            the new breakpoint from the device
	 * @param threadDmc
	 * @param callback
	 */
	public static void updateMarkerLocation(final CCSBreakpoint bp, com.ti.debug.engine.IBreakpoint dsBp, final ThreadDMContext threadDmc, SafeRunnable callback) {
		try {

			int lineNum = 0;
			String symbol = "";
			String source = "";
			// Long.MAX_VALUE marks "no address resolved"; it is tested again below to decide
			// whether to look up a source path and whether to build an Address at all.
			long address = Long.MAX_VALUE;
			short page = 0;
			IBreakpointLocations locations = dsBp.getLocations();
			// Only the first resolved location is used; with no locations the type is left
			// unchanged and the new SymbolInfo is built from the empty defaults.
			if (locations != null && locations.getCount() > 0) {
				IBreakpointLocation location = locations.getItem(0);

				// update the breakpoint type according to how the location
				// was resolved
				if (location.isSymbolicBased()) {
					bp.setType(3);
				} else if (location.isSourceBased()) {
					bp.setType(2);
				} else if (location.isAddressBased()) {
					bp.setType(1);
				} else {
					bp.setType(0);
				}

				if (location.hasSourceLocation()) {
					// One-element arrays act as out parameters; only the line number is kept, the
					// second out value is discarded.
					int[] lineNo = new int[1];
					source = location.getSourceLocation(lineNo, new String[1]);
					lineNum = lineNo[0];
				}
				if (location.hasSymbolicLocation()) {
					symbol = location.getSymbolicLocation();
				}
				if (location.hasAddressLocation()) {
					address = location.getAddressLocation();
					page = (short) location.getPage();
				}
			}

			/* Get the old location info */
			ISymbolInfo oldSymInfo = bp.getSymbolInfo();
			/* Create a new SymbolInfo object to compare */
			String filePath = source;
			// A source path derived from the resolved address takes precedence over the source
			// string reported by the location.
			if (address != Long.MAX_VALUE) {
				IPath srcPath = PathUtils.getSrcFromAddress(threadDmc, address);
				if (srcPath != null) {
					filePath = srcPath.toOSString();
				}
			}
			final SymbolInfo newSymInfo = new SymbolInfo(symbol, filePath, Integer.valueOf(lineNum));
			// check if there's an address location in this breakpoint
			final IAddress newAddress = address == Long.MAX_VALUE ? null : new Address(BigInteger.valueOf(address), threadDmc.addrSizeInBits(page), page);

			/* Check if there is a difference in location */
			if (newSymInfo.srcEquals(oldSymInfo) == false) {
				// All the changes that need to occur must be within a workspace
				// change block so that the changes can be processed from within one
				// thread.
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				// When the source location changed, the marker is replaced rather than edited: a
				// clone carrying the new location is added and the old breakpoint removed, all
				// inside one workspace operation.
				workspace.run(new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						try {
							// Clone breakpoint with modified bp location (line
							// number)
							final CCSBreakpoint clone_bp = bp.clone(newSymInfo);
							clone_bp.setSymbolInfo(newSymInfo, true);
							clone_bp.setAddress(newAddress);
							CCSBreakpointUtils.updateMarkerMessage(clone_bp);

							IBreakpointManager mgr = DebugPlugin.getDefault().getBreakpointManager();

							// Note that deleting old bp will remove from CCS &
							// Target model.
							// That is, update/add only needs to add as well.
							BreakpointTargetData bpData = (BreakpointTargetData) bp.getData();
							// pendingMarkerUpdate is raised around the remove and add so listeners
							// on the target data can tell this replacement from a user delete or
							// create; it is reset right after each call returns.
							if (bpData != null) {
								bpData.pendingMarkerUpdate = true;
							}
							// The target data is detached from the old breakpoint before removal,
							// so the removal does not carry it along.
							bp.setData(null);
							mgr.removeBreakpoint(bp, true);
							if (bpData != null) {
								bpData.pendingMarkerUpdate = false;
							}

							/* Add back new breakpoint to CCS and target model */
							BreakpointTargetData cloneBpdata = (BreakpointTargetData) clone_bp.getData();
							if (cloneBpdata != null) {
								cloneBpdata.pendingMarkerUpdate = true;
							}
							mgr.addBreakpoint(clone_bp);
							if (cloneBpdata != null) {
								cloneBpdata.pendingMarkerUpdate = false;
							}

							// The callback receives the clone only on the replacement path; when
							// the location is unchanged it is never run.
							callback.result = clone_bp;
							callback.run();

						} catch (CoreException e) {
						}
					}
				}, null);
			} else {
				// Same source location: the existing breakpoint is updated in place, and the false
				// flag differs from the true passed for the clone.
				bp.setAddress(newAddress);
				bp.setSymbolInfo(newSymInfo, false);
				CCSBreakpointUtils.updateMarkerMessage(bp);
			}
		} catch (CoreException e) {
		}
	}

	/**
	 * Determine if expression is an integer. Value can be positive or negative
	 * with "0x" indicating hex formatted string.
	 * 
	 * @param expression
	 *            consisting of integer patterns
	 * @return true if parseable, false otherwise
	 */
	public static boolean isNumeric(String expression) {
		if (expression == null) {
			return false;
		}

		try {
			// Only a lowercase "0x" prefix at index 0 selects hex, so "-0x10" and "0X10" are
			// parsed as decimal and rejected. Example: "0x1F" gives 31, "-12" gives -12.
			if (expression.indexOf("0x") == 0) {
				new BigInteger(expression.substring(2), 16);
			} else {
				new BigInteger(expression);
			}
		} catch (NumberFormatException nfe) {
			return false;
		}

		return true;
	}

	/**
	 * Convert numeric expression string to BigInteger. Value can be positive or
	 * negative with "0x" indicating hex formatted string.
	 * 
	 * @param expression
	 *            consisting of integer patterns
	 * @return numeric value, or null if the expression is not numeric
	 */
	public static BigInteger convertToInteger(String expression) {
		// Parsing is repeated after the isNumeric check, so a null result always means the input
		// was null or not numeric.
		if (isNumeric(expression)) {
			if (expression.indexOf("0x") == 0) {
				return new BigInteger(expression.substring(2), 16);
			}
			return new BigInteger(expression);

		}

		return null;
	}

	/**
	 * Determine if expression refers to text file with line number
	 * 
	 * @param expression
	 * @return either null or pair containing file name and line number
	 */
	public static Pair<String, Integer> isSourceLocation(String expression) {
		// Expects the same "file, line N" form that getDebugMessage produces for source
		// breakpoints. The token must not start the string, and the text after it is trimmed and
		// parsed as base 10. Example: "main.c, line 42" gives ("main.c", 42). A null expression
		// throws here.
		int TokenIndex = expression.indexOf(", line ");
		boolean HasToken = TokenIndex > 0;

		if (HasToken) {
			String filename = expression.substring(0, TokenIndex);
			String strLineNo = expression.substring(TokenIndex + 7);
			strLineNo = strLineNo.trim();

			int lineNo = 0;
			try {
				lineNo = Integer.parseInt(strLineNo, 10);
			} catch (NumberFormatException e) {
				return null;
			}

			return new Pair<String, Integer>(filename, Integer.valueOf(lineNo));
		}

		return null;
	}

	/**
	 * Extract formatted breakpoint location information including symbol,
	 * source path and line number. There are two scenarios for SymbolInfo
	 * instance. 1. symbol name only 2. symbol fully qualified source path and
	 * line number; symbol name may be null.
	 * 
	 * @param expression
	 *            string to be parsed
	 * @return corresponding SymbolInfo reference
	 */
	public static ISymbolInfo parseFormattedExpression(String expression) {
		String name = expression;
		Pair<String, Integer> srcLoc = null;

		// ":::" separates an optional symbol name from a source location. Example: "foo:::main.c,
		// line 10" gives name "foo", file "main.c", line 10. If the part after ":::" is not a
		// valid source location, the name alone is kept.
		int token = expression.indexOf(":::");
		if (token > 0) {
			name = expression.substring(0, token);
			srcLoc = isSourceLocation(expression.substring(token + 3));
		} else {
			srcLoc = isSourceLocation(expression);
			if (srcLoc != null) {
				// A bare "file, line N" carries no symbol name, so the name is cleared rather than
				// left as the whole expression.
				name = null;
			}
		}

		if (srcLoc != null) {
			// Case 1: "file, line N" or "name:::file, line N"
			return new SymbolInfo(name, srcLoc.fFirst, srcLoc.fSecond);
		} else if (name != null) {
			// Case 2: symbol only
			return new SymbolInfo(name, null, null);
		}

		// Reached only when the name was cleared and no source location was found.
		return null;
	}

	/**
	 * Use the connected debug context to evaluate a line of code. The active
	 * stack frame is used if there is one, otherwise the active thread.
	 * 
	 * @param expression
	 *            in C syntax
	 * @return result of evaluation is LValue found; or null otherwise
	 */
	public static ILValue evaluateExpression(String expression) {
		ILValue lvalue = null;

		try {
			// The frame context is preferred because it evaluates in the scope of that frame; the
			// thread path evaluates without frame info.
			FrameDMContext frameCtx = CCSUtil.getDebugContextProvider().getActiveStackframe();
			if (frameCtx != null) {
				lvalue = doEvaluateExpression(frameCtx.getSessionId(), frameCtx.getTask(), frameCtx, expression);
			} else {
				ThreadDMContext threadCtx = CCSUtil.getDebugContextProvider().getActiveThread();
				if (threadCtx == null) {
					return null;
				}

				lvalue = doEvaluateExpression(threadCtx.getSessionId(), threadCtx.getTask(), expression);
			}
		} catch (ExecutionException e) {
			CCSDebugPlugin.log(e);
		}

		return lvalue;
	}

	private static ILValue doEvaluateExpression(String sessionId, final IDspTask dspTask, final FrameDMContext frameCtx, final String expression)
			throws ExecutionException {
		if (sessionId == null) {
			return null;
		}
		DsfSession session = DsfSession.getSession(sessionId);
		DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), session.getId());

		DsfExecutor executor = session.getExecutor();

		// query.get() blocks until the executor runs the query, so calling this on the executor
		// thread would deadlock.
		assert !executor.isInExecutorThread();

		Query<ILValue> query = new Query<ILValue>() {
			@Override
			protected void execute(final DataRequestMonitor<ILValue> drm) {
				// Without a task or frame, drm completes with no data, so query.get() returns null.
				if (dspTask == null || frameCtx == null) {
					drm.done();
					return;
				}

				dspTask.getExpressionEvaluator().requestEvaluation(expression, frameCtx.getFrameInfo(), new IObjectEventListener<IExpressionEvaluationData>() {
					@Override
					public void onEvent(IExpressionEvaluationData evtdata) {
						String err = evtdata.getErrorMessage();
						// Any non-empty evaluator error yields a null result instead of an
						// exception.
						if (err != null && err.length() > 0) {
							drm.setData(null);
						} else {
							drm.setData(evtdata.getLValue());
						}

						drm.done();
					}
				}, false);
			}
		};
		executor.execute(query);
		try {
			return query.get();
		} catch (InterruptedException e) {
			CCSDebugPlugin.log(CCSDebugPlugin.createCoreException(IStatus.ERROR, 0, "Expression evaluation interrupted.", e));
		} finally {
			// The tracker is disposed on every exit path, including ExecutionException thrown from
			// query.get().
			tracker.dispose();
		}

		return null;
	}

	private static ILValue doEvaluateExpression(String sessionId, final IDspTask dspTask, final String expression)
			throws ExecutionException {
		if (sessionId == null) {
			return null;
		}
		DsfSession session = DsfSession.getSession(sessionId);
		DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), session.getId());

		DsfExecutor executor = session.getExecutor();

		// Same restriction as the frame variant: this must not run on the session executor thread.
		assert !executor.isInExecutorThread();

		Query<ILValue> query = new Query<ILValue>() {
			@Override
			protected void execute(final DataRequestMonitor<ILValue> drm) {
				// As in the frame variant, a null task completes drm with no data, so query.get()
				// returns null.
				if (dspTask == null) {
					drm.done();
					return;
				}

				dspTask.getExpressionEvaluator().requestEvaluation(expression, new IObjectEventListener<IExpressionEvaluationData>() {
					@Override
					public void onEvent(IExpressionEvaluationData evtdata) {
						String err = evtdata.getErrorMessage();
						if (err != null && err.length() > 0) {
							drm.setData(null);
						} else {
							drm.setData(evtdata.getLValue());
						}

						drm.done();
					}
				}, false);
			}
		};
		executor.execute(query);
		try {
			return query.get();
		} catch (InterruptedException e) {
			CCSDebugPlugin.log(CCSDebugPlugin.createCoreException(IStatus.ERROR, 0, "Expression evaluation interrupted.", e));
		} finally {
			tracker.dispose();
		}

		return null;
	}

	/**
	 * Determine if value is contained in collection
	 * @param value to be matched
	 * @param collection of values for comparison
	 * @return true if value is in collection, false otherwise
	 */
	public static boolean belongsTo(final int value, final int... collection) {
		// Linear scan; an empty collection always gives false.
		for (int item : collection) {
			if (value == item)
				return true;
		}
		
		return false;
	}
	

	/**
	 * Filter threads that are not running in the file.
	 * 
	 * @param threadDmcs
	 *            array of {@code ThreadDMContext} reference.
	 * @param filePath
	 *            the string path to a file represented in IBreakpoint
	 * @return array of {@code ThreadDMContext} reference.
	 */
	public static ThreadDMContext[] filterThreadForLocation(ThreadDMContext[] threadDmcs, String filePath) {
		List<ThreadDMContext> filteredThreadDmc = new ArrayList<ThreadDMContext>();

		// A null filePath yields an empty array, which removes every thread.
		if (filePath != null) {
			for (ThreadDMContext threadDmc : threadDmcs) {
				// A thread is kept only when reverse source lookup resolves filePath within its
				// context.
				ReverseSearchPathManager pathManager = new ReverseSearchPathManager(threadDmc, filePath);
				SymbolSourceFileInfo pathinfo = pathManager.getRealtiveSourceFile();

				if (pathinfo != null) {
					filteredThreadDmc.add(threadDmc);
				}
			}
		}

		return filteredThreadDmc.toArray(new ThreadDMContext[]{});
	}

	/**
	 * Removes threads that are not in the inSet.
	 * 
	 * @param threadDmcs
	 *            List of threads to remove threads not also in inSet
	 * @param inSet
	 *            List of threads that can not be removed from threadDmcs
	 * @return Set of threads that are in threadDmcs and inSet
	 */
	public static ThreadDMContext[] filterThreadInSet(ThreadDMContext[] threadDmcs, ThreadDMContext[] inSet) {
		List<ThreadDMContext> filteredThreadDmcs = new ArrayList<ThreadDMContext>();
		// Membership uses ThreadDMContext equals and hashCode. The order and duplicates of
		// threadDmcs are preserved in the result.
		Set<ThreadDMContext> set = new HashSet<ThreadDMContext>(Arrays.asList(inSet));

		for (ThreadDMContext threadDmc : threadDmcs) {
			if (set.contains(threadDmc)) {
				filteredThreadDmcs.add(threadDmc);
			}
		}

		return filteredThreadDmcs.toArray(new ThreadDMContext[]{});
	}

	/**
	 * Retrieve the status of the thread-based breakpoints preference.
	 * <p>
	 * Default value: false.
	 * 
	 * @return true if enabled, false otherwise
	 */
	public static boolean isApplyToAllThreads() {
		// The key is read through the preferences service lookup with a default of false;
		// setApplyToAllThreads writes it to instance scope only.
		return Platform.getPreferencesService().getBoolean("com.ti.ccstudio.debug",
				"CREATE_BREAKPOINT_FOR_THREADS", false, null);
	}

	/**
	 * Record the thread-based breakpoints preference.
	 * 
	 * @param value thread-specific setting.
	 */
	public static void setApplyToAllThreads(boolean value) {
		new InstanceScope().getNode("com.ti.ccstudio.debug").putBoolean("CREATE_BREAKPOINT_FOR_THREADS", value);
	}
}
