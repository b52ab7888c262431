// Stand-in for CDT DSF's VMPropertiesUpdate: a properties update that collects values into a map.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.ui.viewmodel.VMViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public class VMPropertiesUpdate extends VMViewerUpdate implements IPropertiesUpdate {

	private final Set<String> fProperties;
	private final Map<String, Object> fValues = new HashMap<String, Object>();

	public VMPropertiesUpdate(Set<String> properties, IViewerUpdate parentUpdate,
			DataRequestMonitor<Map<String, Object>> rm) {
		super(parentUpdate, rm);
		fProperties = properties;
		rm.setData(fValues);
	}

	public Set<String> getProperties() {
		return fProperties;
	}

	public void setProperty(String property, Object value) {
		synchronized (fValues) {
			fValues.put(property, value);
		}
	}

	public void setAllProperties(Map<String, Object> properties) {
		synchronized (fValues) {
			fValues.putAll(properties);
		}
	}

	@Override
	public void done() {
		getRequestMonitor().setStatus(getStatus());
		getRequestMonitor().done();
	}
}
