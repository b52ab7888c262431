// Stand-in for CDT DSF's PropertiesBasedLabelProvider: builds an element's label per column from the properties
// its node (an IElementPropertiesProvider) gives.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;

public class PropertiesBasedLabelProvider implements IElementLabelProvider {

	/** The column id used when the view shows no columns. */
	public static final String ID_COLUMN_NO_COLUMNS = "ID_COLUMN_NO_COLUMNS"; //$NON-NLS-1$

	private final Map<String, LabelColumnInfo> fColumnInfos = new HashMap<String, LabelColumnInfo>();

	public PropertiesBasedLabelProvider() {
	}

	public LabelColumnInfo setColumnInfo(String columnId, LabelColumnInfo info) {
		return fColumnInfos.put(columnId, info);
	}

	public LabelColumnInfo getColumnInfo(String columnId) {
		return fColumnInfos.get(columnId);
	}

	public void update(ILabelUpdate[] labelUpdates) {
		for (final ILabelUpdate update : labelUpdates) {
			final String[] columns = update.getColumnIds() != null ? update.getColumnIds()
					: new String[] { ID_COLUMN_NO_COLUMNS };
			Set<String> properties = new LinkedHashSet<String>();
			for (String c : columns) {
				LabelColumnInfo info = fColumnInfos.get(c);
				if (info != null) {
					for (String p : info.getPropertyNames()) {
						properties.add(p);
					}
				}
			}
			Object element = update.getElement();
			IElementPropertiesProvider provider = element instanceof IAdaptable
					? ((IAdaptable) element).getAdapter(IElementPropertiesProvider.class) : null;
			if (provider == null) {
				update.done();
				continue;
			}
			provider.update(new IPropertiesUpdate[] { new VMPropertiesUpdate(properties, update,
					new DataRequestMonitor<Map<String, Object>>(ImmediateExecutor.getInstance(), null) {
						@Override
						protected void handleCompleted() {
							Map<String, Object> values = getData();
							for (int i = 0; i < columns.length; i++) {
								LabelColumnInfo info = fColumnInfos.get(columns[i]);
								if (info != null) {
									info.updateColumn(update, i, getStatus(), values);
								}
							}
							update.done();
						}
					}) });
		}
	}
}
