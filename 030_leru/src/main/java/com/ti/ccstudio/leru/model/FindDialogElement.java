package com.ti.ccstudio.leru.model;

import org.eclipse.jface.resource.ImageDescriptor;

/** Single Dialog Element.
 *
 *  Similar to a Resource object, which represents
 *  an object in the resource-tree widget, the
 *  FindDialogElement is an object which is associated
 *  with each item in the filtered list.
 */
public abstract class FindDialogElement
{
    /** return the base-name of this item
     */
    public abstract String getSimpleName();

    /** return the image of this item.
     */
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    /** return an optional prefix for the name of this item.
     */
    public String getFullNamePrefix()
    {
        return "";
    }

    /** return the name of the container
     * NOTE: getContainerName is experimental
     */
    public String getContainerName()
    {
        return "";
    }
    
    /** return the category to which this item belongs.
     */
    public int getCategory()
    {
        return 0;
    }
    
    public String getDescription() { return null; }
}
