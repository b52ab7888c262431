// Stand-in for CDT DSF's AddressBarContributionItem: the address bar of the disassembly part; an address or
// expression typed in it is shown.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly.actions;

import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyPart;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AddressBarContributionItem extends ContributionItem {

	private final DisassemblyPart fPart;
	private Combo addressBox;

	public AddressBarContributionItem(DisassemblyPart part) {
		super("org.eclipse.cdt.dsf.debug.ui.disassembly.addressBar"); //$NON-NLS-1$
		fPart = part;
	}

	@Override
	public void fill(ToolBar parent, int index) {
		ToolItem item = new ToolItem(parent, SWT.SEPARATOR, index);
		addressBox = new Combo(parent, SWT.DROP_DOWN);
		addressBox.setText("                              "); //$NON-NLS-1$
		addressBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				String text = addressBox.getText().trim();
				if (text.length() > 0) {
					fPart.gotoLocationByUser(fPart.eval(text, false), text);
					if (addressBox.indexOf(text) < 0) {
						addressBox.add(text, 0);
					}
				}
			}
		});
		addressBox.pack();
		item.setWidth(Math.max(addressBox.getSize().x, 150));
		item.setControl(addressBox);
		addressBox.setText(""); //$NON-NLS-1$
	}

	/** Shows the text in the bar. */
	public void setText(String text) {
		if (addressBox != null && !addressBox.isDisposed()) {
			addressBox.setText(text);
		}
	}
}
