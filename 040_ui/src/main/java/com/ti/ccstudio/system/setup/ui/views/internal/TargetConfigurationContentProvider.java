/*
 * Supplies a JFace tree viewer with target configuration files from two sources, both beneath a
 * shared static root. Accessible workspace projects go under a fixed projects node; a user
 * directory plus user-chosen linked files go under a fixed user node. Setting a new input rebuilds
 * both containers, while updateContainer rebuilds one container and then prunes nodes whose
 * resources or files are gone. Linked files are kept in the preference store as one
 * semicolon-separated string of absolute paths, which the add, remove and lookup methods parse on
 * each call. A static counter records pending refreshes, and each full rebuild consumes one.
 */
package com.ti.ccstudio.system.setup.ui.views.internal;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.TCException;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/** ContentProvider for Target Configuration Node */
public class TargetConfigurationContentProvider implements ITreeContentProvider
{
    /**
     * Labels of the fixed nodes; they also set the order of the projects and user nodes under the
     * root, since siblings are sorted by label.
     */
    private static final String NODE__ROOT = "root";
    private static final String NODE__PROJECT_CONTAINER = "Projects";
    private static final String NODE__USER = "User Defined";

    public static final TCNode ROOT_NODE;
    public static final TCNode PROJECT_NODE;
    public static final TCNode USER_NODE;
    private static final String LINK_FILE_SEP = ";";

    /**
     * Builds the three fixed nodes once per class load, and every provider instance shares this
     * tree. Their paths are null, so they never count as configuration files, and canRemove and
     * canRename refuse them.
     */
    static
    {
        ROOT_NODE = TCNode.createTCNode(null, NODE__ROOT, null, false, true);
        PROJECT_NODE = TCNode
                .createTCNode(ROOT_NODE, NODE__PROJECT_CONTAINER, null, false, true);
        USER_NODE = TCNode.createTCNode(ROOT_NODE, NODE__USER, null, false, true);

        ROOT_NODE.addNode(PROJECT_NODE);
        ROOT_NODE.addNode(USER_NODE);
    }

    /**
     * Obtained when the class is initialized, so SystemSetupUIPlugin.getDefault() must already
     * return the plugin at that point.
     */
    private static final IPreferenceStore fPreference = SystemSetupUIPlugin.getDefault()
            .getPreferenceStore();

    /**
     * Get the User folder
     * 
     * @return
     */
    public static Path getUserConfigDir()
    {
        // Rereads the preference on each call, so a changed setting takes effect on the next
        // rebuild of the user container.
        return new Path(fPreference.getString("USER_TARGET_CFG_DIR"));
    }

