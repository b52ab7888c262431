/*
 * Shows a search dialog over the symbols of the active debug thread's modules and, when the user
 * confirms, asks the modules view to select the chosen symbol. showDialog builds a FindDialog
 * whose Extension fills its content from getElements. getElements walks every module's root groups
 * of files, functions, globals, types and labels, and wraps each symbol in an Element adapter. On
 * OK the first result is sent as a SelectElementEvent through the thread's DSF session. The
 * provider itself is a lazily created singleton.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.FilesElement;
import com.ti.ccstudio.debug.service.contexts.modules.FunctionsElement;
import com.ti.ccstudio.debug.service.contexts.modules.GlobalsElement;
import com.ti.ccstudio.debug.service.contexts.modules.GroupElement;
import com.ti.ccstudio.debug.service.contexts.modules.IAddressableElement;
import com.ti.ccstudio.debug.service.contexts.modules.IElement;
import com.ti.ccstudio.debug.service.contexts.modules.IPathElement;
import com.ti.ccstudio.debug.service.contexts.modules.LabelsElement;
import com.ti.ccstudio.debug.service.contexts.modules.TypesElement;
import com.ti.ccstudio.debug.service.data.ModuleDMData;
import com.ti.ccstudio.debug.service.events.SelectElementEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.ui.dialogs.FindDialog;
import com.ti.ccstudio.ui.dialogs.FindDialogElement;
import com.ti.ccstudio.ui.dialogs.FindDialogExtension;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.internal.ui.viewsupport.CElementImageProvider;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPart;

public class FindDialogProvider {

    /**
     * Created on the first call to getInstance and kept for the life of the class.
     */
    private static FindDialogProvider gsInstance = null;

    /**
     * Adapts a module element to what the find dialog displays: name, icon, container name,
     * full-name prefix and a module description.
     */
    private static class Element extends FindDialogElement {

        private final IElement fElement;
        /**
         * Set when more than one module is loaded, so entries with the same name can be told apart
         * by module.
         */
        private final boolean fShowModelLabel;

        Element(IElement element, boolean showModuleLabel) {
            fElement = element;
            fShowModelLabel = showModuleLabel;
        }

        public IDMContext getDMContext() {
            return fElement;
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return CElementImageProvider.getImageDescriptor(fElement
                    .getImageId());
        }

        @Override
        public String getSimpleName() {
            return fElement.getName();
        }

        @Override
        public String getContainerName() {
            // With a single module the container name is empty.
            if (fShowModelLabel) {
                return fElement.getModuleDMContext().getModuleDMData()
                        .getName();
            }
            return "";
        }

        @Override
        public String getFullNamePrefix() {
            // Path elements show their full path, and addressable elements show their address only
            // when they have one. Every other element gets an empty prefix.
            if (fElement instanceof IPathElement) {
                return ((IPathElement) fElement).getFullpath();
            } else if (fElement instanceof IAddressableElement) {
                if (((IAddressableElement) fElement).hasAddress()) {
                    return ((IAddressableElement) fElement).getAddressAsString();
                }
            }
            return "";
        }

        @Override
        public String getDescription() {
            // A module with base address A and file F is described as "A : F".
            ModuleDMData moduleDMData = fElement.getModuleDMContext()
                    .getModuleDMData();
            String baseAddress = moduleDMData.getBaseAddress();
            String file = moduleDMData.getFile();
            return baseAddress + " : " + file;
        }
    }

    /**
     * Supplies the dialog's items from the thread context given at construction.
     */
    private class Extension extends FindDialogExtension {

        final ThreadDMContext fThreadDmc;

        Extension(ThreadDMContext threadDmc) {
            fThreadDmc = threadDmc;
        }

        /**
         * With history turned off, the memento methods below store nothing and restore null.
         */
        @Override
        protected boolean supportSelectionHistory() {
            return false;
        }

        @Override
        protected void storeItemToMemento(Object item, IMemento memento) {
        }

        @Override
        protected Object restoreItemFromMemento(IMemento memento) {
            return null;
        }

        @Override
        protected Comparator<FindDialogElement> getItemsComparator() {
            // Items are ordered by simple name alone, case-sensitively as String.compareTo does,
            // so equal names from different modules compare as equal.
            return new Comparator<FindDialogElement>() {
                public int compare(FindDialogElement e1, FindDialogElement e2) {
                    return e1.getSimpleName().compareTo(e2.getSimpleName());
                }
            };
        }

        @Override
        protected void fillContent(IFill fill) {
            // Five groups each report 20 units, 100 in all once every group is filled.
            final int worked = 20;

            doFillContent(fill, getElements(fThreadDmc, FilesElement.class),
                    worked);
            doFillContent(fill, getElements(fThreadDmc, FunctionsElement.class),
                    worked);
            doFillContent(fill, getElements(fThreadDmc, GlobalsElement.class),
                    worked);
            doFillContent(fill, getElements(fThreadDmc, TypesElement.class),
                    worked);
            doFillContent(fill, getElements(fThreadDmc, LabelsElement.class),
                    worked);
        }

        private void doFillContent(final IFill fill,
                final List<Element> elements, final int worked) {
            // Cancellation is checked before each group, not inside one, so a group already
            // started is filled completely and skipped groups report no progress.
            if (fill.isProgressCanceled()) {
                return;
            }
            for (Element element : elements) {
                fill.acceptMatch(element);
            }
            fill.progressWorked(worked);
        }
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized FindDialogProvider getInstance() {
        if (gsInstance == null) {
            gsInstance = new FindDialogProvider();
        }
        return gsInstance;
    }

    private FindDialogProvider() {
    }

    /**
     * A null active thread still opens the dialog, which then lists nothing because getElements
     * returns an empty list.
     */
    public void showDialog(IWorkbenchPart part) {
        ThreadDMContext threadDmc = DebugUIUtils.getActiveDebugThreadDMContext();
        FindDialog dlg = new FindDialog(part.getSite().getShell(), false,
                CCSDebugUIMessages.Modules_view_find_dialog_title,
                new DialogSettings("Modules.view.dialogSetting"),
                new Extension(threadDmc));
        if (dlg.open() == IDialogConstants.OK_ID) {
            // Only the first result is used, even when the dialog returns several.
            Object[] result = dlg.getResult();
            // select the element in modules view.
            if (threadDmc != null && result.length >= 1) {
                DsfSession session = DsfSession.getSession(threadDmc
                        .getSessionId());
                // If the session has ended in the meantime, the selection request is dropped.
                if (session != null) {
                    session.dispatchEvent(
                            new SelectElementEvent(((Element) result[0])
                                    .getDMContext(), part), null);
                }
            }
        }
    }

    /**
     * Collects the children of each module's root groups whose class equals searchAnchor, or of
     * every root group when searchAnchor is null, and returns an empty list for a null thread.
     */
    private static List<Element> getElements(ThreadDMContext threadDmc,
            Class<?> searchAnchor) {

        List<Element> result = new ArrayList<Element>();
        if (threadDmc == null) {
            return result;
        }

        ModuleDMContext[] moduleDmcs = threadDmc.getModulesDMContext()
                .getModuleContexts();
        // Module labels are shown only when two or more modules exist.
        boolean showModuleLabel = moduleDmcs.length > 1;

        for (ModuleDMContext moduleDmc : moduleDmcs) {
            for (IElement groupElement : moduleDmc.getRootElement()
                    .getChildren()) {
                // getClass().equals matches the exact class only, so an instance of a subclass of
                // the anchor is not matched.
                if (searchAnchor == null
                        || groupElement.getClass().equals(searchAnchor)) {
                    if (CCSDebugPlugin.DEBUG) {
                        CCSDebugPlugin.debug(groupElement.getName(),
                                IDebugFilter.MODULES_UI);
                    }
                    for (IElement element : groupElement.getChildren()) {
                        // nested group elements contribute their children
                        if (element instanceof GroupElement) {
                            // Only one level of nesting is flattened, so a group inside a nested
                            // group is added as an entry itself.
                            for (IElement e : element.getChildren()) {
                                result.add(new Element(e, showModuleLabel));
                                if (CCSDebugPlugin.DEBUG) {
                                    CCSDebugPlugin.debug("\t\t" + e.getName(),
                                            IDebugFilter.MODULES_UI);
                                }
                            }
                        } else {
                            result.add(new Element(element, showModuleLabel));
                            if (CCSDebugPlugin.DEBUG) {
                                CCSDebugPlugin.debug("\t" + element.getName(),
                                        IDebugFilter.MODULES_UI);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
