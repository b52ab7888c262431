/*
 * Modal dialog that asks for an output file and an ordered list of columns. It copies the caller's
 * arrays into two lists, "left" (not chosen) and "right" (chosen). Each button runs an edit on
 * those lists and then fill() redraws both SWT lists from them, so the ArrayLists are the state
 * and the widgets only mirror them. Pressing OK records the absolute file name and a snapshot of
 * the right list. After Cancel, getSelection and getAbsoluteFileName stay null and getLastPath
 * keeps the value passed in.
 */
package com.ti.dvt.ui.dialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Picks a file and the columns to write to it, in order: columns move between a left list (not
 * chosen) and a right list (chosen), and up and down in the right list.
 */
public class ColumnSelectionDialog extends TitleAreaDialog
{
	private final String title;
	private final Image image;
	private final String message;
	private final String leftLabel;
	private final String rightLabel;
	private String lastPath;
	private final ArrayList<String> left;
	private final ArrayList<String> right;
	private final HashMap<String, String> columnFormatMap;

	private List leftList;
	private List rightList;
	private Text fileText;
	private String absoluteFileName;
	private String[] selection;

	public ColumnSelectionDialog(Shell parent, String title, Image image, String message, String leftLabel, String rightLabel,
			String lastPath, String[] leftData, String[] rightData, HashMap<String, String> columnFormatMap)
	{
		super(parent);
		this.title = title;
		this.image = image;
		this.message = message;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
		this.lastPath = lastPath;
		// Copied into new lists, so moving columns does not change the caller's arrays.
		this.left = new ArrayList<String>(Arrays.asList(leftData));
		this.right = new ArrayList<String>(Arrays.asList(rightData));
		// The dialog never edits this map. It is only handed back by getColumnFormatMap.
		this.columnFormatMap = columnFormatMap != null ? columnFormatMap : new HashMap<String, String>();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setTitle(title);
		setMessage(message);
		if (image != null)
			setTitleImage(image);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite c = new Composite(area, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the file row (label, text, Browse), a heading row with an empty middle
		// cell, then the left list, the button column and the right list.
		c.setLayout(new GridLayout(3, false));

		new Label(c, SWT.NONE).setText("File:");
		fileText = new Text(c, SWT.BORDER);
		fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (lastPath != null)
			fileText.setText(lastPath);
		Button browse = new Button(c, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A save-style dialog, so the file may not exist yet. Cancelling returns null and
				// leaves the text as it was.
				FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
				fd.setFilterExtensions(new String[] { "*.csv", "*.*" });
				String f = fd.open();
				if (f != null)
					fileText.setText(f);
			}
		});

		new Label(c, SWT.NONE).setText(leftLabel);
		new Label(c, SWT.NONE);
		new Label(c, SWT.NONE).setText(rightLabel);
		leftList = new List(c, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		leftList.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite buttons = new Composite(c, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		// Created after the button composite so that the grid places it in the third column.
		rightList = new List(c, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		rightList.setLayoutData(new GridData(GridData.FILL_BOTH));
		addButton(buttons, ">", () -> move(leftList, left, right));
		addButton(buttons, "<", () -> move(rightList, right, left));
		addButton(buttons, "Move Up", () -> shift(-1));
		addButton(buttons, "Move Down", () -> shift(1));
		fill();
		return area;
	}

	private void addButton(Composite parent, String text, final Runnable r)
	{
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		b.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				r.run();
				// Redraws the lists after each action, because the actions change only the
				// ArrayLists.
				fill();
			}
		});
	}

	private void move(List from, ArrayList<String> src, ArrayList<String> dst)
	{
		// Moves the items by name: remove takes out the first equal string, and each moved name
		// goes to the end of dst. Moving ["b","c"] from [a,b,c] to [x] gives [a] and [x,b,c].
		for (String s : from.getSelection())
		{
			src.remove(s);
			dst.add(s);
		}
	}

	private void shift(int by)
	{
		// Uses only one selected index, and -1 when nothing is selected. For right=[a,b,c] with b
		// selected, shift(-1) gives [b,a,c]. Moving past either end does nothing.
		int i = rightList.getSelectionIndex();
		int j = i + by;
		if (i < 0 || j < 0 || j >= right.size())
			return;
		String s = right.remove(i);
		right.add(j, s);
		fill();
		rightList.select(j);
	}

	private void fill()
	{
		leftList.setItems(left.toArray(new String[0]));
		rightList.setItems(right.toArray(new String[0]));
	}

	@Override
	protected void okPressed()
	{
		// The trimmed text is resolved against the working directory when it is relative.
		absoluteFileName = new File(fileText.getText().trim()).getAbsolutePath();
		lastPath = absoluteFileName;
		// Snapshot of the chosen order at the time OK was pressed.
		selection = right.toArray(new String[0]);
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	public String getLastPath()
	{
		return lastPath;
	}

	public String getAbsoluteFileName()
	{
		return absoluteFileName;
	}

	/** @return the chosen columns in order */
	public String[] getSelection()
	{
		return selection;
	}

	/** @return the display format of each column by name */
	public HashMap<String, String> getColumnFormatMap()
	{
		return columnFormatMap;
	}
}
