/*
 * Wraps a workbench editor part so scripts can activate it, close it, query its file paths and
 * inspect its context menu. Each operation logs through UIScripting and puts its UI work in a
 * SafeRunnable. The runnable runs on the display thread either through syncExec or through
 * ShellUtils.waitAndRunWhenUserAccessible with the shell from getShell. The caller then reads the
 * runnable's result or failure field. getEditorReference is shared by close and the two path
 * queries, and the context-menu methods work on the control returned by getControl.
 */
package com.ti.ccstudio.scripting.ui.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.internal.swt.SWTExtensionProvider;
import com.ti.ccstudio.scripting.ui.view.IEditor;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class Editor implements IEditor {
    /**
     * The associated IEditorPart instance.
     */
    protected IEditorPart fEditorPart;
    
    /**
     * Package-private window handle; getWorkbenchWindow passes it to the control factory rather
     * than returning it directly.
     */
    IWorkbenchWindow fWorkbenchWindow;

    /**
     * Default constructor.
     * @param part IEditorPart
     * @param workbenchWindow Workbench window
     */
    public Editor(IEditorPart part, IWorkbenchWindow workbenchWindow) {
        fEditorPart = part;
        fWorkbenchWindow = workbenchWindow;
    }
    
    @Override
    public void activate() throws ScriptingException {
        UIScripting.log();
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                // The site may have no window or active page; in either case activation quietly
                // does nothing and no failure is recorded.
                org.eclipse.ui.IWorkbenchWindow ww = 
                    fEditorPart.getSite().getWorkbenchWindow();
                if (ww != null) {
                    IWorkbenchPage wbp = ww.getActivePage();
                    if (wbp != null) {
                        wbp.activate(fEditorPart);
                    }
                }
            }
        };
        
        // getShell runs first on its own syncExec, so a missing shell surfaces as an exception
        // before any waiting starts.
        ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
        // A failure caught while the runnable ran is rethrown here through
        // UIScripting.throwException, so script callers see it.
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }

    @Override
    public void close(final boolean save) throws ScriptingException {
        UIScripting.log();
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                org.eclipse.ui.IWorkbenchWindow ww = 
                    fEditorPart.getSite().getWorkbenchWindow();
                if (ww != null) {
                    IWorkbenchPage wbp = ww.getActivePage();
                    if (wbp != null) {
                        // getEditorReference throws when this part has no created editor on the
                        // page. closeEditors takes an array, so the single reference is wrapped,
                        // and save is passed straight through to decide whether dirty content is
                        // saved.
                        IEditorReference ref = getEditorReference();
                        wbp.closeEditors(new IEditorReference[] {ref}, save);
                    }
                }
            }
        };
        
        ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }
    
    @Override
    public IWorkbenchWindow getWorkbenchWindow() throws ScriptingException {
        UIScripting.log();
        return UIScripting.getInstance().getControlFactory().
                getConcreteWorkbenchWindow(fWorkbenchWindow);
    }

    @Override
    public IEditorPart getEditorPart() {
        return fEditorPart;
    }
    
    @Override
    public IMenuAction getContextMenuAction(String menuPath) 
            throws ScriptingException {
        UIScripting.log();
        return getControl().getContextMenuAction(menuPath);
    }
    
    public int getContextMenuActionCount() throws ScriptingException {
        UIScripting.log();
        
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                // The cast assumes getControl returns the scripting SourceViewer wrapper, whose
                // SWT viewer is then read reflectively.
                SourceViewer viewer = ((com.ti.ccstudio.scripting.ui.control.impl.SourceViewer) getControl()).getSWTSourceViewer();
                // Clear fComposite temporarily so getControl() yields the text widget that owns the context menu.
                Object compositeValue = SWTAccessor.getDeclaredField(viewer, org.eclipse.jface.text.source.SourceViewer.class, "fComposite"); //$NON-NLS-1$
                SWTAccessor.setDeclaredField(viewer, org.eclipse.jface.text.source.SourceViewer.class, "fComposite", null); //$NON-NLS-1$
                Control control = (Control) SWTAccessor.invokeDeclaredMethod(viewer, TextViewer.class, "getControl"); //$NON-NLS-1$
                // The field is restored immediately after the one reflective getControl call, so
                // the viewer is left with its original composite.
                SWTAccessor.setDeclaredField(viewer, org.eclipse.jface.text.source.SourceViewer.class, "fComposite", compositeValue); //$NON-NLS-1$
                Menu menu = control.getMenu();
                
                // The menu is opened before its items are read, so the count reflects the items
                // present while it is shown.
                SWTExtensionProvider.getMenuExtension().forceMenuOpen(menu);
                
                MenuItem[] items = menu.getItems();
                int count = 0;
                // Only items whose data is an IContributionItem that is visible and not a
                // separator are counted. For example, Cut, a separator, Copy and a hidden Paste
                // give 2.
                for (MenuItem item : items) {
                    if (item.getData() instanceof IContributionItem) {
                        IContributionItem ci = (IContributionItem) item.getData();
                        if (ci.isVisible() && 
                                !ci.isSeparator() && !ci.isSeparator()) {
                            ++count;
                        }
                    }
                }
                
                result = count;
            }
        };
        
        // If the runnable never sets result, for example because it failed, the method returns 0
        // rather than throwing.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.result != null) {
            return ((Integer) r.result).intValue();
        } else {
            return 0;
        }
    }


    /**
     * get Editor reference.
     * @return IEditorReference The IEditorReference for the Editor.
     * @throws ScriptingException If fails to get the editor reference.
     */
    protected IEditorReference getEditorReference() throws ScriptingException {
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                IWorkbenchPage wbp = 
                    fEditorPart.getSite().getWorkbenchWindow().getActivePage();
                IEditorReference[] editorRef = wbp.getEditorReferences();
                for(int i = 0; i < editorRef.length; i++) {
                    // Only already-created editors are compared (getEditor(false)); a reference
                    // whose editor is not restored returns null here and is skipped. When several
                    // references match, the last one wins.
                    if (fEditorPart.equals(editorRef[i].getEditor(false))) {
                        result = editorRef[i];
                    }
                }
            }
        };
        
        // Runs on the display thread because page and editor references are read there. If no
        // reference matched, throwException reports it instead of returning null.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.result == null) {
            UIScripting.throwException("Editor not found in workbench window."); //$NON-NLS-1$
        }
        return (IEditorReference) r.result;
    }

    @Override
    public String getWorkspacePath() throws ScriptingException {
        UIScripting.log();
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                IEditorInput input = getEditorReference().getEditorInput();
                // Only an IFileEditorInput has a workspace file. The full path is
                // workspace-relative, such as /proj/src/main.c, rendered with OS separators. Any
                // other input leaves result null, and null is returned.
                if (input instanceof IFileEditorInput) {
                    IFileEditorInput pathInput = (IFileEditorInput) input;
                    result = pathInput.getFile().getFullPath().toOSString();
                }
            }
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        return (String) r.result;
    }
    
    @Override
    public String getOSPath() throws ScriptingException {
        UIScripting.log();
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                IEditorInput input = getEditorReference().getEditorInput();
                // An IPathEditorInput yields the file-system path. Inputs of any other kind leave
                // result null, so null is returned.
                if (input instanceof IPathEditorInput) {
                    IPathEditorInput pathInput = (IPathEditorInput) input;
                    result = pathInput.getPath().toOSString();
                }
            }
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        return (String) r.result;
    }
    
    /**
     * Get a Shell that helps to find an accessible instance in terms of UI
     * @return Shell An accessible shell
     */
    protected Shell getShell() throws ScriptingException {
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                // The shell comes from the editor's site, which ties waitAndRunWhenUserAccessible
                // to the window actually hosting this editor.
                result = fEditorPart.getSite().getShell();
            }
            
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
        return (Shell) r.result;
    }

}
