/*
 * Validates system setup files when the resource monitor reports them, and keeps their problem
 * markers up to date. The constructor registers the instance with the plugin's resource monitor,
 * so creating one is enough to start receiving events. Creation and change events for workspace
 * files whose content type is the system setup type are checked through the shared reader, and
 * createErrorMessage replaces the file's problem markers with the reported errors. Newly created
 * files are also opened in an editor. External files are read and opened on creation, and their
 * editors are closed on removal. Work that touches resources or editors is queued on the display
 * thread with asyncExec.
 */
package com.ti.ccstudio.system.setup.ui;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.ui.internal.util.EditorHelper;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.content.IContentType;

public class SystemSetupResourceListener implements ISystemSetupResourceListener {

    /**
     * The monitor keeps a reference to this instance from here on, and this class never calls
     * removeListener.
     */
    public SystemSetupResourceListener() {
        SystemSetupUIPlugin.getDefault().getResourceMonitor().addListener(this);
    }

    // @see com.ti.ccstudio.system.setup.ui.ISystemSetupResourceListener#resourceCreated
    @Override
    public void resourceCreated(final IProject project, final IPath path) {

        // The work is queued with asyncExec so that marker updates and editor opening happen on
        // the UI thread, and this method returns before any validation runs.
        SystemSetupUIPlugin
                .getDefault()
                .getWorkbench()
                .getDisplay()
                .asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // A null project means the file is outside the workspace, so there is no
                        // IResource that could hold markers.
                        if (project != null) {
                            // in workspace
                            IResource res = project.findMember(path);
                            if (res != null) {
                                try {
                                    String filename = res.getName();
                                    // The content type is matched from the file name alone through
                                    // the project's matcher, so the file's contents are not read
                                    // to make this choice.
                                    IContentType contentType = res.getProject()
                                            .getContentTypeMatcher()
                                            .findContentTypeFor(filename);
                                    if (contentType != null) {
                                        String contentTypeId = contentType.getId();
                                        if (contentTypeId
                                                .equals("com.ti.ccstudio.system.setup.contenttype.systemsetup")) //$NON-NLS-1$
                                        {
                                            try {
                                                // getListOfCpus reads the file at its raw location.
                                                // If it throws HardwareDbException, the catch below
                                                // marks the file and the editor is not opened.
                                                // Otherwise the reports that the reader returns for
                                                // the same location string become markers.
                                                getReader().getListOfCpus(
                                                        res.getRawLocation().toString(), true);
                                                createErrorMessage(
                                                        res,
                                                        null,
                                                        getReader().getErrorMessages(
                                                                res.getRawLocation().toString()));
                                                // Reached only when reading raised no
                                                // HardwareDbException.
                                                EditorHelper.openResourceFile((IFile) res);
                                            } catch (HardwareDbException hde) {
                                                // A read failure gives a single marker built from
                                                // the exception, which carries a line number.
                                                createErrorMessage(res, hde, null);
                                            }
                                        }
                                    }
                                } catch (CoreException e) {
                                }
                            }
                        } else {
                            // external resource file
                            try {
                                // Validate Jtag xml file
                                getReader().getListOfCpus(path.toFile().getPath(), true);
                                // An external file is opened only if it reads without
                                // HardwareDbException. A failure is dropped without a marker,
                                // because there is no workspace resource to attach one to.
                                EditorHelper.openExternalFile(path);
                            } catch (HardwareDbException hde) {
                            }
                        }
                    }
                });
    }

    // @see com.ti.ccstudio.system.setup.ui.ISystemSetupResourceListener#resourceAdded
    @Override
    public void resourceAdded(IProject project, IPath path) {
    }

    // @see com.ti.ccstudio.system.setup.ui.ISystemSetupResourceListener#resourceRemoved
    @Override
    public void resourceRemoved(IProject project, final IPath path) {
        // Editors are closed here only for external files; a workspace removal returns at once.
        if (project != null)
            return; // assume already closed if in workspace

        SystemSetupUIPlugin
                .getDefault()
                .getWorkbench()
                .getDisplay()
                .asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, where the editor for the path can be closed.
                        EditorHelper.closeEditor(path, false);
                    }
                });
    }

    // @see com.ti.ccstudio.system.setup.ui.ISystemSetupResourceListener#resourceMoved
    @Override
    public void resourceMoved(IProject fromProject, IProject toProject, IPath fromPath, IPath toPath) {
    }

    // @see com.ti.ccstudio.system.setup.ui.ISystemSetupResourceListener#resourceChanged
    @Override
    public void resourceChanged(final IProject project, final IPath path) {
        // only workspace files are handled here - refresh their problem markers
        if (project != null) {
            // Unlike resourceCreated, only getErrorMessages is called here, using the resolved
            // location (getLocation rather than the raw location), and no editor is opened.
            SystemSetupUIPlugin
                    .getDefault()
                    .getWorkbench()
                    .getDisplay()
                    .asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The member is looked up on the UI thread when the runnable runs, so
                            // a file that is gone by then gives null and is skipped.
                            IResource res = project.findMember(path);
                            if (res != null) {

                                try {
                                    String filename = res.getName();
                                    IContentType contentType = res.getProject()
                                            .getContentTypeMatcher()
                                            .findContentTypeFor(filename);
                                    if (contentType != null) {

                                        String contentTypeId = contentType.getId();

                                        if (contentTypeId
                                                .equals("com.ti.ccstudio.system.setup.contenttype.systemsetup")) //$NON-NLS-1$
                                        {
                                            try {
                                                createErrorMessage(
                                                        res,
                                                        null,
                                                        getReader().getErrorMessages(
                                                                res.getLocation().toString()));
                                            } catch (HardwareDbException hde) {
                                                createErrorMessage(res, hde, null);
                                            }
                                        }
                                    }
                                } catch (CoreException e) {
                                }

                            }

                        }
                    });
        }
    }

    /**
     * Replaces the resource's problem markers. All PROBLEM markers, including subtypes, are first
     * deleted from the resource and everything below it, so markers from earlier checks do not
     * pile up. Then err adds at most one marker and each report adds one; with both arguments null
     * the call only clears markers. A CoreException stops the remaining steps and is dropped.
     */
    private void createErrorMessage(IResource ccxmlResource, HardwareDbException err,
            ArrayList<SystemSetupReader.ErrorReport> errorMessages) {
        try {
            ccxmlResource.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
            if (err != null) {
                IMarker errorMarker = ccxmlResource.createMarker("org.eclipse.core.resources.problemmarker"); //$NON-NLS-1$
                // Only the exception supplies a line number and gets high priority; report markers
                // are normal priority and carry optional location text instead.
                errorMarker.setAttribute(IMarker.LINE_NUMBER, err.getLineNumber());
                errorMarker.setAttribute(IMarker.MESSAGE, err.getLocalizedMessage());
                errorMarker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
                errorMarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            }

            if (errorMessages != null) {

                for (int i = 0; i < errorMessages.size(); i++) {
                    IMarker errorMarker = ccxmlResource
                            .createMarker("org.eclipse.core.resources.problemmarker"); //$NON-NLS-1$
                    errorMarker.setAttribute(IMarker.MESSAGE, errorMessages.get(i)
                            .getErrorMessage());
                    errorMarker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
                    errorMarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                    // A report without a location still gets a marker, just without the LOCATION
                    // attribute. For example, two reports with one null location give two markers,
                    // and only one of them has a location.
                    String location = errorMessages.get(i).getLocation();
                    if (location != null) {
                        errorMarker.setAttribute(IMarker.LOCATION, location);
                    }
                }
            }

        } catch (CoreException e1) {
        }

    }

    /**
     * Looked up on every call rather than cached. The object returned is the core plugin's system
     * setup writer, used here as a reader.
     */
    private static SystemSetupReader getReader() {
        return CCStudioPlugin.getDefault().getSystemSetupWriter();
    }
}
