/*
 * Builds the text for each column of the Breakpoints view for CCS breakpoints, and blanks the
 * non-default columns for other breakpoints. Column definitions parsed from XML are indexed by
 * name in a static map. getBreakpointLabel looks up the column, hands a runnable to
 * CCSUtil.execute for the breakpoint's session to read property values from the breakpoint DMC,
 * and polls a shared result while waiting on a lock for about five seconds at most. In the default
 * column, a breakpoint that has a location shows its location text instead.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.Messages;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointLabelUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ColumnLabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers.ColumnLabelXmlParser;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreePath;

public class BreakpointLabelProvider extends org.eclipse.debug.internal.ui.model.elements.BreakpointLabelProvider
{
    /**
     * Read from the parser singleton once per instance. Each constructor call puts these entries
     * into the shared static map again, so entries with the same name overwrite earlier ones.
     */
    private ColumnLabelInfo[] fColumnLabelInfo = ColumnLabelXmlParser.getInstance().getColumnLabelInfo();

    /**
     * Keyed by column name, which is also the column id the viewer passes in, because the column
     * presentation lists the parsed names as its column ids.
     */
    private static Map<String, ColumnLabelInfo> fColumnLookupTable = new HashMap<String, ColumnLabelInfo>();
    
    public BreakpointLabelProvider()
    {
        for (ColumnLabelInfo info : fColumnLabelInfo)
        {
            fColumnLookupTable.put( info.fName, info );
        }
    }

    @Override
    /**
     * Overrides parent to handle column definitions for TI breakpoint viewer extension.
     */
    protected String getLabel( TreePath elementPath, IPresentationContext presentationContext, String columnId )
                    throws CoreException
    {
        // The last path segment is the element itself. CCS breakpoints get per-column text, other
        // breakpoints only get the default-column label, and anything else is left to the parent.
        Object element = elementPath.getLastSegment();

        if (element instanceof CCSBreakpoint)
        {
            return getBreakpointLabel( (CCSBreakpoint)element, columnId );
        }
        else if (element instanceof IBreakpoint && columnId != null &&
                 !CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID.equals( columnId ))
        {
            // Other breakpoints will not have a transform property label
            // information, so reject anything besides the default column id.
            return "";
        }

        return super.getLabel( elementPath, presentationContext, columnId );
    }

    /**
     * Overload that ignores the column index and delegates to the column id based version.
     */
    protected String getLabel( TreePath elementPath, IPresentationContext presentationContext, String columnId, int columnIndex )
                    throws CoreException
    {
        // Lets callers that pass a column index reach the same per-column logic.
        return getLabel( elementPath, presentationContext, columnId );
    }

    /**
     * Overrides parent to handle column definitions for TI breakpoint viewer extension.
     */
    @Override
    protected ImageDescriptor getImageDescriptor( TreePath elementPath, IPresentationContext presentationContext, String columnId )
                    throws CoreException
    {
        // Icons appear only in the default column, or when columnId is null because the viewer has
        // no columns.
        if (columnId != null && !(columnId.equals( CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID )))
        {
            return null;
        }
        return super.getImageDescriptor( elementPath, presentationContext, columnId );
    }

    /**
     * Returns the label of the breakpoint used to display in the Breakpoints view.
     */
    public static String getBreakpointLabel( final CCSBreakpoint bp, final String columnId ) throws CoreException
    {
        // Property lookup is used for every named column except the default one, and for the
        // default column only when the breakpoint has no location label. For example, "Identity"
        // on a breakpoint with a location, or a null columnId, goes to the final else branch and
        // shows the location text.
        if (columnId != null && 
            (!CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID.equals( columnId ) || 
             !BreakpointLabelUtils.hasLocationLabel( bp )))
        {
            String attachedThread = CCSBreakpointUtils.getAttachedThread( bp );
            // The target data supplies both the thread DMC, whose manager context yields the
            // session id, and the breakpoint DMC that holds the property values. Without it or an
            // attached thread, no session is queried.
            BreakpointTargetData data = (BreakpointTargetData)bp.getData();
            
            if( attachedThread != null && data != null )
            {
                BreakpointManagerDMContext bpManagerDmc = data.threadDmc.getBreakpointManagerDMContext();
                
                final BreakpointDMContext bpDmc = data.bpDmc;
                final String sessionId = bpManagerDmc.getSessionId();
                final Object lock = new Object();
                // The one-element array carries the label out of the anonymous runnable. A
                // non-null entry is also the condition the waiting loop checks, in addition to the
                // lock notification.
                final String [] result = new String [1];

                CCSUtil.execute( sessionId,  new CCSUtil.ExecutorRunnable() {
                    public void run(DsfExecutor executor, DsfServicesTracker tracker) {
                        
                        String propName = null;

                        // columnId is expected to be one of the parsed column names here, since
                        // its info is used without a null check.
                        ColumnLabelInfo info = fColumnLookupTable.get( columnId );
                        String [] names = info.fPrimaryProperties.fProperties;
                        // Use the first primary property that has a value
                        for (String name : names)
                        {
                            // A property that exists but has no value is skipped, and the next
                            // name in the list is tried.
                            IBreakpointProperty prop = bpDmc.getProperty( name );
                            if (prop != null)
                            {
                                String value = bpDmc.getPropertyValue( prop );
                                if (value != null)
                                {
                                    propName = name;
                                    result[0] = value;
                                    break;
                                }
                            }
                        }
                        // If no primary property has a value
                        if (propName == null) return;

                        // With auto-select off, the value of the first listed secondary property
                        // that has one is appended in parentheses. For example, primary "A" and
                        // secondary "B" give "A (B)". If no secondary property has a value, the
                        // primary value stands alone.
                        if (info.fInfoProperties.fAutoSelect == false)
                        {
                            // Use explicit secondary property items:
    
                            String [] subNames = info.fInfoProperties.fProperties;
                            for (String name : subNames)
                            {
                                IBreakpointProperty prop = bpDmc.getProperty( name );
                                if (prop != null)
                                {
                                    String value = bpDmc.getPropertyValue( prop );
                                    if (value != null)
                                    {
                                        result[0] += " (" + value + ")";
                                        return;
                                    }
                                }
                            }
                            // If no secondary property has a value
                            return;
                        }
                        
                        // Auto select: append the value of a single sub property
                        IBreakpointProperty prop = bpDmc.getProperty( propName );
                        // With auto-select on, the chosen primary property's sub-properties add
                        // text only when there is exactly one of them. With none, or with two or
                        // more, nothing is appended.
                        IBreakpointProperties subProps = prop.getSubProperties();
                        if (subProps.getCount() == 1)
                        {
                            String value = bpDmc.getPropertyValue( subProps.getItem( 0 ) );
                            result[0] += " (" + value + ")";
                        }
                    }
                    
                    // If no primary property produced a value, this fills in a fallback so the
                    // waiting thread finds a non-null label, then wakes that thread.
                    public void completed()
                    {

                        if (result[0] == null)
                        {
                            if (CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID.equals( columnId ))
                            {
                                result[0] = CCSBreakpointUtils.getMarkerMessage( bp );
                            }
                            else if( CCSBreakpointColumnPresentation.ADDRESS_COLUMN_ID.equals( columnId ) )
                            {
                                try {
                                    // A breakpoint without an address may throw here, including on
                                    // a null address. Either way, the column shows an empty
                                    // string.
                                    result[0] = bp.getAddress().toHexString();
                                } catch (Exception e1) { // Breakpoint may have no address:
                                    result[0] = ""; //$NON-NLS-1$
                                }
                            }
                            else
                            {
                                // No label for other columns without a property value
                                result[0] = ""; //$NON-NLS-1$
                            }
                        }

                        // notify must be called while holding the same monitor the waiting thread
                        // uses.
                        synchronized (lock)
                        {
                            lock.notify();
                        }
                    }
                });


                int cnt = 0;
                final int timeOut = 5000;  // 5 seconds
                // Waits in 100 ms steps until a label arrives or about 50 waits have passed.
                // result[0] is rechecked each round, so a notify sent before the wait began does
                // not stall the loop. An interrupted wait still counts toward the limit, and on
                // timeout the method returns null.
                while( result[0] == null && cnt < timeOut )
                {
                    synchronized( lock )
                    {
                        try
                        {
                            lock.wait( 100 );
                        }
                        catch( InterruptedException e )
                        {
                            // Continue checking lock condition
                        }
                        cnt += 100;
                    }
                }

                return result[0];
            }
            else
            {
                // Breakpoint is not associated with any thread or target data
                if (CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID.equals( columnId ))
                {
                    // Without a thread or target data no property values can be read, so the
                    // default column falls back to the marker message.
                    return CCSBreakpointUtils.getMarkerMessage( bp );
                }
                else
                {
                    // Named columns of such a breakpoint all show the fixed invalid-marker
                    // message.
                    return Messages.Breakpoint__InvalidMarkerLabel;
                }
            }
        }
        else
        {
            // Show location
            return BreakpointLabelUtils.getBreakpointText( bp, BreakpointLabelUtils.isShowQualifiedNames );
        }
    }
}
