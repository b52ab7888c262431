// Stand-in for CDT DSF's ElementNumberFormatsContribution: the number-format menu of the selected elements (a
// view's context menu). A view model that keeps a format per element (IElementFormatProvider) sets the chosen
// format on the selected elements; for another the format becomes the view's.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.IDebugVMConstants;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

public class ElementNumberFormatsContribution extends CompoundContributionItem implements IWorkbenchContribution {

	protected static final String[] FORMATS = { IFormattedValues.NATURAL_FORMAT, IFormattedValues.HEX_FORMAT,
			IFormattedValues.DECIMAL_FORMAT, IFormattedValues.OCTAL_FORMAT, IFormattedValues.BINARY_FORMAT,
			IFormattedValues.STRING_FORMAT };

	protected IServiceLocator fServiceLocator;

	public void initialize(IServiceLocator serviceLocator) {
		fServiceLocator = serviceLocator;
	}

	/** One radio item per format, the selected elements' format checked. */
	@Override
	protected IContributionItem[] getContributionItems() {
		ISelection selection = VMHandlerUtils.getSelection(fServiceLocator);
		final IVMProvider provider = VMHandlerUtils.getVMProviderForSelection(selection);
		if (provider == null || !(selection instanceof ITreeSelection)) {
			return new IContributionItem[0];
		}
		final IPresentationContext context = provider.getPresentationContext();
		final TreePath[] paths = ((ITreeSelection) selection).getPaths();
		final IVMNode[] nodes = new IVMNode[paths.length];
		boolean perElement = provider instanceof IElementFormatProvider;
		for (int i = 0; i < paths.length; i++) {
			Object element = paths[i].getLastSegment();
			nodes[i] = element instanceof IVMContext ? ((IVMContext) element).getVMNode() : null;
			perElement &= element instanceof IVMContext && ((IElementFormatProvider) provider).supportFormat((IVMContext) element);
		}
		final Object input = context.getPart() instanceof IDebugView && ((IDebugView) context.getPart()).getViewer() != null
				? ((IDebugView) context.getPart()).getViewer().getInput() : null;
		// the elements' format where the view model tells it at once and all have the same, else the view's
		final String viewFormat = FormattedValueVMUtil.getPreferredFormat(context);
		String current = viewFormat;
		if (perElement) {
			final Set<String> formats = new HashSet<String>();
			final int[] told = { 0 };
			for (int i = 0; i < paths.length; i++) {
				((IElementFormatProvider) provider).getActiveFormat(context, nodes[i], input, paths[i],
						new DataRequestMonitor<String>(ImmediateExecutor.getInstance(), null) {
							@Override
							protected void handleCompleted() {
								formats.add(isSuccess() && getData() != null ? getData() : viewFormat);
								told[0]++;
							}
						});
			}
			if (told[0] == paths.length && formats.size() == 1) {
				current = formats.iterator().next();
			}
		}
		final boolean setOnElements = perElement;
		return formatItems(current, format -> {
			if (setOnElements) {
				((IElementFormatProvider) provider).setActiveFormat(context, nodes, input, paths, format);
			} else {
				context.setProperty(IDebugVMConstants.PROP_FORMATTED_VALUE_FORMAT_PREFERENCE, format);
			}
		});
	}

	/** One radio item per format, the current one checked; choosing one hands it to choose. */
	static IContributionItem[] formatItems(String current, final Consumer<String> choose) {
		List<IContributionItem> items = new ArrayList<IContributionItem>();
		for (final String format : FORMATS) {
			IAction action = new Action(FormattedValueVMUtil.getFormatLabel(format), IAction.AS_RADIO_BUTTON) {
				@Override
				public void run() {
					if (isChecked()) {
						choose.accept(format);
					}
				}
			};
			action.setChecked(format.equals(current));
			items.add(new ActionContributionItem(action));
		}
		return items.toArray(new IContributionItem[0]);
	}
}
