package com.ti.ccstudio.leru.model;

import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.services.IServiceLocator;

/**
 * A tool bar button of a view that runs a command: a push button, or a check button whose state
 * the command reads from the tool item that fired it. Subclasses set its command, icon, label,
 * tool tip and style, and decide when it is visible.
 */
public abstract class AbstractContributionItem extends ContributionItem implements IWorkbenchContribution {
	/** The command the button runs. */
	protected String cmdId;
	/** The plug-in the icon comes from. */
	protected String extendingPluginId;
	/** The icon's path in that plug-in. */
	protected String iconPath;
	protected String label;
	protected String tooltip;
	/** SWT.PUSH or SWT.CHECK. */
	protected int style = SWT.PUSH;
	/** Kept for subclasses: how the button behaves (0 = plain). */
	protected int mode;
	/** The state of a check button. */
	protected boolean checkedState;
	/** The tool item, once filled. */
	protected ToolItem widget;
	/** The view the button is in. */
	protected IWorkbenchPart part;
	protected IWorkbenchPartSite site;

	private IServiceLocator serviceLocator;
	private Image image;

	public AbstractContributionItem() {
		super();
	}

	public AbstractContributionItem(String id) {
		super(id);
	}

	/**
	 * Remembers the view the button is in.
	 */
	public void initialize(IServiceLocator sl) {
		serviceLocator = sl;
		// site is null when the locator is not a view's, and part then stays null.
		site = sl.getService(IWorkbenchPartSite.class);
		part = site == null ? null : site.getPart();
	}

	@Override
	public void fill(ToolBar parent, int index) {
		// A negative index appends the item at the end of the tool bar.
		widget = index < 0 ? new ToolItem(parent, style) : new ToolItem(parent, style, index);
		if (extendingPluginId != null && iconPath != null) {
			ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(extendingPluginId, iconPath);
			if (d != null)
				image = d.createImage(false);
		}
		// An icon takes the place of the label. The label text is only shown when there is no
		// icon.
		if (image != null)
			widget.setImage(image);
		else if (label != null)
			widget.setText(label);
		widget.setToolTipText(tooltip);
		if (style == SWT.CHECK)
			widget.setSelection(checkedState);
		widget.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check item has already toggled when this runs, so the state read here is the
				// new one. The command reads that same state from the item.
				if (style == SWT.CHECK)
					checkedState = widget.getSelection();
				runCommand(e);
			}
		});
	}

	private void runCommand(SelectionEvent e) {
		// Before initialize, or without a command, a click does nothing.
		if (cmdId == null || serviceLocator == null)
			return;
		IHandlerService handlers = serviceLocator.getService(IHandlerService.class);
		ICommandService commands = serviceLocator.getService(ICommandService.class);
		if (handlers == null || commands == null)
			return;
		// The event carries the tool item as its widget, so the handler can read a check button's
		// state from it.
		Event trigger = new Event();
		trigger.widget = widget;
		trigger.display = widget.getDisplay();
		try {
			handlers.executeCommand(ParameterizedCommand.generateCommand(commands.getCommand(cmdId), Collections.emptyMap()), trigger);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows or hides the button.
	 * @return whether it was visible before
	 */
	protected boolean updateVisibility(boolean visible) {
		boolean old = isVisible();
		if (old != visible) {
			setVisible(visible);
			// markDirty makes the parent manager rebuild its items on its next update.
			if (getParent() != null)
				getParent().markDirty();
			// The tool bar is updated only while the view's shell exists and is not disposed.
			if (site != null && site.getShell() != null && !site.getShell().isDisposed() && getParent() != null)
				getParent().update(true);
		}
		return old;
	}

	@Override
	public void dispose() {
		// The image was made by createImage in fill, so this item owns it and must free it.
		if (image != null)
			image.dispose();
		image = null;
		// The tool item may already be gone with its tool bar.
		if (widget != null && !widget.isDisposed())
			widget.dispose();
		widget = null;
		super.dispose();
	}
}
