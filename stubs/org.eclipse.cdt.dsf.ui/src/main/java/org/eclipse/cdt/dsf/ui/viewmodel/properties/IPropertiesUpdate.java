// Stand-in for CDT DSF's IPropertiesUpdate: a request for named properties of a view-model element.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.Map;
import java.util.Set;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public interface IPropertiesUpdate extends IViewerUpdate {

	/** The names of the properties asked for. */
	Set<String> getProperties();

	void setProperty(String property, Object value);

	void setAllProperties(Map<String, Object> properties);
}
