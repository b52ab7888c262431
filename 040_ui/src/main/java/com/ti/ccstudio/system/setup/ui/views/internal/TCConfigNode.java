/*
 * Represents one target configuration file in the tree view, exposing the node's label as the
 * file's name and its path as the file's location.
 */
package com.ti.ccstudio.system.setup.ui.views.internal;

import com.ti.ccstudio.core.target.config.ITargetConfigurationFile;

import org.eclipse.core.runtime.IPath;

/**
 * TCConfigNode is a TCNode standing for a target configuration file.
 *  
 */
public class TCConfigNode extends TCNode implements ITargetConfigurationFile
{
    public TCConfigNode(TCNode parent, String label, IPath path, boolean linked)
    {
        super(parent, label, path, linked);
    }

    public String getName()
    {
        return getLabel();
    }

    public IPath getLocation()
    {
        return getPath();
    }
}
