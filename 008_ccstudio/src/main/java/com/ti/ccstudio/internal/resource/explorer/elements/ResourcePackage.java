/*
 * Builds a plain BaseItem through its four-argument constructor, which supplies an empty icon path
 * and no children; the shorter constructor also passes an empty filter array.
 */
package com.ti.ccstudio.internal.resource.explorer.elements;

public class ResourcePackage extends BaseItem
{
    private static final long serialVersionUID = -6469375896314008472L;

    public ResourcePackage(String label, String description, String href) {
        this(label, description, href, new Filter[] {});
    }

    public ResourcePackage(String label, String description, String href, Filter[] filters) {
        super(label, description, href, filters);
    }
}
