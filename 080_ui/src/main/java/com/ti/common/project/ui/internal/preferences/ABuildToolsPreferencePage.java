/*
 * Shows the tools an AToolDiscoveryManager has found in a tree and its discovery path in a list,
 * and lets the user add a directory, remove removable entries or rediscover the tools. Subclasses
 * supply the manager, the tree's content and label providers and the Add dialog's start directory.
 * Each button action runs a manager call inside a progress dialog and then calls refreshControls,
 * which refreshes the tree and rebuilds the path list. A listener registered in createContents and
 * removed in dispose does the same refresh whenever the manager reports changed tools.
 */
package com.ti.common.project.ui.internal.preferences;

import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page of discovered build tools: the tree of tools the discovery manager found and
 * the discovery path, to which the user adds and from which he removes directories.
 */
public abstract class ABuildToolsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /** The content of the tools tree; elements without children are the tools */
    protected abstract class ATreeContentProvider implements ITreeContentProvider
    {
        /**
         * Returns null for every element, so the viewer cannot walk from an element up to its
         * parent; the tree's shape comes only from the children the subclass provides.
         */
        @Override
        public Object getParent(Object element)
        {
            return null;
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }

    /** The labels of the tools tree: a tool shows its version, and its location in grey */
    protected class ATreeLabelProvider extends LabelProvider implements IStyledLabelProvider
    {
        /**
         * When false, only the version is shown, without the location.
         */
        private final boolean showLocation;

        public ATreeLabelProvider(boolean showLocation)
        {
            this.showLocation = showLocation;
        }

        @Override
        public StyledString getStyledText(Object element)
        {
            // For example, a tool whose version prints as 5.2 and whose location is /opt/cg shows
            // as "5.2  [/opt/cg]", with the bracketed part in the decorations style. A null
            // version prints as "null" through String.valueOf.
            if (element instanceof AToolDescriptor) {
                AToolDescriptor tool = (AToolDescriptor) element;
                StyledString s = new StyledString(String.valueOf(tool.getVersion()));
                if (showLocation && tool.getLocation() != null) {
                    s.append("  [" + tool.getLocation().toOSString() + "]", StyledString.DECORATIONS_STYLER); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return s;
            }
            // Any element that is not a tool, such as a grouping node, shows its toString text.
            return new StyledString(String.valueOf(element));
        }

        @Override
        public String getText(Object element)
        {
            // Takes the plain text from the styled text, so both kinds of label always read the
            // same.
            return getStyledText(element).getString();
        }

        @Override
        public Image getImage(Object element)
        {
            return null;
        }
    }

    private TreeViewer tvwTools;

    private List lstPath;

    /**
     * Posts the refresh with asyncExec so that refreshControls runs on the display's UI thread,
     * whichever thread reports the change. The disposed check keeps a closed page from touching
     * its widgets.
     */
    private final AToolDiscoveryManager.IToolDiscoveryListener listener = new AToolDiscoveryManager.IToolDiscoveryListener()
    {
        @Override
        public void toolsChanged()
        {
            if (tvwTools != null && !tvwTools.getControl().isDisposed()) {
                tvwTools.getControl().getDisplay().asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshControls();
                    }
                });
            }
        }
    };

    /** The manager whose tools the page shows */
    public abstract AToolDiscoveryManager getToolDiscoveryManager();

    protected abstract ATreeContentProvider createToolsTreeContentProvider();

    protected abstract ATreeLabelProvider createToolsTreeLabelProvider();

    /** The directory the "Add" dialog starts in */
    protected abstract IPath getDefaultFilterDir();

    @Override
    public void init(IWorkbench workbench)
    {
        // Changes reach the manager as soon as a button action runs, so the page offers neither
        // Restore Defaults nor Apply.
        noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents(Composite parent)
    {
        Composite content = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        content.setLayout(gl);

        Label lbl = new Label(content, SWT.NONE);
        lbl.setText(CommonProjectUIMessages.toolsPreferencePage_discoveredTools);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        tvwTools = new TreeViewer(content, SWT.BORDER | SWT.SINGLE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gd.heightHint = 200;
        tvwTools.getControl().setLayoutData(gd);
        tvwTools.setContentProvider(createToolsTreeContentProvider());
        // The delegating provider draws the StyledString, which is what gives the location its
        // grey decoration; a plain label provider would show only getText.
        tvwTools.setLabelProvider(new DelegatingStyledCellLabelProvider(createToolsTreeLabelProvider()));
        // The manager is the tree's root input, handed to the subclass's content provider.
        tvwTools.setInput(getToolDiscoveryManager());

        lbl = new Label(content, SWT.NONE);
        lbl.setText(CommonProjectUIMessages.toolsPreferencePage_discoveryPath);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        // MULTI selection lets removeDirectories take several entries at once.
        lstPath = new List(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.heightHint = 80;
        lstPath.setLayoutData(gd);

        Composite buttons = new Composite(content, SWT.NONE);
        buttons.setLayout(new GridLayout());
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        createButton(buttons, CommonProjectUIMessages.toolsPreferencePage_btnAdd, new Runnable()
        {
            @Override
            public void run()
            {
                addDirectory();
            }
        });
        createButton(buttons, CommonProjectUIMessages.toolsPreferencePage_btnRemove, new Runnable()
        {
            @Override
            public void run()
            {
                removeDirectories();
            }
        });
        createButton(buttons, CommonProjectUIMessages.toolsPreferencePage_btnRefresh, new Runnable()
        {
            @Override
            public void run()
            {
                runWithProgress(new IRunnableWithProgress()
                {
                    @Override
                    public void run(IProgressMonitor monitor)
                    {
                        getToolDiscoveryManager().rediscoverTools(monitor);
                    }
                });
            }
        });

        // Registered only after both viewers exist, so a change report always finds controls to
        // refresh.
        getToolDiscoveryManager().addListener(listener);
        // Fills the path list, which is otherwise left empty until the first change or action.
        refreshControls();
        return content;
    }

    private void createButton(Composite parent, String text, final Runnable action)
    {
        Button btn = new Button(parent, SWT.PUSH);
        btn.setText(text);
        btn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        btn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                action.run();
            }
        });
    }

    private void addDirectory()
    {
        DirectoryDialog dlg = new DirectoryDialog(getShell());
        dlg.setText(CommonProjectUIMessages.toolsPreferencePage_addToDiscoveryPathDialog_title);
        dlg.setMessage(CommonProjectUIMessages.toolsPreferencePage_addToDiscoveryPathDialog_message);
        IPath filterDir = getDefaultFilterDir();
        if (filterDir != null) {
            dlg.setFilterPath(filterDir.toOSString());
        }
        // Returns null when the user cancels, in which case nothing is added.
        String dir = dlg.open();
        if (dir == null) {
            return;
        }
        final Set<IPath> dirs = Collections.singleton((IPath) new Path(dir));
        runWithProgress(new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                try {
                    // A CoreException is wrapped so it can leave run, and runWithProgress logs its
                    // cause.
                    getToolDiscoveryManager().addToToolDiscoveryPath(dirs, monitor);
                } catch (org.eclipse.core.runtime.CoreException x) {
                    throw new InvocationTargetException(x);
                }
            }
        });
    }

    private void removeDirectories()
    {
        final Set<AToolDiscoveryManager.PathEntry> entries = new LinkedHashSet<AToolDiscoveryManager.PathEntry>();
        for (int index : lstPath.getSelectionIndices()) {
            // Reads back the entry that refreshControls stored under the row's index string. For
            // example, with the entries A, B, C stored under "0", "1", "2", selecting rows 0 and 2
            // yields A and C.
            AToolDiscoveryManager.PathEntry entry = (AToolDiscoveryManager.PathEntry) lstPath.getData(Integer.toString(index));
            // Entries the manager marks as not removable are skipped silently; if none are left,
            // no progress dialog opens.
            if (entry != null && entry.isRemovable()) {
                entries.add(entry);
            }
        }
        if (entries.isEmpty()) {
            return;
        }
        runWithProgress(new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                getToolDiscoveryManager().removeFromToolDiscoveryPath(entries, monitor);
            }
        });
    }

    private void runWithProgress(IRunnableWithProgress runnable)
    {
        try {
            // fork=true runs the job on a separate thread while the dialog shows progress;
            // cancelable=false gives the user no way to stop it.
            new ProgressMonitorDialog(getShell()).run(true, false, runnable);
        } catch (InvocationTargetException x) {
            // Failures are logged rather than shown to the user, and the page still refreshes
            // afterwards.
            CommonProjectUIPlugin.log(x.getCause());
        } catch (InterruptedException x) {
            // Restores the thread's interrupt flag, since the exception cleared it.
            Thread.currentThread().interrupt();
        }
        // Runs whether the job succeeded or failed, so the controls show the manager's current
        // state either way.
        refreshControls();
    }

    /** Shows the manager's tools and discovery path again */
    protected void refreshControls()
    {
        // The tree is null before createContents runs and disposed once the page closes; in both
        // cases there is nothing to refresh.
        if (tvwTools == null || tvwTools.getControl().isDisposed()) {
            return;
        }
        tvwTools.refresh();
        lstPath.removeAll();
        int index = 0;
        for (AToolDiscoveryManager.PathEntry entry : getToolDiscoveryManager().getToolDiscoveryPath()) {
            lstPath.add(entry.path.toOSString());
            // Row i's entry is kept under the key "i". Keys beyond the new row count may still
            // hold earlier entries, but no selection index ever reaches them.
            lstPath.setData(Integer.toString(index++), entry);
        }
    }

    @Override
    public void dispose()
    {
        // Stops change reports from reaching a page that is being disposed.
        getToolDiscoveryManager().removeListener(listener);
        super.dispose();
    }
}
