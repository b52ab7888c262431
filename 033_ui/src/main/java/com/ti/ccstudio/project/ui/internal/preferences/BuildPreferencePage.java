/*
 * Builds the preference page where the user picks the build console verbosity level and sees what
 * that level does. createContents lays out a group holding a read-only combo and a wrapping
 * description label, then calls initializeControls to fill the combo from every Level constant and
 * select the stored preference. Each combo selection calls updateVerbosityDescription, which asks
 * BuildConsoleVerbosityPolicy for the chosen level's behaviour and writes it as numbered lines.
 * performOk stores the selected level, and performDefaults clears the stored value and reloads the
 * controls.
 */
package com.ti.ccstudio.project.ui.internal.preferences;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildConsoleVerbosityPolicy;
import com.ti.common.ui.util.CommonUIUtil;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * User preferences related to general build management
 * 
 */
public class BuildPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage
{
	// vars: controls
	private Group grpVerbosity;
	private Combo cboVerbosity;
	private Label txtVerbosityDescription;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IWorkbench workbench){}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		// layout
		Composite content = new Composite(parent, SWT.NONE);
		// The page's single content composite uses a two-column grid with no margins, so the group
		// below spans both columns.
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout glContent = new GridLayout(2, false);
		glContent.marginWidth = 0;
		glContent.marginHeight = 0;
		content.setLayout(glContent);

		// group: verbosity
		{
			// group
			grpVerbosity = new Group(content, SWT.NONE);
			grpVerbosity.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
					false, 2, 1));
			grpVerbosity.setLayout(new GridLayout());
			grpVerbosity
					.setText(ProjectUIMessages.buildPreferencePage_consoleVerbosity);

			// combo: verbosity
			cboVerbosity = new Combo(grpVerbosity, SWT.READ_ONLY);
			cboVerbosity
					.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

			// txt: verbosity
			CommonUIUtil.createSpace(grpVerbosity);
			txtVerbosityDescription = new Label(grpVerbosity, SWT.WRAP);
			GridData gdDescription = new GridData(SWT.FILL, SWT.FILL, true,
					true);
			// The small width hint stops the wrapping label from widening the page to its longest
			// line; its real width comes from filling the group.
			gdDescription.widthHint = 100;
			txtVerbosityDescription.setLayoutData(gdDescription);

			// Every selection rebuilds the description, so the label always matches the level
			// shown in the combo.
			cboVerbosity.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					updateVerbosityDescription();
				}
			});
		}

		// This must run after the widgets above exist, because it fills the combo and sets the
		// label text.
		initializeControls();

		return content;
	}

	/**
	 * Initialize the controls with data from user preferences
	 */
	private void initializeControls()
	{
		// verbosity
		{
			// populate the list with all of the possible verbosity levels
			cboVerbosity.removeAll();
			// The stored level is read once, and the loop makes the matching entry the combo's
			// text.
			BuildConsoleVerbosityPolicy.Level verbosityPreference = CommonProjectCorePreferences
					.getBuildConsoleVerbosity();
			for (BuildConsoleVerbosityPolicy.Level level : BuildConsoleVerbosityPolicy.Level
					.values())
			{
				String displayString = level.toString();
				cboVerbosity.add(displayString);
				// The display string is used as the key that maps combo text back to its Level,
				// which getSelectedVerbosityLevel relies on.
				cboVerbosity.setData(displayString, level);
				if (level == verbosityPreference)
					cboVerbosity.setText(displayString);
			}
			updateVerbosityDescription();
		}
	}

	/**
	 * Update UI to describe the current console verbosity
	 */
	private void updateVerbosityDescription()
	{
		BuildConsoleVerbosityPolicy policy = BuildConsoleVerbosityPolicy
				.getPolicyForLevel(getSelectedVerbosityLevel());

		// calculate the description text
		StringBuilder sb = new StringBuilder();
		// The counter numbers the description lines. The first line is always written, either
		// launch and completion or launch only. If echo and a flag also apply, the lines are
		// numbered 1, 2 and 3.
		int i = 1;
		if (policy.announceToolLaunchAndCompletion())
			sb.append(NLS.bind(
					ProjectUIMessages.buildPreferencePage_announceLaunchAndCompletion,
					i++));
		else
			sb.append(NLS.bind(
					ProjectUIMessages.buildPreferencePage_announceLaunch, i++));
		if (policy.echoToolCommand())
		{
			// The newline only separates lines and never leads the text.
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(NLS.bind(
					ProjectUIMessages.buildPreferencePage_echoCommand, i++));
		}
		if (policy.appendCompilerFlag() != null)
		{
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(NLS.bind(
					ProjectUIMessages.buildPreferencePage_appendFlag, i++,
					policy.appendCompilerFlag()));
		}
		
		// update the UI
		txtVerbosityDescription.setText(sb.toString());
		// The description can change its line count, so the page is repacked to fit the new label
		// height.
		CommonUIUtil.repack((Composite) getControl());
	}

	/**
	 * @return verbosity selected by the user
	 */
	private BuildConsoleVerbosityPolicy.Level getSelectedVerbosityLevel()
	{
		// Maps the combo's current text back to the Level stored under it by initializeControls.
		return (BuildConsoleVerbosityPolicy.Level) cboVerbosity
				.getData(cboVerbosity.getText());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void performDefaults()
	{
		// Passing null clears the stored verbosity, so initializeControls then reads back the
		// default level.
		CommonProjectCorePreferences.setBuildConsoleVerbosity(null);
		initializeControls();
		super.performDefaults();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performOk()
	{
		// verbosity
		CommonProjectCorePreferences
				.setBuildConsoleVerbosity(getSelectedVerbosityLevel());
		// The page never blocks closing.
		return true;
	}
}
