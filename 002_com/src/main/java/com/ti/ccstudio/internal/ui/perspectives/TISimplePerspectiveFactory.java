package com.ti.ccstudio.internal.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * A smaller debug layout: debug view and explorer on the left, console and data views below the
 * editor.
 */
public class TISimplePerspectiveFactory implements IPerspectiveFactory {

	public TISimplePerspectiveFactory() {
		super();
	}

	/** (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {

		// "pivot" editor area
		String editorArea = layout.getEditorArea();

		// Level 1
		// --------------------------------------------------
		// Debug tree outline
		IFolderLayout level1LeftTop = layout.createFolder("leftTop", IPageLayout.LEFT, (float) 0.25, editorArea);
		level1LeftTop.addView("org.eclipse.debug.ui.DebugView");
		
		// Level 2
		// --------------------------------------------------
		IFolderLayout level2LeftBottom = layout.createFolder("leftBottom", IPageLayout.BOTTOM, (float) 0.30, "leftTop");
		level2LeftBottom.addView("org.eclipse.ui.navigator.ProjectExplorer");

		// Place holder for Console and Terminal in bottom part of screen
		IPlaceholderFolderLayout level2BottomLeft = layout.createPlaceholderFolder("bottomLeft", IPageLayout.BOTTOM, (float) 0.75, editorArea);
		level2BottomLeft.addPlaceholder("org.eclipse.ui.console.ConsoleView");
		level2BottomLeft.addPlaceholder("org.eclipse.tm.terminal.view.TerminalView");

		// Breakpoints, variables, expressions and memory
		IFolderLayout level2BottomRight = layout.createFolder("bottomRight", IPageLayout.RIGHT, (float) 0.50, "bottomLeft");
		level2BottomRight.addPlaceholder("org.eclipse.debug.ui.BreakpointView");		// bottom right
		level2BottomRight.addPlaceholder("org.eclipse.debug.ui.VariableView");			// bottom right
		level2BottomRight.addPlaceholder("org.eclipse.debug.ui.ExpressionView");		// bottom right
		level2BottomRight.addPlaceholder("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser");  // bottom right
		
		// -------------------------------------------------------------------------------------------
		// Add the "Open Perspective" shortcut
		layout.addPerspectiveShortcut("com.ti.ccstudio.TISimplePerspective");	//$NON-NLS-1$

		// Specify the action sets
		setActionSets(layout);

	}

	/**
	 * Add the action sets for this plugin and some others
	 * into the new simple perspective
	 * 
	 * @param layout
	 */
	private void setActionSets(IPageLayout layout) {
		
		// Breakpoints action set
		layout.addActionSet("com.ti.ccstudio.debug.ui.breakpointActionSet");
		
		// Open external run action sets
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");		// Open Run Menu

		// Stepping/editing action set
		layout.addActionSet("com.ti.ccstudio.debug.ui.perspective.debug.actionSet");

		// Debug action set
		layout.addActionSet("com.ti.ccstudio.debug.ui.debugActionSet");
	}
}
