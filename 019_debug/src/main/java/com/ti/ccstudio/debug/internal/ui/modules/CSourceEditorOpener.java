/*
 * Opens the source file behind a modules-view element in an editor and moves the caret to its
 * line. open reaches the launch's source lookup director through the thread's application
 * ancestor. It builds a SymbolSourceFileInfo either from an address or from module and compiled
 * paths, then looks up the source element. Through syncExec it opens the editor that the CDT model
 * presentation picks, and getLineInformation maps the 1-based line of the lookup context to a
 * document region. Any lookup step that finds nothing makes open return null.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.modules.CSourceEditorInitData;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ModulesDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.cdt.debug.internal.ui.CDebugModelPresentation;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A C source editor opener
 */
public class CSourceEditorOpener extends WorkbenchPartOpener {

    @Override
    public IWorkbenchPart open(final IWorkbenchWindow window,
            IPartInitData partInitData) {
        // Init data of any other kind is not handled by this opener, so nothing is opened.
        if (!(partInitData instanceof CSourceEditorInitData)) {
            return null;
        }
        CSourceEditorInitData initData = (CSourceEditorInitData) partInitData;
        ThreadDMContext threadDmc = initData.getThreadDmc();
        // The source lookup director belongs to the launch, which is reached through the
        // application context above the thread.
        ApplicationDMContext appDmc = DMContexts.getAncestorOfType(threadDmc,
                ApplicationDMContext.class);
        final CCSDsfSourceLookupDirector director = appDmc.getLaunch()
                .getSourceLocator();
        ModulesDMContext modulesDmc = threadDmc.getModulesDMContext();
        final SymbolSourceFileInfo ctx;
        // Address-based data asks the modules context to map the address to a source location, and
        // the cast requires that lookup to yield a SymbolSourceFileInfo.
        if (initData.isAddressBased()) {
            ctx = (SymbolSourceFileInfo) modulesDmc
                    .createSourceLookupContextByAddress(initData.getAddress());
        } else {
            // Otherwise the lookup context is built directly from the module path, the thread id
            // and the compiled directory and file paths.
            ctx = SymbolSourceFileInfo.createSymbolSourceFileInfo(
                    initData.getModulePath(), initData.getThreadDmc().getId(),
                    initData.getCompiledDirPath(),
                    initData.getCompiledFilePath());
        }
        // Without a lookup context there is no source location to open.
        if (ctx == null) {
            return null;
        }

        // source element lookup
        final Object sourceElement = director.getSourceElement(ctx);
        if (sourceElement == null) {
            return null;
        }

        // open editor
        SafeRunnable r = new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    IEditorInput editorInput = CDebugModelPresentation
                            .getDefault().getEditorInput(sourceElement);
                    String editorId = CDebugModelPresentation.getDefault()
                            .getEditorId(editorInput, null);
                    // Both an editor input and an editor id are required, and if either is missing
                    // no editor is opened.
                    if (editorInput != null && editorId != null) {
                        // open
                        result = window.getActivePage().openEditor(editorInput,
                                editorId);
                        // selectAndReveal line.
                        if (ctx.getLineNumber() > 0) {
                            ITextEditor textEditor = null;
                            // A part that is not itself a text editor may still supply one through
                            // adaptation. If neither works, the editor stays open but no line is
                            // revealed.
                            if (result instanceof ITextEditor) {
                                textEditor = (ITextEditor) result;
                            } else if (result instanceof IAdaptable) {
                                textEditor = ((IAdaptable) result)
                                        .getAdapter(ITextEditor.class);
                            }
                            if (textEditor != null) {
                                IRegion region = getLineInformation(textEditor,
                                        ctx.getLineNumber() - 1);
                                if (region != null) {
                                    // A zero-length selection at the line's start offset places
                                    // the caret there without highlighting any text.
                                    textEditor.selectAndReveal(
                                            region.getOffset(), 0);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    CCSDebugUIPlugin.log(e);
                }
            }
        };
        syncExec(r);
        // The result is read after syncExec returns, and it is null when no editor was opened.
        return (IWorkbenchPart) r.result;
    }

    /**
     * Connects to the editor's document provider around the read so the document is available, and
     * disconnects in the finally block. It returns null when connecting fails, when there is no
     * document, or when the line is out of range.
     */
    private IRegion getLineInformation(ITextEditor editor, int lineNumber) {
        IRegion region = null;
        IDocumentProvider provider = editor.getDocumentProvider();
        IEditorInput input = editor.getEditorInput();
        try {
            provider.connect(input);
        } catch (CoreException e) {
            return region;
        }
        try {
            IDocument document = provider.getDocument(input);
            if (document != null) {
                region = document.getLineInformation(lineNumber);
            }
        } catch (BadLocationException e) {
        } finally {
            provider.disconnect(input);
        }

        return region;
    }
}
