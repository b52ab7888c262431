package com.ti.ccstudio.resource.explorer;

import org.eclipse.core.runtime.IPath;

/**
 *  Interface for custom content overriding. The overriding will implemented at the source management level.
 *  <p>
 *  Some content can be contributed by both the internal content providers and the contribution extension point.
 *  In cases where the 2 sources contain a resource with the same path in them, one will override the other.
 *  </p>
 */
public interface IResourceContentOverrider {

    /**
     * Determine if an external contribution should be overridden by the internal resource that **may** use it's path
     * <p>
     * This method will be called multiple time for each external resource and should be efficient
     * </p>
     * @param resource_path Path fo the external resource to test.
     */
    public abstract boolean overridesExternalContribution(IPath resource_path);
}
