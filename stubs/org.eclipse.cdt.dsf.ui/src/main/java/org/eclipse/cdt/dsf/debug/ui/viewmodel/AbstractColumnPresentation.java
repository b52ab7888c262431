// Stand-in for CDT DSF's column presentation base: fixed columns with headers.
package org.eclipse.cdt.dsf.debug.ui.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractColumnPresentation implements IColumnPresentation {

	private final Map<String, String> fHeaders = new LinkedHashMap<String, String>();

	protected AbstractColumnPresentation(String[] columnIds, String[] headers) {
		for (int i = 0; i < columnIds.length; i++) {
			fHeaders.put(columnIds[i], headers[i]);
		}
	}

	public void init(IPresentationContext context) {
	}

	public void dispose() {
	}

	public String[] getAvailableColumns() {
		return fHeaders.keySet().toArray(new String[0]);
	}

	public String[] getInitialColumns() {
		return getAvailableColumns();
	}

	public String getHeader(String id) {
		return fHeaders.get(id);
	}

	public ImageDescriptor getImageDescriptor(String id) {
		return null;
	}

	public boolean isOptional() {
		return true;
	}
}