    public boolean containsChildNode(TCNode node, String name)
    {
        // Exact, case-sensitive label match against a snapshot of the direct children only.
        TCNode[] children = node.getChildren();
        for (TCNode child : children)
        {
            if (child.getLabel().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Add user linked file
     * 
     * @param file
     * @return false if the file is already in the linked list, true otherwise
     */
    public boolean addUserLinkFile(File file)
    {
        if (file == null)
            return false;
        // Check if the file is already in the list of default "User Defined"
        // folder
        TCNode[] children = USER_NODE.getChildren();
        for (TCNode child : children)
        {
            IPath path = child.getPath();
            if (path.lastSegment().equals(file.getName()))
                return false;
        }

        // Each stored token is compared with File.equals, which compares path names rather than
        // resolving the files.
        String paths = fPreference.getString("LINK_FILES");
        StringTokenizer st = new StringTokenizer(paths, LINK_FILE_SEP);

        while (st.hasMoreTokens())
        {
            String path = st.nextToken();
            File curFile = new File(path);
            if (curFile.equals(file))
                return false;
        }
        // When the preference is empty, the stored value begins with a separator; StringTokenizer
        // skips empty tokens, so this yields no empty entry. The tree is not touched here; the
        // file appears once the user container is rebuilt.
        fPreference.putValue("LINK_FILES", paths + LINK_FILE_SEP
                + file.getAbsolutePath());
        return true;
    }

    /**
     * Remove the given file from the User Linked files
     * 
     * @param file
     */
    public void removeUserLinkFile(File file)
    {
        // Rebuilds the list from the kept tokens, each followed by a separator, and drops every
        // token equal to file; "a;b" minus b becomes "a;". Tokens are stored as absolute paths, so
        // the argument must name the file the same way to match.
        if (file == null)
            return;

        String paths = fPreference.getString("LINK_FILES");
        StringTokenizer st = new StringTokenizer(paths, LINK_FILE_SEP);

        paths = "";
        while (st.hasMoreTokens())
        {
            String path = st.nextToken();
            File curFile = new File(path);
            if (!curFile.equals(file))
                paths += path + LINK_FILE_SEP;
        }
        fPreference.putValue("LINK_FILES", paths);
    }

    /**
     * getUserLinkedFiles - retrieve the user custom linked files
     * 
     * @return
     */
    private List<File> getUserLinkedFiles()
    {
        // Builds fresh File objects on every call, in stored order; an unset preference reads as
        // an empty string and gives an empty list.
        List<File> files = new ArrayList<File>();

        String paths = fPreference.getString("LINK_FILES");
        StringTokenizer st = new StringTokenizer(paths, LINK_FILE_SEP);

        while (st.hasMoreTokens())
        {
            String file = st.nextToken();
            files.add(new File(file));
        }
        return files;
    }

    /**
     * Is the given file a user linked file ?
     * 
     * @param file
     * @return
     */
    public boolean isUserLinkedFile(File file)
    {
        // Reparses the preference on each call, and cleanNode calls this once per checked node.
        List<File> files = getUserLinkedFiles();
        return files.contains(file);
    }

    /**
     * Count of requested but not yet performed refreshes, shared by all providers.
     */
    private static int gRefreshRequest = 0;

    /** A refresh is requested */
    public static void incRefreshRequest()
    {
        gRefreshRequest++;
    }

    /** A refresh was done */
    public static void decRefreshRequest()
    {
        if (gRefreshRequest > 0)
            gRefreshRequest--;
    }

    /**
     * Is there pending refresh request ?
     * 
     * @return true if there is a refresh request be fulfilled
     */
    public static boolean hasPendingRefreshRequest()
    {
        // Any count above zero means a refresh is pending. Each full rebuild in initAllContainers
        // consumes one request, so two increments need two rebuilds to clear.
        return (gRefreshRequest != 0);
    }

    /**
     * Set only when a site is passed to the constructor; otherwise it stays null.
     */
    private IWorkbenchSiteProgressService progressService;
    private TreeViewer viewer;

    public TargetConfigurationContentProvider(TreeViewer viewer)
    {
        this(viewer, null);
    }

    public TargetConfigurationContentProvider(TreeViewer viewer, IWorkbenchPartSite site)
    {
        this.viewer = viewer;
        if (site != null)
        {
            progressService = site
                    .getAdapter(IWorkbenchSiteProgressService.class);
        }
    }

    /**
     * Returns the node's snapshot array; anything that is not a TCNode has no children.
     */
    public Object[] getChildren(Object parentElement)
    {
        if (parentElement instanceof TCNode)
            return ((TCNode) parentElement).getChildren();
        else
            return new Object[0];
    }

    public Object getParent(Object element)
    {
        if (element instanceof TCNode)
            return ((TCNode) element).getParent();
        else
            return null;
    }

    public boolean hasChildren(Object element)
    {
        if (element instanceof TCNode)
            return ((TCNode) element).hasChildren();
        else
            return false;
    }

    /**
     * Top-level items are the input's children; with the root node as input, the viewer shows the
     * projects and user nodes.
     */
    public Object[] getElements(Object inputElement)
    {
        return getChildren(inputElement);
    }

    public void dispose()
    {
        // Only drops the viewer reference; the static tree and its nodes stay in place.
        viewer = null;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // A null input empties the removable children of both containers. A new, different input
        // rebuilds both, and setting the same input again does nothing.
        if (newInput == null)
        {
            PROJECT_NODE.removeChildren();
            USER_NODE.removeChildren();
        }
        else if (newInput != oldInput)
        {
            // Reload all containers
            initAllContainers();
        }
    }

    /** Has one target configuration file ? */
    public boolean hasConfigurationNode()
    {
        // Looks only at whether either container has any child at all.
        if ((USER_NODE.hasChildren() == false) && (PROJECT_NODE.hasChildren() == false))
            return false;
        else
            return true;
    }

    public void updateContainer(TCNode node)
    {
        // Dispatch compares identity with the fixed nodes. Any other node is not reloaded but is
        // still pruned by cleanNode.
        if (node == ROOT_NODE)
            initAllContainers();
        else if (node == USER_NODE)
            initUserContainer(node);
        else if (node == PROJECT_NODE)
            initProjectContainer(node);

        // Filter out invalid child nodes
        cleanNode(node);

    }

    /**
     * initAllContainers() - load all containers
     */
    private void initAllContainers()
    {
        // Look for projects
        initProjectContainer(PROJECT_NODE);

        // Look for user defined
        initUserContainer(USER_NODE);

        // Counts as one completed refresh; updateContainer on the root also reaches this point.
        decRefreshRequest();
    }

    /**
     * Prunes bottom-up: children are cleaned first, so a folder whose last file was removed is
     * then found empty and removed too. Nodes without a path, such as the fixed containers, are
     * never removed here, though their children are visited.
     */
    private void cleanNode(TCNode initialNode)
    {
        for (TCNode child : initialNode.getChildren())
        {
            cleanNode(child);

            if (child.getPath() != null)
            {
                boolean remove = false;
                if (remove == false)
                {
                    // A node backed by a workspace resource is removed when that resource is no
                    // longer accessible, for example when its project was closed or deleted.
                    if (child.getRefResource() != null)
                    {
                        IResource res = child.getRefResource();
                        remove = !res.isAccessible();
                    }
                }
                if (remove == false)
                {
                    // Files that are missing or lie in a closed project are removed, except
                    // entries from the linked-file preference, which stay even when the file is
                    // gone.
                    if (isPathAccessible(child.getPath()) == false
                            && isUserLinkedFile(child.getPath().toFile()) == false)
                    {
                        remove = true;
                    }
                }
                if (remove == false)
                {
                    // If it is not a configuration node AND has no children
                    if (!child.isConfigurationNode() && child.getChildren().length == 0)
                    {
                        remove = true;
                    }
                }

                if (remove)
                {
                    try
                    {
                        // removeNode can still refuse through canRemove; the refusal is ignored
                        // and the node stays in the tree.
                        initialNode.removeNode(child);
                    }
                    catch (TCException e)
                    {
                        // do nothing
                    }
                }
            }
        }
    }

    private void initProjectContainer(TCNode projectNode)
    {
        // Closed projects are skipped, and a project is added only if at least one configuration
        // file was found in it. Existing project nodes are merged by label through addNode rather
        // than cleared first, so entries for projects that have since closed remain until
        // cleanNode removes them.
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = root.getProjects();

        for (IProject p : projects)
        {
            if (p.isAccessible())
            {
                TCNode node = TCNode.createTCNode(projectNode, p);
                addConfigFiles(p, node);
                // Set before addNode, whose deepCopy also copies the resource when merging into an
                // existing project node.
                node.setRefResource(p);

                if (node.hasChildren())
                    projectNode.addNode(node);

            }
        }
    }

    /**
     * Unlike the project container, the user container is emptied and rebuilt; every child of the
     * user node passes canRemove, so this loop leaves it empty.
     */
    private void initUserContainer(TCNode userNode)
    {
        // Empty the dynamic list first
        for (TCNode n : userNode.getChildren())
        {
            try
            {
                userNode.removeNode(n);
            }
            catch (TCException e)
            {
                // nothing
            }
        }

        // Add configuration files in user configuration dir
        IPath userPath = getUserConfigDir();
        // A configured directory that does not exist adds nothing, and the linked files are still
        // added.
        File confDir = userPath.toFile();
        if (confDir.exists())
        {
            addConfigFiles(confDir, userNode);
        }

        // Add custom files
        List<File> linkedFiles = getUserLinkedFiles();
        for (File file : linkedFiles)
        {
            // Linked files are added without checking existence or extension and are flagged as
            // linked. A linked file whose name matches a file from the directory merges into that
            // node, which takes the linked file's path and flag.
            TCNode newNode = TCNode.createTCNode(userNode, file, true);
            userNode.addNode(newNode);
        }
    }

    /** Find the configuration file from path */
    private void addConfigFiles(File dir, TCNode node)
    {
        // Keeps directories, so they can be recursed into, and files whose path ends with the
        // setup extension.
        File[] files = dir.listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                if (pathname.isDirectory())
                    return true;
                else
                {
                    if (pathname.getPath().endsWith(
                            DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION))
                        return true;
                    else
                        return false;
                }
            }
        });

        // listFiles returns null when dir is not a readable directory, and then nothing is added.
        if (files != null)
        {
            for (File f : files)
            {
                // Nodes built here are never marked as linked.
                TCNode newNode = TCNode.createTCNode(node, f, false);

                if (!f.isDirectory())
                {
                    node.addNode(newNode);
                }
                else
                {
                    // add children first
                    addConfigFiles(f, newNode);
                    // A folder enters the tree only if its subtree holds at least one
                    // configuration file, so folders without any are hidden.
                    if (newNode.hasChildren())
                        node.addNode(newNode);
                }
            }
        }
    }

