package com.ti.ccstudio.ui.internal.util;

import com.ti.common.ui.internal.CommonUIPlugin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class EditorHelper {
    /**
     * Opens an editor for the given file, used for file display editing
     *
     * @param filePath Location of the file to be opened
     */
    public static void openEditor(String filePath) {
        // first, see if the file is a resource file
        IFile whichfile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(filePath));

        // if it was found within the workspace then open an editor for
        // it, otherwise open an external file.
        if (whichfile != null) {
            // getFileForLocation returns null for locations outside the workspace, and those files
            // are opened as external files instead.
            EditorHelper.openResourceFile(whichfile);
        } else {
            EditorHelper.openExternalFile(new Path(filePath));
        }
    }

    /**
     * Opens an editor, used for file display editing. The file must be part of the workspace.
     *
     * @param resource IFile to be opened in an editor
     */
    public static void openResourceFile(final IFile resource) {
        // Needs an active workbench window, so call this on the UI thread.
        IWorkbenchWindow workbenchWindow = CommonUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();

        IWorkbenchPage page = workbenchWindow.getActivePage();

        // PartInitException is swallowed; the caller is not told when the editor fails to open.
        try {
            IDE.openEditor(page, resource, true);
        } catch (PartInitException e) {
        }
    }

    /**
     * Opens an editor, used for file display editing. The file does not need to be part of the workspace.
     *
     * @param path IPath of the file to be opened
     */
    public static void openExternalFile(final IPath path) {
        IWorkbenchWindow workbenchWindow = CommonUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();

        IWorkbenchPage page = workbenchWindow.getActivePage();

        try {
            IFileStore fileStore = EFS.getLocalFileSystem().getStore(path);
            // The editor ID is chosen from both the file name and the file's contents, see
            // getEditorId.
            IDE.openEditor(page, new FileStoreEditorInput(fileStore), EditorHelper.getEditorId(fileStore));
        } catch (PartInitException e) {
        }
    }

    /**
     * Close the editor for a given resource.
     *
     * @param resource File to close
     * @param save Save changes
     */
    public static void closeEditor(IFile resource, boolean save) {
        // Searches only the pages of the active window; editors in other windows are left open.
        IWorkbenchPage pages[] = CommonUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getPages();

        for (int i = 0; i < pages.length; i++) {
            IEditorPart editorPart = pages[i].findEditor(new FileEditorInput(resource));
            if (editorPart != null) {
                pages[i].closeEditor(editorPart, save);
            }
        }
    }

    /**
     * Close the editor for a given file.
     *
     * @param path File path to close
     * @param save Save changes
     */
    public static void closeEditor(IPath path, boolean save) {
        IWorkbenchWindow workbenchWindow = CommonUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = workbenchWindow.getActivePage();

        IFileStore fileStore = EFS.getLocalFileSystem().getStore(path);
        // Matches an open editor only if its input refers to the same local file store.
        IEditorPart editor = page.findEditor(new FileStoreEditorInput(fileStore));

        if (editor != null) {
            page.closeEditor(editor, save);
        }
    }

    /**
     * Fallback order: the default editor for the name and content type, then the system in-place
     * editor, then the system external editor, then the plain text editor ID.
     */
    private static String getEditorId(IFileStore file) {
        IEditorRegistry editorRegistry = CommonUIPlugin.getDefault().getWorkbench().getEditorRegistry();
        IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(file.getName(), getContentType(file));
        if (descriptor == null && editorRegistry.isSystemInPlaceEditorAvailable(file.getName())) {
            descriptor = editorRegistry.findEditor(IEditorRegistry.SYSTEM_INPLACE_EDITOR_ID);
        }
        if (descriptor == null && editorRegistry.isSystemExternalEditorAvailable(file.getName())) {
            descriptor = editorRegistry.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
        }
        if (descriptor != null) {
            return descriptor.getId();
        }
        return "org.eclipse.ui.DefaultTextEditor";
    }

    /**
     * Returns null for a null store, on any read failure, or when no content type matches.
     */
    private static IContentType getContentType(IFileStore fileStore) {
        if (fileStore == null) {
            return null;
        }
        InputStream stream = null;
        try {
            // Content type detection reads the file's bytes, so a stream is opened; it is closed
            // in the finally block.
            stream = fileStore.openInputStream(EFS.NONE, null);
            return Platform.getContentTypeManager().findContentTypeFor(stream, fileStore.getName());
        } catch (IOException x) {
            CommonUIPlugin.log(null, x);
            return null;
        } catch (CoreException x) {
            // A missing file is expected here and is not logged. The method then falls through to
            // return null.
            if (!(x.getStatus().getException() instanceof FileNotFoundException)) {
                CommonUIPlugin.log(null, x);
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException x) {
                CommonUIPlugin.log(null, x);
            }
        }
        return null;
    }
}
