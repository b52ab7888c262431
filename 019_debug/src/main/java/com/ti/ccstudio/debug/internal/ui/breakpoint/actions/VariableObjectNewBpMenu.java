/*
 * Supplies a dynamic new-breakpoint menu for variable-like selections, such as variables-view
 * expressions and C variable declarations. The selected item's expression becomes the breakpoint
 * expression, and the menu entries come from the active breakpoint infos that carry a
 * ShowInVariableObjectInfo entry.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.WorkbenchPartUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInVariableObjectInfo;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.IVariableDeclaration;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.VariableVMNode;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;

public class VariableObjectNewBpMenu extends NewBpDynamicMenu
{
    @Override
    public boolean isEnabled()
    {
        // The menu is always enabled; an empty or unsupported selection shows up as a null
        // expression instead.
        return true;
    }

    @Override
    protected String getSelectionExpression(ShowInInfo showInInfo)
    {
        ISelection selection = WorkbenchPartUtils.getActivePartSelection();
        if (selection instanceof ITreeSelection)
        {
            TreePath[] elementPaths = ((ITreeSelection) selection).getPaths();
            // Paths are tried in selection order and the first usable one wins; a view-model
            // expression only counts when a watch expression can be created from it, otherwise the
            // loop moves on to the next path.
            for (int i = 0; i < elementPaths.length; i++)
            {
                Object e = elementPaths[i].getLastSegment();
                if (e instanceof VariableVMNode.VariableExpressionVMC)
                {
                    VariableVMNode.VariableExpressionVMC vmc = (VariableVMNode.VariableExpressionVMC) e;
                    IWatchExpressionFactoryAdapter2 f = (IWatchExpressionFactoryAdapter2) vmc
                            .getAdapter(IWatchExpressionFactoryAdapter2.class);
                    if (f != null && f.canCreateWatchExpression(vmc))
                    {
                        return vmc.getExpression();
                    }
                }
                else if (e instanceof IVariableDeclaration)
                {
                    // For a declaration, its element name serves as the expression.
                    return ((IVariableDeclaration) e).getElementName();
                }
            }
            // A tree selection with no usable element yields null, as does any selection that is
            // not a tree selection.
            return null;
        }
        return null;
    }

    @Override
    protected Map<Object, String> getMenuPathIdPair()
    {
        NewBreakpointInfo[] infos = NewBreakpointContextProvider
                .getActiveDebugInfo(ShowInVariableObjectInfo.class);

        // Keys are the info objects themselves, so an info with several matching show-in entries
        // still appears only once, mapped to its name.
        Map<Object, String> retValue = new HashMap<Object, String>();
        for (NewBreakpointInfo info : infos)
        {
            for (ShowInInfo in : info.getShowIn())
            {
                if (in instanceof ShowInVariableObjectInfo)
                {
                    String name = info.getName();
                    retValue.put(info, name);
                }
            }
        }
        return retValue;
    }

    @Override
    protected ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo)
    {
        for (int i = 0; i < showInInfo.length; i++)
        {
            if (instanceOfShowInInfo(showInInfo[i]))
            {
                // The first matching entry is returned; null when the array has none.
                return (ShowInVariableObjectInfo) showInInfo[i];
            }
        }
        return null;
    }

    @Override
    protected boolean instanceOfShowInInfo(ShowInInfo showInInfo)
    {
        return showInInfo instanceof ShowInVariableObjectInfo;
    }

    @Override
    protected boolean insertTopLevel()
    {
        return false;
    }
}
