/*
 * Decides, for menu and command expressions, whether CCS breakpoints can be toggled in a C editor,
 * an assembly editor, a single selected C declaration or the disassembly view. Editor and
 * declaration checks resolve the target to its C project and accept it when the project looks like
 * a CCS project or already stores the CCS toggle-breakpoint factory id. When an editor has no C
 * element, the launch configurations' source locators are scanned instead. The constructor also
 * sets a system property and registers a workspace listener that stores the CCS factory id on
 * newly added projects that look like CCS projects, through a background job.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpointNature;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.EditorUtils;
import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IDeclaration;
import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.core.model.IMethodDeclaration;
import org.eclipse.cdt.core.model.IVariableDeclaration;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDebugConstants;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyView;
import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.cdt.internal.ui.editor.asm.AsmTextEditor;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugModelProvider;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.IPersistableSourceLocator2;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.editors.text.TextEditor;

public class ToggleCCSBreakpointTester extends PropertyTester
{

    /**
     * A project qualifies either by the heuristics in isCCSBreakpointModel or because its stored
     * toggle factory id already equals the CCS marker id; calling equals on the constant also
     * handles a null factory id.
     */
    private boolean canToggleCCSBreakpoint(IProject project)
    {
        if (isCCSBreakpointModel(project)
                || "com.ti.ccstudio.debug.CCSBreakpointMarker".equals(CDebugUtils //$NON-NLS-1$
                        .getToggleBreakpointFactory(project)))
        {
            return true;
        }
        return false;
    }

    /**
     * The checks run from cheapest to costliest: project type, then project nature, then the make
     * builder's error parsers; the first match returns true.
     */
    private boolean isCCSBreakpointModel(final IProject project)
    {
        if (ProjectCoreUtils.isCCSProject(project))
        {
            return true;
        }
        if (CCSBreakpointNature.hasCCSBreakpointNature(project))
        {
            return true;
        }

        try
        {
            IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(project,
                    MakeBuilder.BUILDER_ID);
            if (info != null)
            {
                // A substring match is used, so any parser id that contains the CoffErrorParser id
                // also marks the project.
                String[] parsers = info.getErrorParsers();
                if (parsers != null)
                {
                    for (String parser : parsers)
                    {
                        if (parser.contains("com.ti.ccstudio.errorparser.CoffErrorParser")) //$NON-NLS-1$
                        {
                            return true;
                        }
                    }
                }
            }
        }
        catch (CoreException e)
        {
            // If the build info cannot be read, the project is treated as not CCS rather than
            // failing the caller.
            return false;
        }

        return false;
    }

    /**
     * Each construction sets the property again and registers one more workspace listener, and
     * nothing in this class removes it.
     */
    public ToggleCCSBreakpointTester()
    {
        System.setProperty(ICDebugConstants.PREF_TOGGLE_BREAKPOINT_MODEL_IDENTIFIER,
                Boolean.toString(true));

        ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener()
        {

            public void resourceChanged(IResourceChangeEvent event)
            {
                // Only POST_CHANGE events are handled, because they carry the finished delta;
                // every other event type is ignored.
                if (event.getType() != IResourceChangeEvent.POST_CHANGE)
                {
                    return;
                }

                try
                {
                    event.getDelta().accept(new IResourceDeltaVisitor()
                    {

                        public boolean visit(IResourceDelta delta) throws CoreException
                        {
                            IResource resource = delta.getResource();
                            if (resource instanceof IProject)
                            {
                                // Returning false for an added project stops the walk from
                                // descending into its files, which are not needed; other resources
                                // return true so the walk can reach nested project deltas.
                                if (delta.getKind() == IResourceDelta.ADDED)
                                {
                                    final IProject project = (IProject) resource;
                                    if (isCCSBreakpointModel(project))
                                    {
                                        // The workspace can't be changed during a resource
                                        // change notification, so a job is used.
                                        new WorkspaceJob("Set CCS Breakpoint Model to Project")
                                        { //$NON-NLS-1$
                                            {
                                                // The project is the scheduling rule so the job does
                                                // not run alongside other work on that project; as a
                                                // system job it stays out of the progress UI.
                                                setRule(project);
                                                setSystem(true);
                                            }

                                            @Override
                                            public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException
                                            {
                                                // The project may have been deleted between the
                                                // event and the job run, so its existence is checked
                                                // again before writing the factory id.
                                                if (project.exists())
                                                    CDebugUtils.setToggleBreakpointFactory(project,
                                                            "com.ti.ccstudio.debug.CCSBreakpointMarker"); //$NON-NLS-1$
                                                return Status.OK_STATUS;
                                            }
                                        }.schedule();
                                    }
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                }
                catch (CoreException e)
                {
                    // A failure while visiting the delta is only logged, so later resource events
                    // are still handled.
                    CCSDebugUIPlugin.log(e);
                }

            }
        });

    }

    /**
     * For editors other than CEditor and AsmTextEditor, or when looking up the input element
     * throws, the input stays null and the launch configuration scan decides.
     */
    private boolean isEditorSupportsCCSBreakpoint(TextEditor editor)
    {
        Object inputElement = null;
        try
        {
            if (editor instanceof CEditor)
            {
                inputElement = ((CEditor) editor).getInputCElement();
            }
            else if (editor instanceof AsmTextEditor)
            {
                inputElement = ((AsmTextEditor) editor).getInputCElement();
            }
        }
        catch (Exception e)
        {
            CCSDebugUIPlugin.log(e);
        }
        // With no C element, a source lookup director of the CCS type in any launch configuration
        // that lists the editor's file path is enough to allow the breakpoint.
        if (inputElement == null)
        {
            // check CCSSourceLookupDirector if it contains the source
            ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
            try
            {
                ILaunchConfiguration[] configurations = launchManager.getLaunchConfigurations();
                for (ILaunchConfiguration configuration : configurations)
                {
                    // A new locator is built and restored for each configuration on every call, so
                    // the cost grows with the number of launch configurations.
                    ISourceLocator locator = getLocator(configuration);
                    if (locator instanceof CCSSourceLookupDirector)
                    {
                        CCSSourceLookupDirector director = (CCSSourceLookupDirector) locator;
                        String path = EditorUtils.getEditorFilePath(editor.getEditorInput());
                        if (path != null && director.contains(path))
                        {
                            // Any CCS director that contains the path is enough; otherwise later
                            // configurations are consulted.
                            return true;
                        }
                    }
                }
            }
            catch (Exception e1)
            {
                // Any error while reading configurations or building a locator yields false, even
                // if a later configuration would have matched.
                return false;
            }
            return false;
        }
        // An element with no existing resource, such as a file outside the workspace, is always
        // allowed.
        IResource resource = ((ICElement) inputElement).getResource();
        if (resource == null || !resource.exists())
        {
            // like external source file
            return true;
        }
        // An element that belongs to no C project is allowed too; only a known project can rule
        // the breakpoint out.
        ICProject cproject = ((ICElement) inputElement).getCProject();
        if (cproject == null)
        {
            return true;
        }
        if (canToggleCCSBreakpoint(cproject.getProject()))
        {
            return true;
        }

        return false;
    }

    /**
     * Each branch needs both the property name and a matching receiver type; a known property with
     * the wrong receiver, or an unknown property, falls through to false, and expectedValue is not
     * consulted.
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        if ("isCEditorSupportsCCSBreakpoint".equals(property) && receiver instanceof CEditor) //$NON-NLS-1$
        {
            CEditor editor = (CEditor) receiver;
            if (isEditorSupportsCCSBreakpoint(editor))
            {
                return true;
            }
        }
        else if ("isAsmEditorSupportsCCSBreakpoint".equals(property) //$NON-NLS-1$
                && receiver instanceof AsmTextEditor)
        {
            AsmTextEditor editor = (AsmTextEditor) receiver;
            if (isEditorSupportsCCSBreakpoint(editor))
            {
                return true;
            }
        }
        else if ("isCDeclarationSupportsCCSBreakpoint".equals(property) //$NON-NLS-1$
                && receiver instanceof List)
        {
            List<?> list = (List<?>) receiver;
            // Only a selection of exactly one element is considered; an empty list or several
            // selected elements give false.
            if (list.size() == 1)
            {
                Object element = list.get(0);
                // Only variable, function and method declarations are accepted; other C elements
                // such as types give false.
                if (element instanceof IDeclaration
                        && (element instanceof IVariableDeclaration
                                || element instanceof IFunctionDeclaration || element instanceof IMethodDeclaration))
                {

                    IDeclaration cElement = (IDeclaration) element;
                    ICProject cproject = cElement.getCProject();
                    if (cproject == null)
                    {
                        return true;
                    }
                    if (canToggleCCSBreakpoint(cproject.getProject()))
                    {
                        return true;
                    }
                }
            }

        }
        else if ("isDisassemblySupportsCCSBreakpoint".equals(property) //$NON-NLS-1$
                && receiver instanceof DisassemblyView)
        {
            DisassemblyView view = (DisassemblyView) receiver;
            // The debug context comes from the view's site, so it follows whatever debug element
            // is selected for that view.
            IAdaptable element = DebugUITools.getPartDebugContext(view.getSite());
            if (element != null)
            {
                IDebugModelProvider modelProvider = element
                        .getAdapter(IDebugModelProvider.class);
                if (modelProvider != null)
                {
                    // When a model provider exists it alone decides: a match on either CCS id
                    // gives true, and no match gives false without trying the IDebugElement check
                    // below.
                    for (String model : modelProvider.getModelIdentifiers())
                    {
                        if ("com.ti.ccstudio.debug.debugModel".equals(model) //$NON-NLS-1$
                                || "com.ti.ccstudio.debug.CCSBreakpointMarker".equals(model)) //$NON-NLS-1$
                        {
                            return true;
                        }
                    }
                    return false;
                }
                else
                {
                    // Without a model provider, a debug element of the CDI debug model is
                    // accepted.
                    if (element instanceof IDebugElement)
                    {
                        if (CDIDebugModel.getPluginIdentifier().equals(
                                ((IDebugElement) element).getModelIdentifier()))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds a configuration's source locator: the id comes from the configuration attribute or,
     * failing that, from its launch type; the locator is then restored from the saved memento or
     * set to defaults. Returns null when neither source gives an id.
     */
    private static ISourceLocator getLocator(ILaunchConfiguration config) throws CoreException
    {
        String type = config.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID,
                (String) null);
        if (type == null)
        {
            // No source locator specified for configuration,
            // use the one from the type.
            type = config.getType().getSourceLocatorId();
        }
        if (type != null)
        {
            IPersistableSourceLocator locator = DebugPlugin.getDefault().getLaunchManager()
                    .newSourceLocator(type);
            String memento = config.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
                    (String) null);
            if (memento == null)
            {
                locator.initializeDefaults(config);
            }
            else
            {
                // The two-argument form is used when available because it also receives the launch
                // configuration.
                if (locator instanceof IPersistableSourceLocator2)
                {
                    ((IPersistableSourceLocator2) locator).initializeFromMemento(memento, config);
                }
                else
                {
                    locator.initializeFromMemento(memento);
                }
            }
            return locator;
        }
        return null;
    }

}
