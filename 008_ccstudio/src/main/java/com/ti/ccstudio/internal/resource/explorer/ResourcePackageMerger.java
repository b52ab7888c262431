/*
 * Turns each resource package into one top-level content item with a filter named after the
 * package label. All the work happens in the constructor, so the result is fixed from then on.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem;
import com.ti.ccstudio.internal.resource.explorer.elements.Filter;
import com.ti.ccstudio.internal.resource.explorer.elements.ResourcePackage;

import java.util.ArrayList;
import java.util.List;

public class ResourcePackageMerger
{

    private final ResourcePackage fPackages[];
    private final List<BaseItem>  fItems;

    public ResourcePackageMerger( ResourcePackage[] packages )
    {
        fItems = new ArrayList<BaseItem>();
        fPackages = packages;

        mergePackages();
    }

    public BaseItem[] getMergedItems()
    {
        // Returns a new array on each call, in the same order as the packages.
        return fItems.toArray( new BaseItem[0] );
    }

    private void mergePackages()
    {
        for( ResourcePackage p : fPackages )
        {
            // Example: the label MSP430 gives a filter named MSP430_filter whose only search tag
            // is MSP430.
            Filter filter = new Filter( p.getLabel() + "_filter" );
            filter.setSearchTags( new String[] { p.getLabel() } );
            // The children array must be a ContentItem[] at runtime, or this cast throws
            // ClassCastException.
            ContentItem item = new ContentItem( p.getLabel(), p.getDesc(), "", p.getHref(),
                ( ContentItem[] ) p.getChildren(), ContentItem.Action.none, new Filter[] { filter } );
            fItems.add( item );
        }
    }

}
