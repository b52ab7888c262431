/*
 * Builds a launch tab with three controls in a fixed order: a workspace project picker, a program
 * file picker and a load-mode radio group. It keeps the chosen project in step with per-CPU source
 * lookup and debug properties. The constructor fills the control array, createPanel lays the
 * controls out in that same order, and getProjectControl and getProgramControl depend on indices 0
 * and 1. When the project changes, updateLaunchConfigurationDialog fills in the project's program
 * and updates project debug properties on the dialog's properties tab. performApply moves the
 * source container from the old project to the new one before handing on to the base class. Both
 * paths act only while a CPU or CPU group is selected.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.DynamicVariableResolver;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.ui.dialogs.LoadProgramDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class InitLaunchTab extends MultiCPULaunchTab
{
	/**
	 * Size of the control array, which must match the number of control[ii++] assignments in the
	 * constructor; one too many overflows the array, and one too few leaves a null slot that
	 * createPanel would dereference.
	 */
	final static int NUM_CONTROLS = 3;
	
	protected InitLaunchTab( MainLaunchTab mainTab )
	{
		super( mainTab );
		
		control = new BaseControl[NUM_CONTROLS];
		
		int ii = 0;
		
		// Debug Project
		control[ii++] = new BrowseGroup( this,
				"com.ti.ccstudio.debug.debugModel.ATTR_PROJECT",
				"Project",
				false );
		
		// The workspace browser shows only IProject elements, so folders and files cannot be
		// picked as the project.
		getProjectControl().setWorkspaceFilter( new ViewerFilter() 
				{
					public boolean select( Viewer viewer, Object parentElement, Object element )
					{
						return (element instanceof IProject);
					}
				} );
		
		getProjectControl().setWorkspaceOnly(true);
		getProjectControl().setReadOnly(true);
		getProjectControl().setHasClearButton(true);
		
		// Program
		control[ii++] = new BrowseGroup( this,
				"com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM",
				"Program",
				false );
		
		// The program path may hold variables, and the file browser is limited to the program
		// names and extensions that the load-program dialog uses.
		getProgramControl().setAllowVariables(true);
				
		getProgramControl().setFileFilter( LoadProgramDialog.PROGRAM_FILE_NAMES,
				LoadProgramDialog.PROGRAM_FILE_EXTENSIONS);
		
		// Load Options - Do/do not load program code, just symbols
		control[ii++] = new RadioGroup( this,
				"com.ti.ccstudio.debug.debugModel.ATTR_LOAD_PROGRAM",
				false,
				"Loading options",
				new String[]{
						"Load program",
						"Load symbols only"
				}
		);

	}

	//
	//  CREATE CONTROLS PANEL
	//
	@Override
	protected void createPanel( Composite comp, Font font )
	{
		// Controls are created in array order, so the panel shows them in the order the
		// constructor added them.
		for( int ii = 0; ii < control.length; ++ii )
		{
			control[ii].createControl( comp, font );
		}

	}

	//
	//  NAME TAB
	//
	@Override
	public String getName()
	{
		return "Program";
	}
	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) 
	{
	}
				

	//
	//  GET THE IMAGE FOR THE TAB
	//
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getImage()
	 */
	public Image getImage() 
	{
		return DebugPluginImages.getImage("IMG_DLCL_NEW_CONFIG");
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) 
	{
		String cpu = getCPUSelectionHelper().getSelectedCPUorGroup();
		// An empty selection means no CPU or group, so the source lookup is left alone; the base
		// class apply still runs below.
		if (cpu.length() != 0) {
			// The attribute still holds the last applied project name, so comparing it with the
			// control's value shows whether the project changed.
			String oldProjectName = SetGetAttributeHelper.getValueString( configuration,
				getProjectControl().getAttr() );	
			String newProjectName = getProjectControl().getControlValue();
			IProject iproject = CCSLaunchConfig.findProject(newProjectName);
			// Old "a", new "a" calls the method with (a, null); old "a", new "b" calls it with (b,
			// "a"); a cleared field gives (null, "a"); no old name and no project found skips the
			// call.
			if (iproject != null && iproject.getName().equals(oldProjectName))
				oldProjectName = null;
			// a cleared project leaves iproject null; the old project's container is still replaced
			if (iproject != null || oldProjectName != null) {
				CCSLaunchConfigWorkingCopy ccsConfig = new CCSLaunchConfigWorkingCopy(configuration);
				// A validation failure is ignored, so the rest of the apply still goes on.
				try {
					ccsConfig.changeProjectSourceContainer(iproject, oldProjectName, cpu);

				} catch (LaunchValidationException e) {
				}
			}
		}
		// Runs in every case, after any source-container change.
		super.performApply(configuration);
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#updateLaunchConfigurationDialog()
	 */
	@Override
	public void updateLaunchConfigurationDialog() 
	{
		// Without a working copy in currentToConfig, only the base class update runs.
		if( currentToConfig != null )
		{	
			String cpu = getCPUSelectionHelper().getSelectedCPUorGroup();
			if (cpu.length() != 0) {
				String oldProjectName = SetGetAttributeHelper.getValueString( currentToConfig,
				getProjectControl().getAttr() );	
				String newProjectName = getProjectControl().getControlValue();
				IProject iproject = CCSLaunchConfig.findProject( newProjectName );
				// Acts only when the control names an existing project that differs from the
				// stored one. Re-selecting the stored project does nothing, and a name that finds
				// no project goes to the unset branch.
				if( iproject != null && !iproject.getName().equals(oldProjectName)) {
					// put the project's program, if one is found, into the program control
					String program = DynamicVariableResolver.getProgramSubstitution(iproject);
					// The program is set without starting another dialog update, and only when the
					// project yields a non-empty substitution; otherwise the program control keeps
					// its value.
					if (program != null && program.length() > 0)
						getProgramControl().setValueWithoutUpdate(currentToConfig, program);
					CCSLaunchConfigWorkingCopy ccsConfig = new CCSLaunchConfigWorkingCopy(currentToConfig);
					ILaunchConfigurationTab[] tabs = this.getLaunchConfigurationDialog().getTabs();
					// Index 2 is expected to be the properties tab; the length and type checks
					// skip the call when the dialog has fewer tabs or a different tab there.
					if(2 < tabs.length && tabs[2] instanceof PropertiesLaunchTab){
						((PropertiesLaunchTab)(tabs[2])).setProjectDebugProperties(ccsConfig, cpu, 
							getCPUSelectionHelper().getISAofSelectedCPUorGroup(), iproject);
					}		
				} else if( iproject == null ) {
						// No project was found (for example, the field was cleared), so the
						// project debug properties for this CPU's ISA are removed through the same
						// tab.
						CCSLaunchConfigWorkingCopy ccsConfig = new CCSLaunchConfigWorkingCopy(currentToConfig);
						ILaunchConfigurationTab[] tabs = this.getLaunchConfigurationDialog().getTabs();
						if(2 < tabs.length && tabs[2] instanceof PropertiesLaunchTab)
							((PropertiesLaunchTab)(tabs[2])).unsetProjectDebugProperties(ccsConfig, cpu, 
									getCPUSelectionHelper().getISAofSelectedCPUorGroup());
				}				
			}
		}
		super.updateLaunchConfigurationDialog();
	}	
	//
	//  GETTERS FOR CONTROLS
	//
	private BrowseGroup getProjectControl()
	{
		// Indices 0 and 1 follow the constructor's order, so reordering control creation breaks
		// these casts.
		return (BrowseGroup)control[0];
	}
	
	private BrowseGroup getProgramControl()
	{
		return (BrowseGroup)control[1];
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) 
	{
		super.initializeFrom(configuration);
	 
	}

}
