// Stand-in for CDT DSF's DsfCastToTypeSupport: remembers the casts the user chose for expressions and gives the
// cast adapters (ICastToType, ICastToArray) of variable elements.
package org.eclipse.cdt.dsf.debug.internal.ui.viewmodel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.debug.core.model.ICastToArray;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.SyncVariableDataAccess;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;
import org.eclipse.debug.core.DebugException;

public class DsfCastToTypeSupport {

	private final DsfSession fSession;
	private final AbstractVMProvider fProvider;
	private final SyncVariableDataAccess fDataAccess;
	private final Map<String, IExpressions2.CastInfo> fCasts = new HashMap<String, IExpressions2.CastInfo>();

	public DsfCastToTypeSupport(DsfSession session, AbstractVMProvider provider, SyncVariableDataAccess access) {
		fSession = session;
		fProvider = provider;
		fDataAccess = access;
	}

	public DsfSession getSession() {
		return fSession;
	}

	public SyncVariableDataAccess getDataAccess() {
		return fDataAccess;
	}

	private static String key(IExpressionDMContext dmc) {
		return dmc.getExpression();
	}

	/** The cast chosen for the expression, or null. */
	public IExpressions2.CastInfo getCastInfo(IExpressionDMContext dmc) {
		synchronized (fCasts) {
			return fCasts.get(key(dmc));
		}
	}

	/** The cast adapter of an expression's element. */
	public ICastToArray getCastImpl(final IExpressionDMContext dmc) {
		return new ICastToArray() {
			public boolean canCast() {
				return true;
			}

			public String getCurrentType() {
				IExpressions2.CastInfo info = getCastInfo(dmc);
				return info != null ? info.getTypeString() : null;
			}

			public void cast(String type) throws DebugException {
				IExpressions2.CastInfo info = getCastInfo(dmc);
				set(new IExpressions2.CastInfo(type, info != null ? info.getArrayStartIndex() : 0,
						info != null ? info.getArrayCount() : 0));
			}

			public void restoreOriginal() throws DebugException {
				synchronized (fCasts) {
					fCasts.remove(key(dmc));
				}
				refresh();
			}

			public boolean isCasted() {
				return getCastInfo(dmc) != null;
			}

			// Always true in this stub; CDT allows array casts only for pointer and array
			// expressions.
			public boolean canCastToArray() {
				return true;
			}

			public void castToArray(int startIndex, int length) throws DebugException {
				IExpressions2.CastInfo info = getCastInfo(dmc);
				set(new IExpressions2.CastInfo(info != null ? info.getTypeString() : null, startIndex, length));
			}

			private void set(IExpressions2.CastInfo info) {
				synchronized (fCasts) {
					fCasts.put(key(dmc), info);
				}
				refresh();
			}
		};
	}

	private void refresh() {
		if (fProvider instanceof AbstractCachingVMProvider) {
			((AbstractCachingVMProvider) fProvider).refresh();
		}
	}
}
