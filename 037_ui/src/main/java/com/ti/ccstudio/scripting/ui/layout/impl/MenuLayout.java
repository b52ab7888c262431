/*
 * Answers menu-text layout queries for either a workbench window or a view. Only getMenuTextLayout
 * does a lookup: it runs ObjectLocator on the display thread inside a SafeRunnable and reads the
 * result back afterwards. The context-menu query returns an empty array and the ruler query
 * returns null.
 */
package com.ti.ccstudio.scripting.ui.layout.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.layout.IMenuLayout;
import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.ui.PlatformUI;

public class MenuLayout implements IMenuLayout {

	/**
	 * Exactly one of these two fields is set, depending on which constructor was used.
	 */
	private IWorkbenchWindow fWorkbenchWindow;
	private IView fView;

	public MenuLayout(IWorkbenchWindow workbenchWindow) {
		fWorkbenchWindow = workbenchWindow;
	}
	
	public MenuLayout(IView view) {
		fView = view;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.layout.IMenuLayout#getContextMenuTextLayout(java.lang.String)
	 */
	@Override
	public String[] getContextMenuTextLayout(String menuPath)
			throws ScriptingException {
		UIScripting.log();
		
		// The result is an empty array, whatever the path.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.layout.IMenuLayout#getMenuTextLayout(java.lang.String)
	 */
	@Override
	public String[] getMenuTextLayout(final String menuPath)
			throws ScriptingException {
		UIScripting.log();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// A layout built from a view skips the lookup, so result stays null and the
				// exception below is raised.
				if( fWorkbenchWindow != null ) {
					// The cast requires fWorkbenchWindow to be the WorkbenchWindow implementation,
					// because it is what supplies the platform window.
					org.eclipse.ui.IWorkbenchWindow platformWorkbenchWindow = ((WorkbenchWindow)fWorkbenchWindow).getPlatformWorkbenchWindow();
					result = ObjectLocator.locateWorkbenMenuText(platformWorkbenchWindow,menuPath);	
				}
			}
		};
		
		// syncExec blocks until safeRun has finished on the display thread, so r.result is set
		// before it is read.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		
		if(r.result!=null)
			return (String[]) r.result;

		UIScripting.throwException("Unable to locate menu.");				

		return new String[0];
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.scripting.ui.layout.IMenuLayout#getRulerContextMenuTextLayout(java.lang.String)
	 */
	@Override
	public String[] getRulerContextMenuTextLayout(String menuPath)
			throws ScriptingException {

		UIScripting.log();

		// This returns null, not an empty array.
		return null;
	}

}
