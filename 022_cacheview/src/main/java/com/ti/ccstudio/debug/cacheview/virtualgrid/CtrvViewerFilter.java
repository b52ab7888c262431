/*
 * Decides for each element whether a cache line row is shown in a table viewer, using the filter
 * options in the properties of the debug context that is the viewer's input. Each later check runs
 * only while the row is still displayable, so the first failing check hides the row.
 */
package com.ti.ccstudio.debug.cacheview.virtualgrid;

import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.models.CtrvDebugContext;
import com.ti.ccstudio.debug.cacheview.properties.CtrvProperties;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This class implements the filters that determine which cache lines are 
 * displayed. 
 *
 */
public class CtrvViewerFilter extends ViewerFilter {
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Rows are shown by default, so elements that are not handlers and a null viewer input
		// pass through unfiltered.
		boolean isDisplayable = true;

        if (element instanceof CtrvCacheLineHdlr) {
            final CtrvCacheLineHdlr cacheLineHdlr = (CtrvCacheLineHdlr)element;
            final long startAdrs = cacheLineHdlr.getAdrs();
            final long endAdrs = cacheLineHdlr.getEndAdrs();
            
            // The viewer must be a TableViewer whose input is a CtrvDebugContext; any other type
            // throws ClassCastException here.
            final TableViewer tableViewer = (TableViewer)(viewer);         
            final CtrvDebugContext dbgContext = (CtrvDebugContext)tableViewer.getInput();
            
            if (dbgContext != null) {
	            final CtrvProperties properties = dbgContext.getProperties();
	
		       	  //Do not show Invalid Cache Lines checkbox.
		            if (!properties.showInvalidCacheLines()) {
		            	// When invalid lines are hidden, a line that is now invalid but whose
		            	// previous-valid flag is set is still kept.
		            	isDisplayable = cacheLineHdlr.isValid() || cacheLineHdlr.getPreviousIsValid();
		            }
		
		            // Start/End address range.
		            if (isDisplayable && cacheLineHdlr.isValid()) {
		            	isDisplayable = (endAdrs >= properties.getMinAdrsToDisplay()) && (startAdrs <= properties.getMaxAdrsToDisplay());
		            }
		            
		            //Show Only dirty cache Lines checkbox..
		            if (isDisplayable && properties.showOnlyDirtyCacheLines()) {
		            	isDisplayable = cacheLineHdlr.isDirty();
		            }
		            
		            //Show Only changed cache lines checkbox.
		            if (isDisplayable && properties.showOnlyChangedCacheLines()) {
		            	isDisplayable = !cacheLineHdlr.getCacheLineChanges().isEmpty();
		            }
		            
		            //Show Only memory different cache lines checkbox.
		            if (isDisplayable && properties.showOnlyMemoryDifferences()) {
		            	isDisplayable = cacheLineHdlr.isCacheDifferentThanMappedMemory();
		            }
		
		            //Show L1D cache lines checkbox.
		            if (isDisplayable && !properties.showL1DCacheLines()) {
		            	// Each of the three level checks hides only the lines of an unchecked
		            	// level, and lines of other levels pass.
		            	isDisplayable = (cacheLineHdlr.getMemoryLevelIndex() != EnumMemoryLevelIndex.L1D);
		            }
		
		            //Show L1P cache lines checkbox.
		            if (isDisplayable && !properties.showL1PCacheLines()) {
		            	isDisplayable = (cacheLineHdlr.getMemoryLevelIndex() != EnumMemoryLevelIndex.L1P);
		            }
		
		            //Show L2 cache lines checkbox.
		            if (isDisplayable && !properties.showL2CacheLines()) {
		            	isDisplayable = (cacheLineHdlr.getMemoryLevelIndex() != EnumMemoryLevelIndex.L2);
		            }
		        }
        }
        return isDisplayable;		
	}
}
