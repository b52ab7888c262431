package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ColumnLabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers.ColumnLabelXmlParser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Information for the 'layout' of the Breakpoints view.
 * Initial columns, available columns, and optional columns.
 */
public class CCSBreakpointColumnPresentation implements IColumnPresentation
{
    /**
     * Identifies this presentation; the view uses it to tell column layouts apart.
     */
    public static final String ID = "com.ti.ccstudio.core.BREAKPOINT_COLUMN_PRESENTATION_ID";
    /**
     * Compared against column ids throughout the label providers; it must match a column name in
     * the XML definitions.
     */
    public static String DEFAULT_COLUMN_ID = "Identity";
    public static String ADDRESS_COLUMN_ID = "Address";
    
    ColumnLabelInfo [] fInfos;
    
    String [] fAvailableColumns;
    String [] fInitialColumns;
    

    /**
     * Initializes the Table Presentation's configuration information from
     * the stored XML file(s).
     */
    public void init( IPresentationContext context )
    {

        List<String> initlist = new ArrayList<String>();
        
        // parse and initialize the column names from the column XML data
        fInfos = ColumnLabelXmlParser.getInstance().getColumnLabelInfo();

        // Available columns follow the XML order; columns flagged initial are also collected, in
        // the same order, as the starting layout.
        fAvailableColumns = new String[fInfos.length];
        for( int i = 0; i < fInfos.length; ++i )
        {
            fAvailableColumns[i] = fInfos[i].fName;
            if( fInfos[i].fInitialCol == true )
            {
                initlist.add( fInfos[i].fName );
            }
        }
        this.fInitialColumns = initlist.toArray( new String[]{} );
    }

    public void dispose()
    {
    }

    // interface methods from IColumnPresentation
    public String[] getAvailableColumns()
    {
        return fAvailableColumns;
    }

    /**
     * Column ids double as header text, so renaming a column in the XML changes both the id and
     * the header.
     */
    public String getHeader( String id )
    {
        // The column id is used as the header label
        return id;
    }

    public String getId()
    {
        return ID;
    }

    public ImageDescriptor getImageDescriptor( String id )
    {
        return null;
    }

    public String[] getInitialColumns()
    {
        return this.fInitialColumns;
    }

    /**
     * The columns are always shown, so the user cannot turn the column presentation off.
     */
    public boolean isOptional()
    {
        return false;
    }

}
