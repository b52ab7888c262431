package com.ti.dvt.via.imvr.internal;

/**
 * Imports the properties of an image pane from a file.
 */
public class ImportPropAction extends AbstractPropIOAction
{
	public ImportPropAction()
	{
		super("Import Properties...");
	}
}
