/*
 * Bridges SWT widgets and the scripting control API in both directions. createScriptingControl
 * picks a wrapper class from the concrete SWT type of a widget and passes the IActivatable through
 * unchanged. convertScriptControlToSWTControl expands a requested scripting interface into every
 * SWT class that can back it, so a find can match either variant, such as Combo and CCombo. The
 * two methods share no state and can be called in any order.
 */
package com.ti.ccstudio.scripting.ui.internal;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.IComposite;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.IHyperlink;
import com.ti.ccstudio.scripting.ui.control.ILabel;
import com.ti.ccstudio.scripting.ui.control.ILink;
import com.ti.ccstudio.scripting.ui.control.IList;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.control.ITabFolder;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.IToolBar;
import com.ti.ccstudio.scripting.ui.control.ITree;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Holds only static methods, and nothing is kept between calls.
 */
public class SWTControlFactory {
	/*
	 * Factory method to create IControl objects from SWT objects
	 */

	public static IControl createScriptingControl(Control control, IActivatable activatable) {
		IControl retControl = null;

		// Branches are tested from top to bottom, and the first match wins. In SWT, Tree, Table,
		// Combo, CCombo, ToolBar, TabFolder, CTabFolder, StyledText, CLabel and Hyperlink all
		// descend from Composite. The Composite test therefore has to stay below them, or those
		// widgets would be wrapped as plain composites.
		if (control instanceof Button) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Button((Button) control, activatable);
		} else if (control instanceof Text) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Text((Text) control, activatable);
		} else if (control instanceof StyledText) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.StyledText((StyledText) control, activatable);
		} else if (control instanceof Combo) {
			// Combo and CCombo share one wrapper class with a constructor for each type, and the
			// tab folder and label pairs follow the same pattern.
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Combo((Combo) control, activatable);
		} else if (control instanceof CCombo) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Combo((CCombo) control, activatable);
		} else if (control instanceof Tree) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Tree((Tree) control, activatable);
		} else if (control instanceof ToolBar) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.ToolBar((ToolBar) control, activatable);
		} else if (control instanceof Table) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Table((Table) control, activatable);
		} else if (control instanceof List) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.List((List) control, activatable);
		} else if (control instanceof TabFolder) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.TabFolder((TabFolder) control, activatable);
		} else if (control instanceof CTabFolder) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.TabFolder((CTabFolder) control, activatable);
		} else if (control instanceof Label) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Label((Label) control, activatable);
		} else if (control instanceof CLabel) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Label((CLabel) control, activatable);
		} else if (control instanceof Link) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Link((Link) control, activatable);
		} else if (control instanceof Hyperlink) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Hyperlink((Hyperlink) control, activatable);
		} else if (control instanceof Composite) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Composite((Composite) control, activatable);
		} else if (control instanceof ScrolledComposite) {
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Composite((ScrolledComposite) control,
					activatable);
		} else {
			// Any widget not listed above gets the generic Control wrapper. A null argument ends
			// up here too, because instanceof is false for null, so the method never returns null
			// itself.
			retControl = new com.ti.ccstudio.scripting.ui.control.impl.Control(control, activatable);
		}
		return retControl;
	}

	/*
	 * Converts a scripting control to a set of swt controls because SWT widget
	 * hierarchy makes it necessary to find a set of widgets. For example,
	 * Composite find makes it necessary to look for SWT Composite and
	 * ScrolledComposite
	 */
	public static Set<Class<?>> convertScriptControlToSWTControl(Class<?> control) throws ScriptingException {
		// Keys are compared with equals, so only the exact interface classes listed are
		// recognized; a subinterface or an implementation class yields an empty set.
		Set<Class<?>> set = new HashSet<Class<?>>();
		if (control.equals(IButton.class)) {
			set.add(Button.class);
		} else if (control.equals(IComposite.class)) {
			set.add(Composite.class);
			set.add(ScrolledComposite.class);
		} else if (control.equals(IControl.class)) {
			// IControl maps to the SWT base class itself rather than to a list of subclasses.
			set.add(Control.class);
		} else if (control.equals(IRulerText.class)) {
			// IRulerText is backed only by Text, whereas IText below also accepts StyledText.
			set.add(Text.class);
		} else if (control.equals(IText.class)) {
			set.add(Text.class);
			set.add(StyledText.class);
		} else if (control.equals(ICombo.class)) {
			set.add(Combo.class);
			set.add(CCombo.class);
		} else if (control.equals(ITable.class)) {
			set.add(Table.class);
		} else if (control.equals(IToolBar.class)) {
			set.add(ToolBar.class);
		} else if (control.equals(ITree.class)) {
			set.add(Tree.class);
		} else if (control.equals(IList.class)) {
			set.add(List.class);
		} else if (control.equals(ITabFolder.class)) {
			set.add(TabFolder.class);
			set.add(CTabFolder.class);
		} else if (control.equals(ILabel.class)) {
			set.add(Label.class);
			set.add(CLabel.class);
		} else if (control.equals(ILink.class)) {
			set.add(Link.class);
		} else if (control.equals(IHyperlink.class)) {
			set.add(Hyperlink.class);
		}
		// An empty set means the argument was not one of the recognized interfaces, so
		// UIScripting.throwException is given a message naming the package whose types are
		// allowed.
		if (set.size() == 0) {
			UIScripting.throwException(
					"Only types from com.ti.ccstudio.scripting.ui.control package are allowed in Composite.find* family of functions.");
		}
		return set;

	}
}