    /**
     * Find the configuration file from path
     * 
     * @param dir
     * @param node
     */
    private void addConfigFiles(IContainer dir, TCNode node)
    {
        // Starting from an empty array means a failed members() call falls through to a loop that
        // does nothing.
        IResource[] members = new IResource[0];
        try
        {
            members = dir.members();
        }
        catch (CoreException e)
        {
            // treat as a container without members
        }

        for (IResource m : members)
        {
            TCNode newNode = TCNode.createTCNode(node, m);
            // Every node built from a resource keeps that resource, so cleanNode can later test
            // whether it is accessible.
            newNode.setRefResource(m);
            if (m instanceof IFile)
            {
                // getFileExtension gives the text after the last dot, or null when there is no
                // dot, so files without an extension are skipped.
                String ext = m.getFileExtension();
                if ((ext != null)
                        && ext.endsWith(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION))
                {
                    node.addNode(newNode);
                }
            }
            else if (m instanceof IContainer)
            {
                addConfigFiles((IContainer) m, newNode);
                // Same rule as the file-system variant: containers with no configuration files
                // below them are dropped.
                if (newNode.hasChildren())
                    node.addNode(newNode);
            }
        }
    }

    /**
     * Is the given path is accessible ? E.g. the project is open
     * 
     * @param path
     * @return
     */
    private boolean isPathAccessible(IPath path)
    {
        // A missing file is inaccessible. An existing file's path is made relative to the
        // workspace location and looked up there: a workspace member is accessible only if its
        // project is open, and a file the workspace does not know counts as accessible.
        if (!path.toFile().exists())
            return false;

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        String relative = PathManager.toRelative(path.toString(), root.getLocation());
        IResource resource = root.findMember(relative);
        if (resource != null)
        {
            return resource.getProject().isAccessible();
        }
        else
            return true;
    }
}
