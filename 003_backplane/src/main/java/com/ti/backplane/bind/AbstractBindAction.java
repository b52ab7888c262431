package com.ti.backplane.bind;

import com.ti.backplane.internal.bind.ErrorStatus;

import java.util.Collection;
import java.util.Map;

/**
 * A bind that runs an operation with named parameters and answers through a callback.
 */
public abstract class AbstractBindAction extends AbstractBind {

	protected AbstractBindFactory fModel;

	public AbstractBindAction(AbstractBindFactory model) {
		fModel = model;
	}

	public AbstractBindFactory getModel() {
		return fModel;
	}

	/**
	 * Runs the action; parameters is a map from parameter name to value.
	 */
	public abstract void run(Object parameters, IFinishedWithResult callback);

	/**
	 * Returns the URI of the bind whose value a missing parameter takes, or null.
	 */
	protected String getBindForParameter(String paramName) {
		return null;
	}

	/**
	 * Returns the parameter's value: from the parameters, else from the bind that
	 * {@link #getBindForParameter(String)} names. When it is missing or not of the type, status[0]
	 * gets an error (unless it holds one already) and null is returned.
	 */
	protected Object getParameter(Object parameters, String name, Class<?> type, IStatus[] status) {
		// Parameters that are not a Map count as empty, so every value falls back to the bind.
		Object value = null;
		if (parameters instanceof Map)
			value = ((Map<?, ?>) parameters).get(name);
		if (value == null) {
			String uri = getBindForParameter(name);
			// Without a model or backplane, there is no fallback and the parameter counts as
			// missing.
			if (uri != null && fModel != null && fModel.getBackplane() != null) {
				IBind bind = fModel.getBackplane().getBinding(uri);
				// A bind that holds no value is ignored.
				if (bind instanceof IBindValue)
					value = ((IBindValue) bind).getValue();
			}
		}
		if (value == null) {
			// Only the first error is kept, so several parameters can be read with one status
			// array and the first problem reported.
			if (status[0] == null)
				status[0] = new ErrorStatus("Parameter \"" + name + "\" is missing.");
			return null;
		}
		// isInstance lets subtypes pass; for example, an Integer value passes when type is Number.
		if (!type.isInstance(value)) {
			if (status[0] == null)
				status[0] = new ErrorStatus("Parameter \"" + name + "\" must be of type " + type.getSimpleName() + ".");
			return null;
		}
		return value;
	}

	/**
	 * Returns the elements of a list parameter as strings; null gives an empty array.
	 */
	protected String[] toStringArray(Collection<?> list) {
		if (list == null)
			return new String[0];
		String[] ret = new String[list.size()];
		int i = 0;
		for (Object element : list)
			ret[i++] = String.valueOf(element);
		return ret;
	}
}
