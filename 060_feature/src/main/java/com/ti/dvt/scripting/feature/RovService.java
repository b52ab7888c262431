/*
 * Opens the RTOS Object View for scripts: for the ROV title or the grid view id it shows the grid
 * view in the active workbench page on the UI thread and returns it as a single view part, and for
 * any other id it returns null.
 */
package com.ti.dvt.scripting.feature;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.dvt.scripting.ViewCreationHandler;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RovService extends FeatureService implements ViewCreationHandler
{
    public static final String  MENU_ROOT        = "Tools/";

    public static final String  VIEW_ROV         = "RTOS Object View (ROV)";

    @Override public SERVICE_TYPE getServiceType()
    {
        return SERVICE_TYPE.ROV_SERVICE;
    }

    /**
     * Matches either the display title or the grid view id; equals is called on viewId, so it must
     * not be null.
     */
    private boolean isROVView(@SuppressWarnings("hiding") String viewId)
    {
        if (viewId.equals(VIEW_ROV)  ||  viewId.equals("com.ti.dvt.ui.gridview.GridView")) {
            return true;
        }
        return false;
    }
    
    @Override public IViewPart[] createViewParts(IWorkbenchPage wbp, String viewId, String secondaryId, int mode) throws ScriptingException {
        // This check runs before logging, so only requests that are handled get logged.
        if((viewId == null) || (viewId.length() == 0) || !isROVView(viewId)) return null;
        
        UIScripting.log();
        
        SafeRunnable r = new SafeRunnable() {
            @Override protected void safeRun() throws Exception {

                // the ROV view is opened as the grid view in the active page
                IWorkbenchWindow wb = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                IWorkbenchPage page = wb.getActivePage();
                result = page.showView("com.ti.dvt.ui.gridview.GridView");
            }
        };
        
        // syncExec blocks until safeRun finishes on the display thread, so result and failure are
        // set before they are read below.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
            try
            {
                UIScripting.throwException(r.failure);
            } catch (Throwable e)
            {
                // Whatever throwThrowable raises is wrapped as a ScriptingException with code
                // 9000.
                throw new ScriptingException(9000,e);
            }

        return new IViewPart[] {(IViewPart)r.result };
    }
}
