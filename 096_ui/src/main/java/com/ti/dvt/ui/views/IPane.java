package com.ti.dvt.ui.views;

import org.eclipse.swt.widgets.Composite;

/**
 * One display (table, graph, image) of an input inside a view.
 */
public interface IPane
{
	/**
	 * Builds the pane's widgets as children of parent.
	 */
	void createControl(Composite parent);

	Object getInput();

	/** @return the provider of the input's records, or null when the pane reads none */
	AbstractDataProvider getDataProvider();

	/**
	 * Replacing the input replaces what the pane shows; null leaves it with none.
	 */
	void setInput(Object input);

	void setFocus();

	/**
	 * Releases the widgets and the pane's hold on its input.
	 */
	void dispose();

	/** @return the full id of the view the pane is in */
	String getID();

	/** @return the view the pane is in, or null */
	IPaneViewPart getViewPart();
}
