/*
 * Edits one cell of a tree-like control by clicking the cell's rectangle, then acting on whichever
 * control took focus. A Text or Combo child of the tree gets the text and a DefaultSelection
 * event. Inside a CCombo, the matching item is selected. A Button gets a browse bypass and a
 * click.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.swt.IButtonExtension;
import com.ti.ccstudio.scripting.ui.internal.swt.SWTExtensionProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;

class ViewerEditorHelper {

	static void setText(Item item, Rectangle rect, org.eclipse.swt.widgets.Control tree, int column, String text) throws ScriptingException {
		Event event = new Event();
		event.type = SWT.MouseDown;
		event.button = 1;
		// The two-pixel inset puts the click inside the cell rather than on its edge; a rectangle
		// at (100, 40) is clicked at (102, 42).
		event.x = rect.x + 2;
		event.y = rect.y + 2;
		CommandExecutor.executeEventCommand(tree, event);

		// The focused control after the click is taken to be the editor the click opened; with no
		// focus control nothing happens and no error is raised.
		org.eclipse.swt.widgets.Control editor = item.getDisplay().getFocusControl();
		if (editor != null) {
			if (editor.getParent() == tree) {
				if (editor instanceof org.eclipse.swt.widgets.Text) {

					((org.eclipse.swt.widgets.Text) editor).setText(text);
				} else if (editor instanceof org.eclipse.swt.widgets.Combo) {
					((org.eclipse.swt.widgets.Combo) editor).setText(text);
				}

				// fire any commands attached to this editor
				// so all ui actions get to take place
				event = new Event();
				event.type = SWT.DefaultSelection;
				CommandExecutor.executeEventCommand(editor, event);
			}
			else if (editor.getParent() instanceof CCombo) {
				CCombo combo = (CCombo) editor.getParent();
				// The first item equal to text ignoring case is selected. With no match nothing is
				// selected and no event is fired.
				for (int i=0; i<combo.getItemCount(); i++) {
					if (combo.getItem(i).equalsIgnoreCase(text)) {
						combo.select(i);

						// fire any commands attached to this editor
						// so all ui actions such as updating status controls get to take place
						event = new Event();
						event.type = SWT.DefaultSelection;
						CommandExecutor.executeEventCommand(editor.getParent(), event);
						break;
					}
				}
			}
			else if (editor instanceof org.eclipse.swt.widgets.Button) {
				// The text is registered before the click so the browse action started by the
				// button can pick it up.
				UIScripting.setOpenBrowseDirByPass(text);

				IButtonExtension x = SWTExtensionProvider.getButtonExtension();
				x.click((org.eclipse.swt.widgets.Button) editor);
			}
		}
	}
}
