/*
 * Lets a user edit a breakpoint straight from a cell of the Breakpoints view. A cell is editable
 * only when its element wraps a CCSBreakpoint and its column, looked up by name in the parsed
 * column XML, has an editor and at least one primary property. The value shown comes from the
 * breakpoint label provider, and a new value is handed to the breakpoint's data-model context on
 * its DSF session thread, so the view updates through the session rather than from here.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.IBpViewCol;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ColumnLabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers.ColumnLabelXmlParser;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.viewers.ICellModifier;

/**
 * Edits a breakpoint in a column of the Breakpoints view: the value shown is the column's label,
 * and a new value is written to the column's first primary property.
 */
public class BreakpointElementCellModifier implements ICellModifier
{
    public boolean canModify( Object element, String property )
    {
        ColumnLabelInfo info = getColumnInfo( property );
        // All four conditions must hold; a column with an editor but an empty primary-property
        // list is refused, because modify writes to index 0 of that list.
        return getBreakpoint( element ) != null && info != null && info.fEditor != IBpViewCol.ColumnEditor.none
            && info.fPrimaryProperties.fProperties.length > 0;
    }

    public Object getValue( Object element, String property )
    {
        CCSBreakpoint bp = getBreakpoint( element );
        if (bp != null)
        {
            try
            {
                String label = BreakpointLabelProvider.getBreakpointLabel( bp, property );
                // The editor never receives null: a missing label and a CoreException both give an
                // empty string.
                return label != null ? label : ""; //$NON-NLS-1$
            }
            catch (CoreException e)
            {
                CCSDebugUIPlugin.log( e );
            }
        }
        return ""; //$NON-NLS-1$
    }

    public void modify( Object element, String property, final Object value )
    {
        final CCSBreakpoint bp = getBreakpoint( element );
        final ColumnLabelInfo info = getColumnInfo( property );
        // canModify is checked again because the viewer may call modify without asking first; a
        // null value is also dropped, since it is later turned into a string.
        if (bp == null || info == null || value == null || !canModify( element, property ))
        {
            return;
        }
        try
        {
            // A breakpoint not yet bound to a target has no context to write through, so the edit
            // is dropped silently.
            BreakpointTargetData data = (BreakpointTargetData) bp.getData();
            if (data == null || data.bpDmc == null)
            {
                return;
            }
            final BreakpointDMContext bpDmc = data.bpDmc;
            // The property change runs on the session's DSF executor, which the data-model context
            // expects; failures inside are only logged, and completed does nothing.
            CCSUtil.execute( bpDmc.getSessionId(), new CCSUtil.ExecutorRunnable() {
                public void run( DsfExecutor executor, DsfServicesTracker tracker )
                {
                    try
                    {
                        // Only the first primary property is written; e.g. for a column with
                        // properties [A, B], typing "5" sets A to "5" and leaves B unchanged.
                        bpDmc.modifyProperty( info.fPrimaryProperties.fProperties[0], value.toString() );
                    }
                    catch (Exception e)
                    {
                        CCSDebugUIPlugin.log( e );
                    }
                }

                public void completed()
                {
                }
            });
        }
        catch (CoreException e)
        {
            CCSDebugUIPlugin.log( e );
        }
    }

    private static CCSBreakpoint getBreakpoint( Object element )
    {
        if (element instanceof CCSBreakpointVMContext)
        {
            IBreakpoint bp = ((CCSBreakpointVMContext) element).getBreakpoint();
            if (bp instanceof CCSBreakpoint)
            {
                return (CCSBreakpoint) bp;
            }
        }
        return null;
    }

    private static ColumnLabelInfo getColumnInfo( String columnId )
    {
        if (columnId == null)
        {
            return null;
        }
        // Linear search by column name; the first entry with a matching fName wins, and an unknown
        // name gives null.
        for (ColumnLabelInfo info : ColumnLabelXmlParser.getInstance().getColumnLabelInfo())
        {
            if (columnId.equals( info.fName ))
            {
                return info;
            }
        }
        return null;
    }
}
