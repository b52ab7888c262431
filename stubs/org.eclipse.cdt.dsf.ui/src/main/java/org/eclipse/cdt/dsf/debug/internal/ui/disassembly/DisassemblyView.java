// Stand-in for CDT DSF's DisassemblyView: the disassembly part as a view.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class DisassemblyView extends DisassemblyPart implements IViewPart {

	public IViewSite getViewSite() {
		return (IViewSite) getSite();
	}

	public void init(IViewSite site) throws PartInitException {
		setSite(site);
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		init(site);
	}

	public void saveState(IMemento memento) {
	}
}
