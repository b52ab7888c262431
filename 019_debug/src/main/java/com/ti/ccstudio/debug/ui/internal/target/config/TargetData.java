package com.ti.ccstudio.debug.ui.internal.target.config;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.ISystemSetupComponent;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.ui.target.config.TargetConfigUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider over the components of a target configuration.
 */
public class TargetData implements ITreeContentProvider {

    /**
     * Interface for class receiving update notifications. These notifications
     * give no indication of what changed. The purpose of these is to learn
     * that the data may have changed.
     * 
     */
    public interface TargetDataChangeListener {
        /**
         * Called when data is added or removed, but no indication of what
         * changed.
         */
        void dataChanged();
    }

    /**
     * We start from a dummy root.
     */
    private TargetObject invisibleRoot;

    /**
     * Change listeners
     */
    private HashSet<TargetDataChangeListener> listeners = new HashSet<TargetDataChangeListener>();

    /**
     * Path of the configuration to open.
     */
    private String targetDBPath = "";

    /**
     * Set up for the default configuration file.
     * 
     */
    public TargetData() {
        targetDBPath = TargetConfigurationManager.INSTANCE.getDefaultConfigFile().toOSString();
        initialize();
    }

    /**
     * Set up to open configPath
     * 
     * @param configPath
     */
    public TargetData(String configPath) {
        targetDBPath = configPath;
        initialize();
    }

    /**
     * Add a change listener.
     * 
     * @param listener
     */
    public void addChangeListener(TargetDataChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a change listener.
     * 
     * @param listener
     */
    public void removeChangeListener(TargetDataChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Run the {@link TargetDataChangeListener#dataChanged()} method for each change listener.
     */
    private void fireDataChanged() {
        // Iterates the live set, so a listener that adds or removes listeners during dataChanged
        // triggers a ConcurrentModificationException.
        for (TargetDataChangeListener listener : listeners) {
            listener.dataChanged();
        }
    }

    /* ================================= ITreeContentProvider methods */

    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }

    public Object[] getElements(Object parent) {
        if (!(parent instanceof TargetObject)) {
            // Synchronizes with this object's lock, but initialize replaces invisibleRoot without
            // taking the lock.
            synchronized (this) {
                return getChildren(invisibleRoot);
            }
        }
        return getChildren(parent);
    }

    public Object getParent(Object child) {
        if (child instanceof TargetObject) {
            return ((TargetObject) child).getParent();
        }
        return null;
    }

    public Object[] getChildren(Object parent) {
        if (parent instanceof TargetObject) {
            return ((TargetObject) parent).getChildren();
        }
        return new Object[0];
    }

    public boolean hasChildren(Object parent) {
        if (parent instanceof TargetObject) {
            return ((TargetObject) parent).hasChildren();
        }
        return false;
    }

    /* ========================== Accessors and support functions. */
    /**
     * Get the path to the opened configuration.
     * 
     * @return The configuration set in this TargetData or "" if none
     */
    public String getConfigPath() {
        return targetDBPath;
    }

    /**
     * For external clients that need TargetObject references
     * 
     */
    public TargetObject getRoot() {
        return invisibleRoot;
    }

    /*
     * Initialize the root of the tree.
     */
    private void initialize() {
        // The root has type SYSTEM, which getFullPath treats as the top, so root names never
        // appear in paths.
        invisibleRoot = new TargetObject("", ConfigElementType.SYSTEM); //$NON-NLS-1$
        if (targetDBPath == null || targetDBPath.length() == 0) {
            return;
        }

        SystemSetupReader setup = new SystemSetupReader();

        String systemSetupDatabaseDir = PathManager.INSTANCE.getSystemSetupDatabaseDir().toString();
        String systemSetupUserDir = PathManager.INSTANCE.getSystemSetupUserDir().toString();
        // Both directories must be set on the reader before the configuration is read.
        setup.setInstallDirectory(systemSetupDatabaseDir);
        setup.setUserDirectory(systemSetupUserDir);
        try {
            // If the configuration cannot be read, the exception is swallowed and the tree keeps
            // whatever children were added before the failure; listeners are still notified.
            final ISystemSetupComponent root = setup.getSystemSetupRootComponent(targetDBPath);
            addChildren(invisibleRoot, root);
        } catch (HardwareDbException e) {
        }

        // Listeners registered in this object's constructor cannot exist yet, so this notifies
        // only when initialize is called after construction.
        fireDataChanged();
    }

    /**
     * Initialize the TargetObject tree from the database tree.
     * 
     * @param treeObject Parent element of the TargetObject tree structure
     * @param setupComponet Parent ISystemSetupComponent for this tree from the configuration file.
     */
    private void addChildren(TargetObject treeObject, ISystemSetupComponent setupComponet) {
        // A component with null children is treated as a leaf.
        ArrayList<ISystemSetupComponent> dbChildren = setupComponet.getChildren();
        if (dbChildren == null) {
            return;
        }

        for (ISystemSetupComponent dbChild : dbChildren) {
            String name = dbChild.getName();
            // Node type is derived from the component's icon descriptor and may be null when no
            // type matches.
            ConfigElementType type = TargetConfigUtils.getTypeFromDBDescription(dbChild.getIconDescriptor());
            TargetObject treeChild = new TargetObject(name, type);
            treeObject.addChild(treeChild);

            /* Recurse */
            addChildren(treeChild, dbChild);
        }
    }
};
