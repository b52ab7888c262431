package com.ti.ccstudio.system.setup.ui.views;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.ui.ImageProvider;
import com.ti.ccstudio.system.setup.ui.views.internal.TCNode;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import java.util.ArrayList;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;

/**
 * Supplies labels, icons and fonts for the target configuration tree, marking the default
 * configuration and flagging files with errors.
 */
public class TargetConfigurationLabelProvider
extends LabelProvider
implements IFontProvider, IColorProvider
{

    private FilteredTree fFilterTree;

    /**
     * Constructor
     *
     * @param filterTree
     */
    public TargetConfigurationLabelProvider(FilteredTree filterTree) {
        fFilterTree = filterTree;
    }

    /**
     * Gets the text of the label of an element.
     *
     * @param element
     * @return String
     */
    public String getText(Object element)
    {
        if (element instanceof TCNode) {
            String label = ((TCNode)element).getLabel();

            //set [Default] suffix
            IPath nodePath = ((TCNode)element).getPath();
            if (nodePath != null) {
                IPath configFile = TargetConfigurationManager.INSTANCE.getDefaultConfigFile();
                // The default configuration is matched by full path, so only the node whose path
                // equals the manager's default file gets the suffix.
                if (nodePath.equals(configFile)) {
                    label += " [Default]";
                }
            }

            return label;
        }

        return super.getText(element);
    }

    /**
     * Gets the image of the label of an element.
     *
     * @param element
     * @return Image
     */
    public Image getImage(Object element) {
        if (element instanceof TCNode) {
            TCNode node = (TCNode)element;

            // Root level "User Configurations"
            if (node.equals(TargetConfigurationContentProvider.USER_NODE)) {
                // Set error overlay icon
                if (isChildHasError(node)) {
                    // Error icons on folders and projects come from a recursive scan of every
                    // descendant file, so each repaint re-validates the whole subtree.
                    return ImageProvider.IMG_E_ERR_FOLDER;
                } else {
                    return ImageProvider.IMG_E_FOLDER;
                }
            }
            // Non-project sub-tree
            else if (!node.getTopLevelParent().equals(TargetConfigurationContentProvider.PROJECT_NODE)) {
                // Folder
                if (node.hasChildren()) {
                    // Any non-project node with children is drawn as a folder; only leaves are
                    // treated as configuration files.
                    return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER");
                }
                // System file - external configurations.
                // In order to indicate that these are links
                // show a small arrow symbol in the icon.
                else {
                    if (node.isLinked()) {
                        // Link regular, but valid file
                        if (isValid(node.getPath().toString())) {
                            return ImageProvider.IMG_E_SYS_FILE_LINK;
                        }
                        // Link regular, but non-valid file
                        else {
                            return ImageProvider.IMG_E_ERR_SYS_FILE_LINK;
                        }
                    } else {
                        // Non-Link, but valid file
                        if (isValid(node.getPath().toString())) {
                            return ImageProvider.IMG_E_SYS_FILE;
                        }
                        // Non-Link, but non-valid file
                        else {
                            return ImageProvider.IMG_E_ERR_SYS_FILE;
                        }
                    }
                }
            }
            // Projects sub-tree
            else if (((TCNode)element).equals(TargetConfigurationContentProvider.PROJECT_NODE)) {
                if (isChildHasError(node)) {
                    return ImageProvider.IMG_E_ERR_PROJECT;
                } else {
                    return ImageProvider.IMG_E_PROJECT;
                }
            }
            // Inside project sub-tree
            else {
                if (node.getPath() != null) {
                    IResource resource = node.getRefResource();

                    try {
                        // Project
                        if (resource instanceof IProject) {
                            // hasNature throws CoreException for a closed or missing project; that
                            // falls through to the default image.
                            if (resource != null &&
                                    resource.getProject().hasNature("org.eclipse.cdt.core.cnature")) {
                                // C/C++ Project
                                if (isChildHasError(node))
                                    return ImageProvider.IMG_E_ERR_CPROJECT;
                                return ImageProvider.IMG_E_CPROJECT;
                            } else {
                                // Non-C/C++ Project
                                if (isChildHasError(node))
                                    return ImageProvider.IMG_E_ERR_PROJECT;
                                return ImageProvider.IMG_E_PROJECT;
                            }
                        }
                        // Folder
                        else if (resource instanceof IFolder) {
                            if (isChildHasError(node))
                                return ImageProvider.IMG_E_ERR_FOLDER;
                            return ImageProvider.IMG_E_FOLDER;
                        }
                        // System file - external project links.
                        // In order to indicate that these are links
                        // show a small arrow symbol in the icon.
                        else {
                            if (node.isLinked()) {
                                // Link regular, but valid file
                                if (isValid(node.getPath().toString())) {
                                    return ImageProvider.IMG_E_SYS_FILE_LINK;
                                }
                                // Link regular, but non-valid file
                                else {
                                    return ImageProvider.IMG_E_ERR_SYS_FILE_LINK;
                                }
                            } else {
                                // Non-Link, but valid file
                                if (isValid(node.getPath().toString())) {
                                    return ImageProvider.IMG_E_SYS_FILE;
                                }
                                // Non-Link, but non-valid file
                                else {
                                    return ImageProvider.IMG_E_ERR_SYS_FILE;
                                }
                            }
                        }
                    }
                    catch (CoreException e) {
                        //do nothing
                    }
                }
            }
        }
        // Reached for non-TCNode elements, nodes without a path inside a project, and when the
        // nature check throws.
        return super.getImage(element);
    }

    /**
     * Check the file for errors.
     *
     * @param file File to check
     * @return boolean True means file is valid
     */
    private boolean isValid(String file) {
        // A file is valid only if the reader reports no errors; a HardwareDbException counts as
        // invalid.
        try {
            ArrayList<SystemSetupReader.ErrorReport> errMsgs = CCStudioPlugin.getDefault().
                    getSystemSetupWriter().getErrorMessages(file);
            if ((errMsgs == null) || (errMsgs.size() == 0))
                return true;
        }
        catch (HardwareDbException ex) {
        }

        return false;
    }

    /**
     * Get the error status for a folder's contents.
     *
     * @param node Folder to check
     * @return boolean True means error
     */
    private boolean isChildHasError(TCNode node) {
        // Depth-first scan that stops at the first error found; a leaf without a path would throw
        // here, since getPath() is dereferenced.
        boolean hasError = false;

        TCNode[] children = node.getChildren();
        for (int i = 0; !hasError && i < children.length; ++i) {
            TCNode child = children[i];

            // leaf nodes are checked for file errors
            if (!child.hasChildren() && !isValid(child.getPath().toString()))
                hasError = true;

            // Leaves return false from the recursive call, so this only adds errors found deeper
            // in folders.
            hasError |= isChildHasError(child);
        }

        return hasError;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
     */
    @Override
    public Font getFont(Object element) {
        if (element instanceof TCNode) {
            TCNode node = (TCNode)element;

            IPath nodePath = node.getPath();
            if (nodePath != null) {
                // Default configuration is always bold; other elements use the filtered tree's
                // bolding of pattern matches.
                if (nodePath.equals(TargetConfigurationManager.INSTANCE.getDefaultConfigFile())) {
                    // Make the default connection display bold
                    return JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
                }
            }
        }
        // Requires the filter tree given to the constructor; a null one fails here.
        return FilteredTree.getBoldFont(element, fFilterTree, fFilterTree.getPatternFilter());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
     */
    @Override
    public Color getBackground(Object element) {
        // System default color
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
     */
    @Override
    public Color getForeground(Object element) {
        // System default color
        return null;
    }

}
