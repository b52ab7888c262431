/*
 * Builds the DSF view model tree for the Modules view. A root node sits at the top, module nodes
 * sit below it, and element nodes sit below each module. Element nodes nest under themselves, so
 * elements can go to any depth. Module children come from the modules context of the thread found
 * in the element's path. Element children come either from the parent element or from the root
 * element of the parent module. Both node types label an element with its name in column 0, or
 * leave the label unset when there is no name to give.
 */
package com.ti.ccstudio.debug.ui.viewmodel.modules;

import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.IElement;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * The view model of the Modules view: below the selected thread (CPU) its symbol modules (the
 * program files loaded), and below each module its elements (files, functions, globals, types ...)
 * as deep as they go.
 */
@SuppressWarnings("restriction")
public class CCSModulesVMProvider extends AbstractDMVMProvider {

    public CCSModulesVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext, DsfSession session) {
        super(adapter, presentationContext, session);

        IRootVMNode rootNode = new RootDMVMNode(this);
        setRootNode(rootNode);

        IVMNode moduleNode = new ModuleVMNode(this, getSession());
        addChildNodes(rootNode, new IVMNode[] { moduleNode });
        IVMNode elementNode = new ElementVMNode(this, getSession());
        addChildNodes(moduleNode, new IVMNode[] { elementNode });
        // Making the element node its own child gives the tree no fixed depth. Each level asks its
        // parent element for getChildren, and the tree ends where that returns nothing.
        addChildNodes(elementNode, new IVMNode[] { elementNode });
    }

    /**
     * The modules of the thread the view shows.
     */
    static class ModuleVMNode extends AbstractDMVMNode implements IElementLabelProvider {

        ModuleVMNode(AbstractDMVMProvider provider, DsfSession session) {
            super(provider, session, ModuleDMContext.class);
        }

        @Override
        protected void updateElementsInSessionThread(IChildrenUpdate update) {
            // The thread is looked up through the viewer input and the element path, so modules
            // appear only below a thread context.
            ThreadDMContext thread = findDmcInPath(update.getViewerInput(), update.getElementPath(), ThreadDMContext.class);
            // With no thread, or a thread without a modules context, the update is failed and the
            // method returns before reaching update.done().
            if (thread == null || thread.getModulesDMContext() == null) {
                handleFailedUpdate(update);
                return;
            }
            fillUpdateWithVMCs(update, thread.getModulesDMContext().getModuleContexts());
            update.done();
        }

        public void update(ILabelUpdate[] updates) {
            for (ILabelUpdate update : updates) {
                // The cast assumes that every element labelled by this node is one of the VM
                // contexts built by fillUpdateWithVMCs.
                IDMContext dmc = ((IDMVMContext) update.getElement()).getDMContext();
                // A module whose data is still null keeps its default label. It is not given a
                // blank one.
                if (dmc instanceof ModuleDMContext && ((ModuleDMContext) dmc).getModuleDMData() != null) {
                    update.setLabel(((ModuleDMContext) dmc).getModuleDMData().getName(), 0);
                }
                // Every update is completed, whether or not it got a label, so the viewer is never
                // left waiting.
                update.done();
            }
        }
    }

    /**
     * The elements of a module, and the children of an element.
     */
    static class ElementVMNode extends AbstractDMVMNode implements IElementLabelProvider {

        ElementVMNode(AbstractDMVMProvider provider, DsfSession session) {
            super(provider, session, IElement.class);
        }

        @Override
        protected void updateElementsInSessionThread(IChildrenUpdate update) {
            Object parent = update.getElement();
            // A parent that is not a DM VM context gives null here, and that case falls through to
            // the empty child list.
            IDMContext parentDmc = parent instanceof IDMVMContext ? ((IDMVMContext) parent).getDMContext() : null;
            IElement[] children;
            // An element parent lists its own children. A module parent lists its root element's
            // children, so the root element itself never appears as a row.
            if (parentDmc instanceof IElement) {
                children = ((IElement) parentDmc).getChildren();
            } else if (parentDmc instanceof ModuleDMContext && ((ModuleDMContext) parentDmc).getRootElement() != null) {
                children = ((ModuleDMContext) parentDmc).getRootElement().getChildren();
            } else {
                children = new IElement[0];
            }
            // A null from getChildren is turned into an empty array, so the parent simply shows no
            // children.
            fillUpdateWithVMCs(update, children != null ? children : new IElement[0]);
            update.done();
        }

        public void update(ILabelUpdate[] updates) {
            for (ILabelUpdate update : updates) {
                IDMContext dmc = ((IDMVMContext) update.getElement()).getDMContext();
                if (dmc instanceof IElement) {
                    // Any non-IElement context is left unlabelled but is still completed below.
                    update.setLabel(((IElement) dmc).getName(), 0);
                }
                update.done();
            }
        }
    }
}
