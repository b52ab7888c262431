package com.ti.common.project.ui.internal.resexplorer;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Supplies the sources from which Resource Explorer content is generated (e.g. an installed
 * package of examples).
 */
public interface IResourceContentSupplier
{
    /**
     * One source of content: a package with its examples.
     */
    public static class ResourceContentSource
    {
        /** The id of the source (part of the generated file's name) */
        public final String id;

        /** The version of the source (part of the generated file's name) */
        public final String version;

        /** The name shown for the content */
        public final String name;

        /** The root directory of the source; relative links resolve against it */
        public final IPath root;

        /** The directories searched for project specs and examples */
        public final List<IPath> locations;

        /** A ready content file; when set, nothing is generated */
        public final File contentFile;

        /** The template the content is generated from; null for the default one */
        public final File contentFileTemplate;

        /**
         * The locations list is stored as passed, so later changes to the caller's list show here.
         */
        public ResourceContentSource(String id, String version, String name, IPath root, List<IPath> locations, File contentFile, File contentFileTemplate)
        {
            this.id = id;
            this.version = version;
            this.name = name;
            this.root = root;
            this.locations = locations;
            this.contentFile = contentFile;
            this.contentFileTemplate = contentFileTemplate;
        }

        /**
         * Only id, version and root count, as in equals. The name, locations and content files are
         * ignored. Version and root may be null, but id must not be.
         */
        @Override
        public int hashCode()
        {
            return id.hashCode() ^ String.valueOf(version).hashCode() ^ String.valueOf(root).hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ResourceContentSource)) {
                return false;
            }
            ResourceContentSource other = (ResourceContentSource) obj;
            // String.valueOf makes a null version or root equal another null one, and also one
            // whose text is "null".
            return id.equals(other.id) && String.valueOf(version).equals(String.valueOf(other.version))
                && String.valueOf(root).equals(String.valueOf(other.root));
        }
    }

    /** The sources to generate content for, or null for none */
    public List<ResourceContentSource> getContentSources();

    /** Whether this supplier's content replaces the external contribution at the location */
    public boolean overridesExternalContribution(IPath externalContributionLocation);
}
