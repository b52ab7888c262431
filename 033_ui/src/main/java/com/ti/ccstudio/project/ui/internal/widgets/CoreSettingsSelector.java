package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIImages;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.properties.DetailedCodegenToolsSelectionDialog;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Implementation of the core settings selector for selecting general settings which apply to many devices
 * regardless of their type. Includes:
 * <p>
 * <ul>
 * <li>Code generation tools version to use for the project</li>
 * </ul>
 */
public class CoreSettingsSelector extends AbstractModificationSettingsSelector implements
		ICreationSettingsSelector
{
	/**
	 * Property name sent through the viewer when the user picks a different version.
	 */
	private static final String						PROP__CODEGEN_TOOL_VERSION												= "CODEGEN_TOOL_VERSION";	//$NON-NLS-1$

	// Property associated with Properties page initialization.
	// This fires off a cascaded loading
	private static final String						PROP__INITIALIZE_ME														= "INIT_CoreSettingsSelector";		//$NON-NLS-1$

	// settings property name for tool version
	private static final String						STG__CODEGEN_TOOL_VERSION												= "CCS.CODEGEN_TOOL_VERSION";	//$NON-NLS-1$


	// remember this last since we can switch devices--we want to also have
	// this be a subsequent default
	private static String							lastCodegenVersion;

	/**
	 * Used everywhere without a null check except in updateCodegenVersion, so message and
	 * completeness checks expect a device.
	 */
	private final Device							device;

	// required for project wizard mode; if configuring contents from a
	// ProjectCreationCommand (e.g. new project wizard mode)
	private ProjectCreator.CCSProjectCreationCommand	cmd;
	/**
	 * The version to preselect, from the command, saved settings or the configuration; null means
	 * fall back.
	 */
	private Version                initialCodegenVersion;

	// the parent of all controls owned by this selector
	private Composite								clientArea;

	/**
	 * Read-only combo whose item text maps to a Version through setData; getSelectedCodegenVersion
	 * depends on that mapping.
	 */
	private CommonUIUtil.XCombo cboCodegenVersion;

	// shows info or error details about the configured code generation tools version
	private ControlDecoration				codegenVersionDecorator;


	public CoreSettingsSelector(BasePropertiesPageViewer viewer, Device device)
	{
		super(viewer);
		this.device = device;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ICreationSettingsSelector#init(com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand, org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
	public Object init (ProjectCreator.CCSProjectCreationCommand cmd, IDialogSettings pageSettings)
	{
		// prepare to renormalize
		lastCodegenVersion = null;

		this.cmd = cmd;

		// Compared by reference: the command's tool version is used only when it was made for this
		// exact device object, otherwise the saved page settings are used.
		if ( cmd != null && cmd.device == device )
		{
			this.initialCodegenVersion = cmd.toolVersion;
		}
		else
		{
			// pageSettings must not be null on this path.
			this.initialCodegenVersion = Version.parse ( pageSettings.get ( STG__CODEGEN_TOOL_VERSION ) );
		}

		return null;
	}

	@Override
	public Object init(IConfiguration configuration)
	{
		super.init(configuration);

		// prepare to rescan the tool chain version
		lastCodegenVersion = null;
		// Read from the configuration without the effective lookup; the effective version is
		// looked up later for the decorator.
		this.initialCodegenVersion = ProjectCoreUtils.getCodegenVersion(configuration, false);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.AbstractSettingsSelector#forgetInitialValues_toolChainSpecific()
	 */
	@Override
	public void forgetInitialValues_toolChainSpecific()
	{
		this.initialCodegenVersion = null;
	}

	@Override
	public void createControls (Composite parent)
	{
		// retain the parent for subsequent reference to the shell, etc.,
		// when creating subordinate controls on-the-fly within this selector
		clientArea = parent;

		CommonUIUtil.XCombo cbo = null;
		Label lbl = null;
		Button btnMore = null;


		lbl = new Label (clientArea, SWT.NONE);
		lbl.setText (ProjectUIMessages.configurationPropertiesPageContribution_codegenToolsVersion);

		cboCodegenVersion = CommonUIUtil.createCombo (clientArea, SWT.READ_ONLY | SWT.BORDER, true);
		cbo = cboCodegenVersion;
		cbo.getControl().setLayoutData (CommonUIUtil.createGridData (cbo.getControl(), true, false));

		cbo.addModifyListener (new ModifyListener() {

			// Last version this listener saw, so Modify events that leave the Version unchanged
			// are dropped. Versions are compared by reference, which works because the items hold
			// the same objects.
			private Version version;

			public void modifyText ( ModifyEvent e )
			{
				// reentrancy defense
				if ( isIgnoreEvents ( cboCodegenVersion ))
				{
					return;
				}

				Version newVersion = getSelectedCodegenVersion();
				if ( newVersion != version )
				{
					// The first change after startup drops the initial version, so a later
					// reinitialize uses the last selection instead.
					if ( version != null && isInitialized )
					{
						// this allows us to be explicity about what we are
						// selecting/deselecting; when the tool chain has been
						// deliberately selected, we should use the loaded value
						// if it is taking precedence, and we should use the
						// last-selected value in other cases
						initialCodegenVersion = null;
					}

					boolean toolChainChanged = false;
					if ( version != null && newVersion != null )
					{
						if ( version.toolChain != newVersion.toolChain && isInitialized )
						{
							toolChainChanged = true;
						}
					}

					version = newVersion;

					// The third argument tells other selectors whether the tool chain itself
					// changed, and only after initialization.
					viewer.notifyChange ( PROP__CODEGEN_TOOL_VERSION, false, toolChainChanged );
					setIsDirty();

					// remember the last selection
					lastCodegenVersion = cboCodegenVersion.getText();
				}
			}
		} );

		btnMore = new Button(clientArea, SWT.NONE);
		btnMore.setText(CommonUIMessages.btnMore_label);
		btnMore.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnMore), SWT.DEFAULT));
		btnMore.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// get the currently-selected tool version (or null) so that we can show that in the dialog
				Version toolVersion = getSelectedCodegenVersion();

				// launch detailed codegen tools selection dialog
				DetailedCodegenToolsSelectionDialog d = new DetailedCodegenToolsSelectionDialog(clientArea.getShell(),
						device.getISAFamily(), toolVersion);

				// canceled?
				if (d.open() != Window.OK)
				{
					return;
				}

				// re-initialize the version dropdown
				updateCodegenVersion(PROP__INITIALIZE_ME);

				// select the version chosen in the dialog
				Version selectedToolVersion = d.getSelectedVersion();
				// Assumes the dialog returns a version once OK is pressed; setText fires the
				// Modify listener, since events are not ignored here.
				cboCodegenVersion.setText(selectedToolVersion.toDisplayString(true));
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ICreationSettingsSelector#persistPageSettings(org.eclipse.jface.dialogs.IDialogSettings)
	 */
	@Override
	public void persistPageSettings ( IDialogSettings pageSettings )
	{
		String stg = null;

		Version codegenVersion = getSelectedCodegenVersion();
		// Stores null when the combo is at its default, so an unmodified page does not pin a
		// version for later runs.
		if ( isUserModified ( cboCodegenVersion ) && codegenVersion != null )
		{
			stg = codegenVersion.toString();
		}

		pageSettings.put ( STG__CODEGEN_TOOL_VERSION, stg );
	}

	@Override
	public void initializeControls()
	{
		// bootstrap
		handleChange(PROP__INITIALIZE_ME);

		super.initializeControls();
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#handleChange(java.lang.String)
	 */
	@Override
	public void handleChange(String property)
	{
		// Before initialization only the INIT property gets through.
		boolean isRelevant = isInitialized ? true : false;
		isRelevant = isRelevant || property.equals(PROP__INITIALIZE_ME);

		if ( !isRelevant )
		{
			return;
		}

		updateCodegenVersion(property);

		super.handleChange(property);
	}

	private void updateCodegenVersion(String property)
	{
		// only run when initializing
		if (!property.equals(PROP__INITIALIZE_ME))
		{
			return;
		}

		// Events are suppressed while the list is rebuilt so the Modify listener does not see
		// partial states; endUpdate in finally restores them and may fire one Modify.
		startUpdate ( cboCodegenVersion );

		try
		{
			cboCodegenVersion.removeAll();

			// clear whatever was there from before
			cboCodegenVersion.setText ( STR__EMPTY );
			if ( codegenVersionDecorator != null )
			{
				codegenVersionDecorator.hide();
				codegenVersionDecorator.dispose();
				codegenVersionDecorator = null;
			}

			if ( device != null )
			{
				// show code gen tool versions applicable to the given ISA
				List<Version> codegenVersions = CodegenToolDiscoveryManager.INSTANCE
						.getCodegenToolVersions (device.getISAFamily() );

				String codegenVersionString;

				for ( Version codegenVersion : codegenVersions )
				{
					codegenVersionString = codegenVersion.toDisplayString ( true );
					cboCodegenVersion.add ( codegenVersionString );
					cboCodegenVersion.setData ( codegenVersionString, codegenVersion );
				}

				boolean hasSelectionBeenMade = false;

				// first try the initial version, if any
				if ( initialCodegenVersion != null )
				{
					codegenVersionString = initialCodegenVersion.toDisplayString ( true );
					Version codegenVersionValue = initialCodegenVersion;

					// On a read-only combo, text that matches no item leaves it empty; that is the
					// sign the initial version is not installed.
					cboCodegenVersion.setText ( codegenVersionString );

					if ( displayedConfiguration != null )
					{
						// deviate from the expected in the event that we
						// want to be diagnostic if the source model
						// contains a value that cannot be located
						// on the local machine; in such a case, we still want to
						// show the unavailable tool chain, but we also
						// want to show the available one beneath it

						if ( cboCodegenVersion.getText().length() == 0 )
						{
							// Only reached on the properties page when the project's version is
							// missing locally; the true flag asks for the version the build would
							// really use.
							Version effectiveCodegenVersion = ProjectCoreUtils.getCodegenVersion
									(displayedConfiguration, true );

							if ( effectiveCodegenVersion != null && !effectiveCodegenVersion.equals (
									codegenVersionValue ) )
							{
								codegenVersionString = new StringBuilder ( codegenVersionString )
										.append (
												MessageFormat
														.format ( "  [{0}]",
																effectiveCodegenVersion.toDisplayString ( true ) ) ).toString(); //$NON-NLS-1$

								codegenVersionDecorator = new ControlDecoration ( cboCodegenVersion
										.getControl(), SWT.LEFT );
								codegenVersionDecorator.setImage ( ProjectUIImages
										.getImage ( "icons/ovr16/info_ovr.gif" ) ); //$NON-NLS-1$
								codegenVersionDecorator
										.setDescriptionText ( NLS
												.bind (
														ProjectUIMessages.coreSettingsSelector_msg_effectiveCompilerDiffers,
														codegenVersionValue.toDisplayString ( true ),
														effectiveCodegenVersion.toDisplayString ( true ) ) );
								codegenVersionDecorator.setMarginWidth ( 3 );
							}
							else if ( effectiveCodegenVersion == null )
							{
								codegenVersionDecorator = new ControlDecoration ( cboCodegenVersion
										.getControl(), SWT.LEFT );
								codegenVersionDecorator.setImage ( ProjectUIImages
										.getImage ( "icons/ovr16/error_ovr.gif" ) ); //$NON-NLS-1$
								codegenVersionDecorator
										.setDescriptionText ( NLS
												.bind (
														ProjectUIMessages.coreSettingsSelector_msg_compilerNotInstalled,
														codegenVersionValue.toDisplayString ( true ) ) );
								codegenVersionDecorator.setMarginWidth ( 3 );
							}

							// place this at location position so that it is
							// not alphabetically placed
							cboCodegenVersion.add ( codegenVersionString, 0 );
							cboCodegenVersion.setData ( codegenVersionString, codegenVersionValue );

							// select so that we can see the decorator
							cboCodegenVersion.setText ( codegenVersionString );
						}

						// With a configuration on display, the initial version always counts as
						// selected, even if it was missing.
						hasSelectionBeenMade = true;
					}
					else
					{
						hasSelectionBeenMade = cboCodegenVersion.getText().length() != 0;
					}
				}

				// if not yet selected and a configuration is displayed, fall back to the
				// last-selected version
				if ( !hasSelectionBeenMade && displayedConfiguration != null &&
						lastCodegenVersion != null && !lastCodegenVersion.isEmpty() )
				{
					cboCodegenVersion.setText ( lastCodegenVersion );
					hasSelectionBeenMade = cboCodegenVersion.getText().length() != 0;
				}

				// otherwise take the highest available version for the device's default
				// tool chain
				if ( !hasSelectionBeenMade )
				{
					ICommonTypes.ToolChain defaultToolChain = device.getDefaultToolChain();
					Version highestVersion = CodegenToolDiscoveryManager.INSTANCE
							.getHighestAvailableToolVersion (
									device.getISAFamily(), defaultToolChain );

					// Assumes the discovery manager returns a Version and not null;
					// getWarningMessage compares the same call with Version.ZERO.
					codegenVersionString = highestVersion.toDisplayString ( true );
					cboCodegenVersion.setText ( codegenVersionString );
					hasSelectionBeenMade = cboCodegenVersion.getText().length() != 0;
				}

				// no code gen tool version selected, so
				// just select the first one
				if ( !hasSelectionBeenMade )
				{
					// Last resort; select(0) on an empty list selects nothing, and getErrorMessage
					// then reports that no tools were found.
					cboCodegenVersion.select ( 0 );
				}
			}
		}
		finally
		{
			endUpdate ( cboCodegenVersion );
		}
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#getErrorMessage()
	 */
	@Override
	public String getErrorMessage()
	{
		if ( cboCodegenVersion.getItemCount() == 0 )
		{
			return ProjectUIMessages.configurationPropertiesPageContribution_error_noCodegenTools;
		}

		Version toolVersion = getSelectedCodegenVersion();
		// Each version check below dereferences toolVersion; the earlier item check means a
		// version is normally selected.
		if ( device.isSupportedBy(toolVersion.toolChain) && !device.isSupportedBy(toolVersion) )
		{
			Version minToolVersion = device.getMinCodegenToolVersion(toolVersion.toolChain);
			return NLS
					.bind(
							ProjectUIMessages.configurationPropertiesPageContribution_error_incompatibleCodegenTool,
							minToolVersion );
		}

		// if we're in create mode, we should invalidate a user-chosen toolchain if it doesn't
		// match the previously-chosen toolchain when creating projects
		if ( cmd != null && cmd.toolChain != toolVersion.toolChain )
		{
			return NLS.bind(
					ProjectUIMessages.coreSettingsSelector_msg_incompatibleToolChain,
					cmd.toolChain );
		}

		return super.getErrorMessage();
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#getWarningMessage()
	 */
	@Override
	public String getWarningMessage()
	{
		Version highestAvailableToolVersion = CodegenToolDiscoveryManager.INSTANCE.getHighestAvailableToolVersion(device.getISAFamily(), null);
		Version highestRecommendedToolVersion = CodegenToolDiscoveryManager.INSTANCE.getHighestAvailableToolVersion(device.getISAFamily(), device.getDefaultToolChain());
		// Reference comparison with Version.ZERO, which is how the discovery manager's "none
		// found" result is detected.
		if ( highestAvailableToolVersion != Version.ZERO && highestRecommendedToolVersion == Version.ZERO  )
		{
			return NLS.bind(
					ProjectUIMessages.configurationPropertiesPageContribution_msg_defaultToolChainNotAvailable,
					device.getDefaultToolChain() );
		}

		// No test for consistent tool chain is done here since this is been tested by
		// error message.
		// But if the tool chain is not supported by the device a warning is displayed
		Version toolVersion = getSelectedCodegenVersion();
		if ( !device.isSupportedBy(toolVersion.toolChain) )
		{
			boolean ignoreUnsupportedToolChain = false;

			// if an explicit tool chain has been selected,
			// warning message is not required
			if ( cmd != null ) {
				// A tool chain the command asked for explicitly is accepted without the
				// unsupported warning.
				if ( cmd.toolChain == toolVersion.toolChain ) {
					ignoreUnsupportedToolChain = true;
				}
			}

			if ( !ignoreUnsupportedToolChain )
			{
				return NLS.bind(
					ProjectUIMessages.coreSettingsSelector_msg_unsupportedToolChain,
					toolVersion.toolChain);
			}
		}

		return super.getWarningMessage();
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#isComplete()
	 */
	@Override
	public boolean isComplete()
	{
		// doesn't make sense to continue if no tool version...
		if ( getSelectedCodegenVersion() == null )
		{
			return false;
		}

		return super.isComplete();
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ICreationSettingsSelector#captureUserInput(com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand)
	 */
	@Override
	public void captureUserInput ( ProjectCreator.CCSProjectCreationCommand cmd )
	{
		cmd.toolVersion = getSelectedCodegenVersion();
	}

	/**
	 * Returns the currently-selected code generation tools version, or <code>null</code> if none selected
	 * @return the currently-selected code generation tools version, or <code>null</code> if none selected
	 */
	public Version getSelectedCodegenVersion()
	{
		// Null when the text is empty or matches no item that has mapped data.
		return (Version) cboCodegenVersion.getData ( cboCodegenVersion.getText() );
	}
}
