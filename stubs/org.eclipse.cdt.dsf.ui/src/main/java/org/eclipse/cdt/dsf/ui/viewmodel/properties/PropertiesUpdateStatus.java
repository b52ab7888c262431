// Stand-in for CDT DSF's PropertiesUpdateStatus: the status of a properties update, kept per property.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class PropertiesUpdateStatus extends MultiStatus {

	private final Map<String, IStatus> fPropertiesStatus = new HashMap<String, IStatus>();

	public PropertiesUpdateStatus() {
		super(DsfUIPlugin.PLUGIN_ID, 0, "Properties update status", null); //$NON-NLS-1$
	}

	/** The status of one property, or null if it has none. */
	public IStatus getStatus(String property) {
		return fPropertiesStatus.get(property);
	}

	public void setStatus(String property, IStatus status) {
		fPropertiesStatus.put(property, status);
		if (!status.isOK()) {
			add(status);
		}
	}

	public void setStatus(String[] properties, IStatus status) {
		for (String p : properties) {
			fPropertiesStatus.put(p, status);
		}
		if (!status.isOK()) {
			add(status);
		}
	}

	/** The update's status as a properties status, making one when it has none. */
	public static PropertiesUpdateStatus getPropertiesStatus(IPropertiesUpdate update) {
		IStatus status = update.getStatus();
		if (status instanceof PropertiesUpdateStatus) {
			return (PropertiesUpdateStatus) status;
		}
		PropertiesUpdateStatus p = new PropertiesUpdateStatus();
		if (status != null && !status.isOK()) {
			p.add(status);
		}
		update.setStatus(p);
		return p;
	}
}
