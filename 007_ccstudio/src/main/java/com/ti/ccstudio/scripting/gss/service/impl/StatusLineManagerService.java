/*
 * Lets scripts query and wait on indicators in the status bars of the active workbench window.
 * Each public method wraps its widget work in a SafeRunnable and runs it with Display.syncExec, so
 * SWT widgets are touched on the display thread while the caller blocks; afterwards it reads the
 * runnable's result or rethrows its recorded failure. getToolBar maps a status bar id to the
 * ToolBar of the matching manager's CCSStatusBar. Every query then walks the same path: the first
 * tool item's control, that composite's first child composite, and that composite's children,
 * where CLabels carry an indicator id under a fixed data key. One-argument overloads use
 * STATUS_BAR_ID.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.debug.ui.licensing.LicenseMonitor;
import com.ti.ccstudio.debug.ui.profileClockStatus.ProfileClockStatusManager;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.IStatusLineManagerService;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;

import java.util.ArrayList;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

public class StatusLineManagerService implements IStatusLineManagerService
{
    /**
     * Default status bar id used by the overloads that take no status bar argument; it equals the
     * third id recognised in getToolBar, so it resolves to the TargetStatusManager bar.
     */
    private static final String STATUS_BAR_ID ="com.ti.ccstudio.debug.ui.targetStatus";
    /**
     * Only hasIndicator uses this prefix; the other queries compare the full indicator id with
     * equals.
     */
    private static final String ID_PREFIX ="com.ti.ccstudio.debug.ui.targertStatusIndicator:";
    
    public StatusLineManagerService(IWorkbenchWindow wb)
    {

    }
  
    /**
     * Returns the ToolBar of the status bar named by toolBarId, or null when there is no active
     * workbench window or the id is not one of the three handled below. It runs through syncExec
     * itself, so it works from any thread; when it is called from inside another runnable already
     * on the display thread, SWT runs the nested runnable at once instead of queuing it.
     */
    private ToolBar getToolBar(final String toolBarId)
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws PartInitException
            {
                WorkbenchWindow activeWorkbench = (WorkbenchWindow)PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // Cleared before the lookup so an unknown id or a missing window yields null
                // rather than an earlier value.
                result = null;
                if(activeWorkbench != null)
                {
                    CCSStatusBar statusBar = null;
                    
                    // Each known id selects a different singleton manager; the ids are compared
                    // exactly, so an id with extra text or different case falls through and yields
                    // null.
                    if(toolBarId.equals("com.ti.ccstudio.debug.ui.profileClockStatus"))
                    {
                        statusBar = ProfileClockStatusManager.INSTANCE.getStatusBar(activeWorkbench);
                    }
                    else if(toolBarId.equals("com.ti.ccstudio.debug.ui.licensing.status"))
                    {
                        statusBar = LicenseMonitor.INSTANCE.getStatusBar(activeWorkbench);
                    }
                    else if(toolBarId.equals("com.ti.ccstudio.debug.ui.targetStatus"))
                    {
                        statusBar = TargetStatusManager.INSTANCE.getStatusBar(activeWorkbench);
                    }

                    // A manager can return no status bar for this window; result then stays null.
                    if(statusBar != null)
                    {
                        result = statusBar.getToolBar();
                    }
                } 
            }
            
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        // The result is read only after syncExec returns, because syncExec waits for the runnable
        // to finish.
        return (ToolBar)r.result;
    }
    
    
    /**
     * Returns true as soon as a visible CLabel has an id starting with ID_PREFIX. Otherwise it
     * returns false.
     */
    @Override
    public boolean hasIndicator() throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws PartInitException
            {
                // The indicators are expected to sit in the control of the toolbar's first item;
                // the code assumes that item exists and holds a Composite.
                ToolItem[] items = getToolBar(STATUS_BAR_ID).getItems();
                Composite itemData = (Composite)items[0].getControl();
                Control[] controls = itemData.getChildren();
                // With no child composite there are no indicators to inspect and the answer falls
                // through to false.
                if (controls.length > 0)
                {
                    Composite composite = (Composite)controls[0];
                    Control[] children = composite.getChildren();
                    
                    for(Control item : children)
                    {
                        // The indicator id is stored as widget data under this key; controls
                        // without it return null and are skipped.
                        String statusID = (String)item.getData("com.ti.ccstudio.debug.ui.targertStatusIndicator");
                        if(item instanceof CLabel && statusID != null && statusID.startsWith(ID_PREFIX))
                        {
                            // A label with a matching id that is hidden does not count; the loop
                            // moves on to later children, so any visible match anywhere in the
                            // list wins.
                            if(item.isVisible())
                            {
                                result = new Boolean(true);
                                return;
                            }
                        }
                    }
                }
                
                result = new Boolean(false);
            }
            
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        // Unboxes the flag set on the display thread; both paths in safeRun assign it, so it is
        // set whenever safeRun ends normally.
        return ((Boolean)r.result).booleanValue();
    }

    @Override
    public boolean isIndicatorExist(String id) throws ScriptingException
    {
        // Delegates with the default status bar, so only the target status bar is searched.
        return isIndicatorExist(STATUS_BAR_ID, id);
    }
    

    /**
     * Answers whether a CLabel whose id equals indicatorId exactly is currently visible in the
     * given status bar. A matching but hidden label gives false unless a later label with the same
     * id is visible.
     */
    public boolean isIndicatorExist(final String statusBarId, final String indicatorId) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws PartInitException
            {
                ToolItem[] items = getToolBar(statusBarId).getItems();
                Composite itemData = (Composite)items[0].getControl();
                Control[] controls = itemData.getChildren();
                if (controls.length > 0)
                {
                    Composite composite = (Composite)controls[0];
                    controls = composite.getChildren();
                    
                    for(Control item : controls)
                    {
                        String statusID = (String)item.getData("com.ti.ccstudio.debug.ui.targertStatusIndicator");
                        if(item instanceof CLabel && statusID != null && statusID.equals(indicatorId) )
                        {
                            if(item.isVisible())
                            {
                                result = new Boolean(true);
                                return;
                            }
                        }
                    }
                }
                
                // Autoboxed to Boolean like the true case, so the cast after syncExec holds for
                // both outcomes.
                result = false;
            }
            
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        return ((Boolean)r.result).booleanValue();
    }

    @Override
    public String getIndicatorLabel(String id) throws ScriptingException
    {
        return getIndicatorLabel(STATUS_BAR_ID, id);
    }
    
    /**
     * Returns the text of the first CLabel whose id equals indicatorId. Unlike isIndicatorExist,
     * visibility is not checked, so a hidden indicator still returns its text.
     */
    @Override
    public String getIndicatorLabel(final String statusBarId, final String indicatorId) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                ToolItem[] items = getToolBar(statusBarId).getItems();
                Composite itemData = (Composite)items[0].getControl();
                Control[] controls = itemData.getChildren();
                if (controls.length > 0)
                {
                    Composite composite = (Composite)controls[0];
                    controls = composite.getChildren();
                    
                    for(Control item : controls)
                    {
                        String statusID = (String)item.getData("com.ti.ccstudio.debug.ui.targertStatusIndicator");
                        if(item instanceof CLabel && statusID != null && statusID.equals(indicatorId) )
                        {
                            // Only a match assigns result; the search stops at the first matching
                            // label even if later ones share the id.
                            result = ((CLabel)item).getText();
                            return;
                        }
                    }
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        return (String)r.result;    
    }

    @Override
    public String[] getIndicatorLabels() throws ScriptingException
    {
        return getIndicatorLabels(STATUS_BAR_ID);
    }

    /**
     * Collects the text of every CLabel in the inner composite, in child order, regardless of
     * indicator id or visibility. For labels showing "Running" and "Connected" the result is
     * {"Running", "Connected"}.
     */
    @Override
    public String[] getIndicatorLabels(final String statusBarId) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                ArrayList<String> resultList = new ArrayList<String>();
                ToolItem[] items = getToolBar(statusBarId).getItems();
                Composite itemData = (Composite)items[0].getControl();
                Control[] controls = itemData.getChildren();
                if (controls.length > 0)
                {
                    Composite composite = (Composite)controls[0];
                    controls = composite.getChildren();
                    
                    for(Control item : controls)
                    {
                        String data = (String)item.getData("com.ti.ccstudio.debug.ui.targertStatusIndicator");
                        // Children that are not CLabels are ignored, so the array length counts
                        // labels only.
                        if(item instanceof CLabel)
                        {
                            resultList.add(((CLabel)item).getText());
                        }
                    }
                }
                result = resultList;
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        // The runnable always stores an ArrayList, possibly empty, when safeRun completes.
        ArrayList<String> indicatorList = (ArrayList)r.result;
        
        // An empty list gives a zero-length array rather than null.
        if(indicatorList.size() == 0)
        {
            return new String[0];
        }
            
        // Sizing the target array to the list lets toArray fill it in place and keep the label
        // order.
        String[] indicators = new String[indicatorList.size()];
        indicatorList.toArray( indicators );
        
        return indicators;
    }

    @Override
    public void waitUntilHasText(String text) throws ScriptingException
    {
        // Delegates with the default status bar id.
        waitUntilHasText(STATUS_BAR_ID, text) ;
    }

    /**
     * Blocks until some CLabel in the given status bar has text that StringUtils.match accepts for
     * the given text, or until the Waiter gives up and fail raises the timeout. The whole wait
     * runs inside syncExec on the display thread.
     */
    @Override
    public void waitUntilHasText(final String statusBarId, final String text) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                Waiter.waitUntilConditionOrTimeout(new  ICondition()
                {
                    @Override
                    public boolean check() throws Exception
                    {
                        // The toolbar and its children are fetched again on every check, so labels
                        // added or replaced during the wait are seen.
                        ToolItem[] items = getToolBar(statusBarId).getItems();
                        Composite itemData = (Composite)items[0].getControl();
                        Control[] controls = itemData.getChildren();
                        if (controls.length > 0)
                        {
                            Composite composite = (Composite)controls[0];
                            controls = composite.getChildren();
                            
                            for(Control item : controls)
                            {
                                // The first matching label ends the wait; visibility and indicator
                                // id play no part here.
                                if(item instanceof CLabel && StringUtils.match(((CLabel)item).getText(),text))
                                    return true;
                            }
                            return false;
                        }
                        
                        return false;
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        // Reached through the Waiter when no check succeeded; the message names
                        // the text that was looked for.
                        UIScripting.throwException("Wait condition time out.", "No able to find a status indicator with " + text + " text");
                    }
                });
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        // A failure recorded by the runnable, including the timeout raised in fail, is rethrown on
        // the calling thread after syncExec returns.
        if(r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * Waits until the number of CLabels in the inner composite equals expectedCount, counting
     * hidden labels too. With three labels and expectedCount 3 the first check passes; with two
     * labels it keeps failing and the timeout reports "count is 2".
     */
    @Override
    public void waitUntilCountEquals(final String statusBarId, final int expectedCount) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                Waiter.waitUntilConditionOrTimeout(new  ICondition()
                {
                    // Kept as a field of the condition rather than a local so fail can report the
                    // count from the last check.
                    int newCount = 0;
                    @Override
                    public boolean check() throws Exception
                    {
                        ToolItem[] items = getToolBar(statusBarId).getItems();
                        Composite itemData = (Composite)items[0].getControl();
                        Control[] controls = itemData.getChildren();
                        // Reset on every check so counts from earlier polls do not accumulate.
                        newCount = 0;
                        if (controls.length > 0)
                        {
                            Composite composite = (Composite)controls[0];
                            controls = composite.getChildren();
                            
                            for(Control item : controls)
                            {
                                if(item instanceof CLabel )
                                {
                                    newCount ++;
                                }
                            }
                        }
                        
                        // Without an inner composite the count stays 0, so expectedCount 0
                        // succeeds in that case.
                        if(expectedCount == newCount)
                            return true;
                        
                        return false;
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        UIScripting.throwException("Wait condition time out.", "count is " + newCount);
                    }
                });
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if(r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        
    }

    /**
     * Waits until a CLabel whose id equals indicatorId is visible and shows non-blank text. Any
     * one such label among several with the same id is enough.
     */
    @Override
    public void waitUnitlIndicatorVisible(final String statusBarId, final String indicatorId) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                Waiter.waitUntilConditionOrTimeout(new  ICondition()
                {
                    @Override
                    public boolean check() throws Exception
                    {
                        ToolItem[] items = getToolBar(statusBarId).getItems();
                        Composite itemData = (Composite)items[0].getControl();
                        Control[] controls = itemData.getChildren();
                        if (controls.length > 0)
                        {
                            Composite composite = (Composite)controls[0];
                            controls = composite.getChildren();
                            for(Control item : controls)
                            {
                                String statusID = (String)item.getData("com.ti.ccstudio.debug.ui.targertStatusIndicator");
                                if(item instanceof CLabel && statusID != null && statusID.equals(indicatorId) )
                                {
                                    String text  = ((CLabel)item).getText();
                                    // Text made only of whitespace, such as "  ", counts as empty
                                    // because it is trimmed before the length check.
                                    if(item.isVisible() && text != null && text.trim().length() > 0)
                                    {
                                        return true;
                                    }
                                }
                            }
                            
                            // Reached when no label with this id is visible with text, including
                            // when no label carries the id at all.
                            return false;
                            
                        }
                        
                        return false;
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {                       
                        // The message names the status bar id, not the indicator id that was
                        // awaited.
                        UIScripting.throwException("Wait condition time out.", "Indicator " + statusBarId + " is not visible or has no text");
                    }
                });
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if(r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * Waits until no CLabel whose id equals indicatorId is visible. A missing label, a hidden one,
     * or a missing inner composite all count as not visible and end the wait.
     */
    @Override
    public void waitUnitlIndicatorNotVisible(final String statusBarId, final String indicatorId) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                Waiter.waitUntilConditionOrTimeout(new  ICondition()
                {
                    @Override
                    public boolean check() throws Exception
                    {
                        ToolItem[] items = getToolBar(statusBarId).getItems();
                        Composite itemData = (Composite)items[0].getControl();
                        Control[] controls = itemData.getChildren();
                        if (controls.length > 0)
                        {
                            Composite composite = (Composite)controls[0];
                            controls = composite.getChildren();
                            for(Control item : controls)
                            {
                                String statusID = (String)item.getData("com.ti.ccstudio.debug.ui.targertStatusIndicator");
                                if(item instanceof CLabel && statusID != null && statusID.equals(indicatorId) )
                                {
                                    if(item.isVisible())
                                    {
                                        // One visible label with the id is enough to keep waiting.
                                        return false;
                                    }
                                }
                            }
                            
                            return true;
                        }
                        
                        return true;
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        UIScripting.throwException("Wait condition time out.", "Indicator " + statusBarId + " is visible");
                        
                    }
                });
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if(r.failure != null)
        {
            UIScripting.throwException( r.failure);
        }
    }

    /**
     * Waits until the inner composite exists, has at least one child, and every CLabel among its
     * children is visible with non-blank text. Children that are not CLabels are skipped, so a
     * composite holding only such children also passes.
     */
    @Override
    public void waitUnitlNotEmpty(final String statusBarId) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                
                Waiter.waitUntilConditionOrTimeout(new  ICondition()
                {
                    
                    @Override
                    public boolean check() throws Exception
                    {
                        ToolItem[] items = getToolBar(statusBarId).getItems();
                        Composite itemData = (Composite)items[0].getControl();
                        Control[] controls = itemData.getChildren();
                        
                        // No inner composite means nothing is shown yet, so the wait continues.
                        if(controls.length == 0)
                        {
                            return false;
                        }

                        Composite composite = (Composite)controls[0];
                        controls = composite.getChildren();
                        // An inner composite with no children is also treated as empty.
                        if(controls.length == 0)
                        {
                            return false;
                        }
                        
                        for(Control item : controls)
                        {
                             if(item instanceof CLabel )
                             {
                                 String text  = ((CLabel)item).getText();
                                 // A single hidden or blank label fails the whole check, so every
                                 // label must be filled before the wait ends.
                                 if(!item.isVisible() || text == null || text.trim().length() == 0)
                                 {
                                     return false;
                                 }
                                 
                             }
                             
                         }
                        // Reached only after every CLabel passed the visibility and text test.
                        return true;
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        UIScripting.throwException("Wait condition time out.", "Indicator " + statusBarId + " is not visible or has no text");
                    }
                });
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if(r.failure != null)
        {
            UIScripting.throwException( r.failure);
        }
    }

    /**
     * Checks the children of the inner composite used by the other queries. Passes when there is
     * no inner composite, or when none of its children that are CLabels is visible. The
     * label text is read but does not affect the result.
     */
    @Override
    public void waitUnitlEmpty(final String statusBarId) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                
                Waiter.waitUntilConditionOrTimeout(new  ICondition()
                {
                    
                    @Override
                    public boolean check() throws Exception
                    {
                        ToolItem[] items = getToolBar(statusBarId).getItems();
                        Composite itemData = (Composite)items[0].getControl();
                        Control[] controls = itemData.getChildren();
                        
                        // The opposite of waitUnitlNotEmpty: a missing inner composite counts as
                        // empty and ends the wait at once.
                        if(controls.length == 0)
                        {
                            return true;
                        }

                        Composite composite = (Composite)controls[0];
                        controls = composite.getChildren();

                        for(Control item : controls)
                        {
                             if(item instanceof CLabel )
                             {
                                 String text  = ((CLabel)item).getText();
                                 
                                 // Any visible CLabel means the bar is not empty yet; hidden
                                 // labels are allowed to remain.
                                 if(item.isVisible())
                                 {
                                     return false;
                                 }
                             }
                         }
                        return true;
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        // Raised through the Waiter when a visible label was still present at
                        // every check.
                        UIScripting.throwException("Wait condition time out.", "Indicator " + statusBarId + " is not empty");
                    }
                });
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        // Rethrows on the calling thread any failure recorded while the runnable ran, including
        // the timeout above.
        if(r.failure != null)
        {
            UIScripting.throwException( r.failure);
        }
    }
    

}
