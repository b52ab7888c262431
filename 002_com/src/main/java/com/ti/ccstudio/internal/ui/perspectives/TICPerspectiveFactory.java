package com.ti.ccstudio.internal.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class TICPerspectiveFactory implements IPerspectiveFactory {

	public TICPerspectiveFactory() {
		super();
	}

	/** (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Every folder below is placed relative to the editor area or to an earlier folder, so
		// folders must be created after the one they refer to.
		String editorArea = layout.getEditorArea();

		// Create the Project Explorer view directly under left
		IFolderLayout folder = layout.createFolder("left", //$NON-NLS-1$
													IPageLayout.LEFT, 
													(float)0.30, 
													editorArea);
		folder.addView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$

		// Create placeholders for the Debug view under topLeft, 
		// and Register/Variables/Breakpoints under topRight
        IPlaceholderFolderLayout placeholder = layout.createPlaceholderFolder("topLeft",IPageLayout.TOP, (float)0.25, editorArea); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$

        // Placed relative to "topLeft", so it has to come after that folder; the top band splits
        // 45% to 55% between them.
        placeholder = layout.createPlaceholderFolder("topRight",IPageLayout.RIGHT, (float)0.45, "topLeft"); //$NON-NLS-1$ //$NON-NLS-2$
        placeholder.addPlaceholder("org.eclipse.debug.ui.VariableView"); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.debug.ui.ExpressionView"); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.debug.ui.RegisterView"); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$

        // Create placeholder for the Console view under bottom
        placeholder = layout.createPlaceholderFolder("bottomLeft", IPageLayout.BOTTOM, (float)0.70, editorArea); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$

        // Create the Problem view directly under bottom
        folder = layout.createFolder("bottomRight", IPageLayout.RIGHT, (float)0.50, "bottomLeft"); //$NON-NLS-1$ //$NON-NLS-2$
        folder.addView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
        folder.addPlaceholder("com.ti.ccstudio.project.ui.views.AdviceView"); //$NON-NLS-1$
        folder.addPlaceholder("com.ti.ccstudio.scripting.console.ConsoleView"); //$NON-NLS-1$
        folder.addPlaceholder("org.eclipse.debug.ui.ModuleView"); //$NON-NLS-1$

        // Create placeholders for the Memory Allocation view under middleLeft, and
        // Optimizer Assistant view under middleRight
        IPlaceholderFolderLayout middleLeft = layout.createPlaceholderFolder("middleLeft",IPageLayout.BOTTOM, (float)0.50, editorArea); //$NON-NLS-1$
        middleLeft.addPlaceholder("com.ti.ccstudio.project.ui.views.MemoryAllocationView"); //$NON-NLS-1$

        // Relative to "middleLeft"; it has to stay after that folder.
        placeholder = layout.createPlaceholderFolder("middleRight", IPageLayout.RIGHT, (float)0.50, "middleLeft"); //$NON-NLS-1$ //$NON-NLS-2$
        placeholder.addPlaceholder("com.ti.ccstudio.project.ui.views.OptimizerAssistantView"); //$NON-NLS-1$

        // Create placeholder for the Outline view under right
        placeholder = layout.createPlaceholderFolder("right", IPageLayout.RIGHT, (float)0.75, editorArea); //$NON-NLS-1$
        placeholder.addPlaceholder("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
        
        /*
         * Add Disassembly and Memory Browser views under middleLeft.
         */
        middleLeft.addPlaceholder("org.eclipse.cdt.dsf.debug.ui.disassembly.view");
        middleLeft.addPlaceholder("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser");
        
        // Goes into the "right" folder, the one placeholder last pointed at.
        placeholder.addPlaceholder("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView");

		// Add the "Open Perspective" shortcut
		//
		layout.addPerspectiveShortcut("com.ti.ccstudio.TIDebugPerspective");	//$NON-NLS-1$

		// Specify the action sets
		//
		setActionSets(layout);

		// Specify the panes that the show view menu should contain
		//
		setContentsOfShowViewMenu(layout);

		// Add new project wizard shortcuts
		//
		addCWizardShortcuts(layout);
	}

	/**
	 * Set the content of the "Show View" menu.
	 * 
	 * @param layout
	 */
	private void setContentsOfShowViewMenu(IPageLayout layout) {
		// General
		layout.addShowViewShortcut("org.eclipse.ui.navigator.ProjectExplorer");	//$NON-NLS-1$
		// The Target Configuration view is listed here and again under CCS Specific.
		layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");	//$NON-NLS-1$
		layout.addShowViewShortcut("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView");	//$NON-NLS-1$
		layout.addShowViewShortcut("com.ti.ccstudio.project.ui.views.AdviceView");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
		
		// Console
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");	//$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");	//$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.pde.runtime.LogView");	//$NON-NLS-1$
		layout.addShowViewShortcut("com.ti.ccstudio.scripting.console.ConsoleView"); //$NON-NLS-1$
		
		// CCS Specific
		layout.addShowViewShortcut("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.ti.ccstudio.project.ui.views.MemoryAllocationView"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.ti.ccstudio.project.ui.views.OptimizerAssistantView"); //$NON-NLS-1$		
	}

	/**
	 * Add the action sets for this plugin and some others
	 * into the new C perspective
	 * 
	 * @param layout
	 */
	private void setActionSets(IPageLayout layout) {
		layout.addActionSet("org.eclipse.cdt.ui.buildConfigActionSet"); //$NON-NLS-1$

        // Open external run actionsets
        layout.addActionSet("org.eclipse.debug.ui.launchActionSet");			// Open Run Menu
		layout.addActionSet("org.eclipse.ui.edit.text.actionSet.presentation"); //$NON-NLS-1$

        // CCS Debug actions
		layout.addActionSet("com.ti.ccstudio.debug.ui.debugActionSet");
		
		// Global menu items and toolbar to Debug
		layout.addActionSet("com.ti.ccstudio.debug.ui.perspective.edit.actionSet");

		// Breakpoints
		layout.addActionSet("com.ti.ccstudio.debug.ui.breakpointActionSet");
		layout.addActionSet("org.eclipse.debug.ui.breakpointActionSet");
	}

	private void addCWizardShortcuts(IPageLayout layout) {
		// Wizard ids are matched as written; an id with no registered wizard adds no menu entry.
		layout.addNewWizardShortcut("com.ti.ccstudio.project.ui.wizards.project.NewCCSProjectWizard_old");	//$NON-NLS-1$
		layout.addNewWizardShortcut("org.eclipse.cdt.ui.wizards.NewSourceFileCreationWizard");	//$NON-NLS-1$
	    layout.addNewWizardShortcut("org.eclipse.cdt.ui.wizards.NewHeaderFileCreationWizard");	//$NON-NLS-1$
	    layout.addNewWizardShortcut("org.eclipse.cdt.ui.wizards.NewClassCreationWizard");	//$NON-NLS-1$
	    layout.addNewWizardShortcut("org.eclipse.cdt.ui.wizards.NewFileCreationWizard");	//$NON-NLS-1$
	    layout.addNewWizardShortcut("org.eclipse.cdt.ui.wizards.NewFolderCreationWizard");	//$NON-NLS-1$
	    layout.addNewWizardShortcut("com.ti.ccstudio.system.setup.editor.wizards.SystemSetupNewWizard");	//$NON-NLS-1$
	}
}
