package com.ti.ccstudio.internal.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class TIDebugPerspectiveFactory implements IPerspectiveFactory {

	public TIDebugPerspectiveFactory() {
		super();
	}

	/** (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		
		// Mirrors the C perspective, but the debug views are open folders and the explorer is only
		// a placeholder.
		String editorArea = layout.getEditorArea();

		// Create placeholders for the Project Explorer view directly under left
		IPlaceholderFolderLayout placeholder = layout.createPlaceholderFolder("left", //$NON-NLS-1$
													IPageLayout.LEFT, 
													(float)0.25, 
													editorArea);
		placeholder.addPlaceholder("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$

		// Create the Debug view under topLeft, and Variables/Register/Breakpoints under topRight
		IFolderLayout folder = layout.createFolder("topLeft",IPageLayout.TOP, (float)0.25, editorArea); //$NON-NLS-1$
        folder.addView("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$
        
        // Must follow "topLeft", which it refers to; variables, expressions and registers open
        // here, breakpoints only as a placeholder.
        folder = layout.createFolder("topRight",IPageLayout.RIGHT, (float)0.45, "topLeft"); //$NON-NLS-1$ //$NON-NLS-2$
        folder.addView("org.eclipse.debug.ui.VariableView"); //$NON-NLS-1$
        folder.addView("org.eclipse.debug.ui.ExpressionView"); //$NON-NLS-1$
        folder.addView("org.eclipse.debug.ui.RegisterView"); //$NON-NLS-1$
        folder.addPlaceholder("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$

        // Create placeholders for the Console views under bottom
        placeholder = layout.createPlaceholderFolder("bottomLeft", IPageLayout.BOTTOM, (float)0.70, editorArea); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$

        // Create placeholder for the Problem view directly under bottom
        placeholder = layout.createPlaceholderFolder("bottomRight", IPageLayout.RIGHT, (float)0.50, "bottomLeft"); //$NON-NLS-1$ //$NON-NLS-2$
        placeholder.addPlaceholder("com.ti.ccstudio.scripting.console.ConsoleView"); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.debug.ui.ModuleView"); //$NON-NLS-1$
        
        // Create placeholder for the Outline view & Memory View under right
        placeholder = layout.createPlaceholderFolder("right", IPageLayout.RIGHT, (float)0.70, editorArea); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
        
        /*
         * Add Disassembly view.
         */
        placeholder.addPlaceholder("org.eclipse.cdt.dsf.debug.ui.disassembly.view");
        placeholder.addPlaceholder("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser");
        
        // add a fast view
        layout.addFastView("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView"); //$NON-NLS-1$

        // Add the "Open Perspective" shortcut
		layout.addPerspectiveShortcut("com.ti.ccstudio.TICPerspective");	//$NON-NLS-1$

		// Specify the action sets
		setActionSets(layout);

		// Specify the panes that the show view menu should contain
		setContentsOfShowViewMenu(layout);

		// Add new project wizard shortcuts
		addCWizardShortcuts(layout);
		
	}	

	/**
	 * Add the action sets for this plugin and some others
	 * into the new Debug perspective
	 * 
	 * @param layout
	 */
	private void setActionSets(IPageLayout layout) {
		
		// Open external run action set
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");		// Open Run Menu

		// Debugging action sets
		layout.addActionSet("org.eclipse.debug.ui.debugActionSet");
		// The CCS debug actions are added next to the platform debug actions.
		layout.addActionSet("com.ti.ccstudio.debug.ui.debugActionSet");
		layout.addActionSet("com.ti.ccstudio.debug.ui.asmSteppingActionSet");
		layout.addActionSet("com.ti.ccstudio.debug.ui.perspective.debug.actionSet");

		// Breakpoints action set
        layout.addActionSet("org.eclipse.debug.ui.breakpointActionSet");
		layout.addActionSet("com.ti.ccstudio.debug.ui.breakpointActionSet");
        
        // Debugger update modes
        layout.addActionSet("org.eclipse.cdt.dsf.debug.ui.updateModes");
	}

	/**
	 * Set the definition of the "Show View" menu
	 * 
	 * @param layout
	 */
	private void setContentsOfShowViewMenu(IPageLayout layout) {
		// Debug view
		layout.addShowViewShortcut("org.eclipse.debug.ui.DebugView");	//$NON-NLS-1$
		
		// CCS Debugging
		layout.addShowViewShortcut("org.eclipse.debug.ui.VariableView");	//$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.debug.ui.ExpressionView");	//$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.debug.ui.RegisterView");	//$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.debug.ui.BreakpointView");	//$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.cdt.dsf.debug.ui.disassembly.view");
		layout.addShowViewShortcut("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView");
		layout.addShowViewShortcut("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser");
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
		
		// Consoles and logs
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");	//$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.pde.runtime.LogView");	//$NON-NLS-1$
		layout.addShowViewShortcut("com.ti.ccstudio.scripting.console.ConsoleView"); //$NON-NLS-1$
		
		// CCS Specific
		layout.addShowViewShortcut("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView"); //$NON-NLS-1$
	}
	
	/**
	 * Only the system setup wizard appears in the new wizard menu here.
	 */
	private void addCWizardShortcuts(IPageLayout layout) {
		layout.addNewWizardShortcut("com.ti.ccstudio.system.setup.editor.wizards.SystemSetupNewWizard");	//$NON-NLS-1$
	}
}
