/*
 * Supplies the Eclipse source-lookup UI with a browser that adds one CCS library source container.
 * The add action is offered for any director that is not a CCSSourceLookupDirector, or when the
 * launch dialog has no CPU or group selected. Otherwise it is offered only while the director has
 * no library container for that selection. Added containers take their decoration from the launch
 * dialog helper, and editing is never offered.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

import com.ti.ccstudio.debug.sourcelookup.CCSLibrarySourceContainer;
import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;
import com.ti.ccstudio.debug.ui.launch.LaunchDailogHelper;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.sourcelookup.AbstractSourceContainerBrowser;
import org.eclipse.swt.widgets.Shell;

/**
 * Browser for the Library Source Container
 *
 */
public class CCSLibrarySourceContainerBrowser extends AbstractSourceContainerBrowser
{

	public CCSLibrarySourceContainerBrowser()
	{}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.sourcelookup.AbstractSourceContainerBrowser#canAddSourceContainers(org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
	 */
	@Override
	public boolean canAddSourceContainers(ISourceLookupDirector director)
	{
		// Directors of other types have no per-CPU record to check, so the add action is always
		// available for them.
		if (!(director instanceof CCSSourceLookupDirector))
			// Not CCS-specific director; this browser can be applied to any director
		{
			return true;
		}

		CCSSourceLookupDirector ccsDirector = (CCSSourceLookupDirector) director;

		// The selected CPU or group from the shared launch dialog helper is the key for the
		// duplicate check below.
		String cpu = LaunchDailogHelper.instance().getSelectedCPUOrGroup();

		if (cpu == null)
		{
			return true;
		}

		// Keeps at most one library container per selected CPU or group, because the button is
		// disabled once the director reports one for this key.
		return !ccsDirector.hasCCSLibrarySourceContainer(cpu);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.sourcelookup.AbstractSourceContainerBrowser#addSourceContainers(org.eclipse.swt.widgets.Shell, org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
	 */
	@Override
	public ISourceContainer[] addSourceContainers(Shell shell, ISourceLookupDirector director)
	{
		// Ignores the shell and director, so no dialog is shown and exactly one new container is
		// returned per call.
		CCSLibrarySourceContainer container  = new CCSLibrarySourceContainer();

		String decoration = LaunchDailogHelper.instance().getCCSLibrarySourceDecoration();
		// The decoration string comes from the launch dialog helper and is passed through
		// unchanged to the name-as-given decoreate method.
		container.decoreate(decoration);

		return new ISourceContainer[] { container };
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.sourcelookup.AbstractSourceContainerBrowser#canEditSourceContainers(org.eclipse.debug.core.sourcelookup.ISourceLookupDirector, org.eclipse.debug.core.sourcelookup.ISourceContainer[])
	 */
	@Override
	public boolean canEditSourceContainers(ISourceLookupDirector director, ISourceContainer[] containers)
	{
		// Library containers are never editable, so editSourceContainers below should not be
		// reached through the normal UI.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.sourcelookup.AbstractSourceContainerBrowser#editSourceContainers(org.eclipse.swt.widgets.Shell, org.eclipse.debug.core.sourcelookup.ISourceLookupDirector, org.eclipse.debug.core.sourcelookup.ISourceContainer[])
	 */
	@Override
	public ISourceContainer[] editSourceContainers(Shell shell, ISourceLookupDirector director, ISourceContainer[] containers)
	{
		return new ISourceContainer[] {};
	}

}
