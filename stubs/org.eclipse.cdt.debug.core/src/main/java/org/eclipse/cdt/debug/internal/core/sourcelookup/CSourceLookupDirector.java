// Stand-in for CDT's CSourceLookupDirector: a source lookup director for C/C++ programs that accepts the
// platform's file-system and workspace source containers.
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class CSourceLookupDirector extends AbstractSourceLookupDirector {

	private static final Set<String> SUPPORTED_TYPES = new HashSet<String>(Arrays.asList(
			"org.eclipse.debug.core.containerType.workspace", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.project", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.folder", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.directory", //$NON-NLS-1$
			"org.eclipse.debug.core.containerType.externalArchive")); //$NON-NLS-1$

	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new CSourceLookupParticipant() });
	}

	@Override
	public boolean supportsSourceContainerType(ISourceContainerType type) {
		return SUPPORTED_TYPES.contains(type.getId());
	}
}
