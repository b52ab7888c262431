// Stand-in for CDT DSF's NumberFormatsContribution: the number-format menu of a view (its view menu).
package org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.IDebugVMConstants;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

public class NumberFormatsContribution extends CompoundContributionItem implements IWorkbenchContribution {

	protected IServiceLocator fServiceLocator;

	public void initialize(IServiceLocator serviceLocator) {
		fServiceLocator = serviceLocator;
	}

	/** One radio item per format; choosing one sets the view's number format. */
	@Override
	protected IContributionItem[] getContributionItems() {
		final IVMProvider provider = VMHandlerUtils.getActiveVMProvider(fServiceLocator);
		if (provider == null) {
			return new IContributionItem[0];
		}
		return ElementNumberFormatsContribution.formatItems(FormattedValueVMUtil.getPreferredFormat(provider.getPresentationContext()),
				format -> provider.getPresentationContext().setProperty(IDebugVMConstants.PROP_FORMATTED_VALUE_FORMAT_PREFERENCE, format));
	}
}
