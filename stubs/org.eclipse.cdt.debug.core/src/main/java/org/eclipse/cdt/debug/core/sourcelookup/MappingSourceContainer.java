// Stand-in for CDT's MappingSourceContainer: a named group of path mappings.
package org.eclipse.cdt.debug.core.sourcelookup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.internal.core.sourcelookup.MapEntrySourceContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.CompositeSourceContainer;

public class MappingSourceContainer extends CompositeSourceContainer {

	public static final String TYPE_ID = "org.eclipse.cdt.debug.core.containerType.mapping"; //$NON-NLS-1$

	private final String fName;
	private final List<MapEntrySourceContainer> fEntries = new ArrayList<MapEntrySourceContainer>();

	public MappingSourceContainer(String name) {
		fName = name;
	}

	public void addMapEntry(MapEntrySourceContainer entry) {
		fEntries.add(entry);
	}

	public String getName() {
		return fName;
	}

	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}

	@Override
	protected ISourceContainer[] createSourceContainers() throws CoreException {
		return fEntries.toArray(new ISourceContainer[0]);
	}
}
