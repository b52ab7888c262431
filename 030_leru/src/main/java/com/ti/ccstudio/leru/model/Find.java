/*
 * Adds a register search to debug views whose view model is a RegViewModel. The handler, or
 * MyFindAction, first resolves the part's DSF context and extended register service, then opens a
 * find dialog backed by RegFind. RegFind runs the text search through the thread's register server
 * on the DSF session executor and hands the hits to the dialog as a lazy list of MyElement rows
 * via SearchResultProvider. When the user confirms, Show walks from the chosen group, register or
 * bitfield up to its outermost group, resolves one data-model context per level from the top down,
 * and finally posts a SelectEvent to the view model. RegFind and the dialog share state: RegFind
 * holds the dialog in backdoor, and its checkbox flag feeds both the search and the row labels.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.leru.Activator;
import com.ti.debug.engine.INamedObject;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterBitfield;
import com.ti.debug.engine.IRegisterGroup;
import com.ti.debug.engine.IRegisterGroupElement;
import com.ti.debug.engine.IRegisterSearchResult;
import com.ti.debug.engine.IRegisterServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.internal.ui.CDebugImages;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.actions.ActionMessages;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.IUpdate;

public class Find extends AbstractHandler {

    /** Check the current context to see if the command can be handled.
     *
     */
    private static boolean canHandle(
        IWorkbenchPart part,
        IExtRegService[] svc,
        IDMContext[] ctx)
    {
        // Returns true only when the part has a site, its debug context wraps a DM context with a
        // session id, and the session offers an IExtRegService. On success the service and context
        // are written into slot 0 of svc and ctx, when those arrays are non-null and non-empty,
        // which is how execute gets them back.
        if (part == null || part.getSite() == null)
        {
            return false;
        }

        // Get the debug context of the part and its DSF session.
        IAdaptable object = DebugUITools.getPartDebugContext(part.getSite());
        IDMContext dmctx = getDMContext(object);
        String sid = dmctx != null ? dmctx.getSessionId() : null;

        if (dmctx == null || sid == null) { return false; }

        DsfSession session = DsfSession.getSession(sid);

        IExtRegService regsvc = ServiceTrackerUser.getDefault().getService(
                                    session, IExtRegService.class);

        if (regsvc == null)
        {
            return false;
        }

        if (svc != null && svc.length > 0)
        {
            svc[0] = regsvc;
        }


        if (ctx != null && ctx.length > 0)
        {
            ctx[0] = dmctx;
        }

        // If we get here then return true.
        return true;
    }

    /**
     * Returns the debug context for the given element, or <code>null</code>
     * if the element isn't an <code>IDMVMContext</code>.
     *
     * @param element
     *
     * @return the debug context, or <code>null</code>
     */
    private static IDMContext getDMContext(IAdaptable element)
    {
        // Debug contexts that are not view-model wrappers around a DM context yield null, which
        // makes canHandle refuse the command.
        if (element instanceof IDMVMContext)
        {
            return ((IDMVMContext)element).getDMContext();
        }
        return null;
    }

    /**
     * return true if vmp is our view-model.
     * We use 'instanceof' but perhaps we should do something else.
     */
    static boolean isMyViewModel(IVMProvider vmp)
    {
        // Only RegViewModel providers qualify, so other views bound to this command get no dialog.
        if (vmp instanceof RegViewModel)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns null in every case; the command only acts when the active part's view-model provider
     * passes isMyViewModel.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IWorkbenchPart part = HandlerUtil.getActivePart(event);

        IVMProvider vmp = VMHandlerUtils.getVMProviderForPart(part);
        if (isMyViewModel(vmp))
        {
            return execute(part, vmp);
        }
        else
        {
            // Our view-model is not active.
            // Don't handle the event.
            return null;
        }
    }

    /**
     * Requires an AbstractVMProvider because Show later uses that provider's executor and
     * handleEvent to display the chosen item.
     */
    static Object execute(IWorkbenchPart part, IVMProvider vmp)
    {
        Shell shell = part.getSite().getShell();
        if (shell == null)
            return null;

        if (!(vmp instanceof AbstractVMProvider))
            return null;

        IExtRegService[] regsvc = new IExtRegService[1];
        IDMContext[] dmctx = new IDMContext[1];
        if (!canHandle(part, regsvc, dmctx))
        {
            return null;
        }

        // The settings section is created on first use, so the dialog state is stored under one
        // fixed key.
        IDialogSettings settings = Activator.getDefault().getDialogSettings().
        getSection("RegisterFindDialogSettings");
        if (settings == null)
        {
        settings = Activator.getDefault().getDialogSettings().
                addNewSection("RegisterFindDialogSettings");
        }

        RegFind findext = new RegFind(dmctx[0]);
        FindDialog dlg = new FindDialog(shell, false, computeTitle(), settings, findext);
        // Must be set before open, because the description checkbox in RegFind calls
        // backdoor.triggerSearch while the dialog is showing.
        findext.backdoor = dlg;
        int rc = dlg.open();
        if (rc != Window.OK) { return null; }

        // The dialog is created with multi set to false, so only the first selected element is
        // used. Its rows come from SearchResultProvider, which builds MyElement objects.
        Object[] selected = dlg.getResult();
        if (selected == null || selected.length < 1)
        { return null; }

        MyElement item = (MyElement)selected[0];

        DsfSession session = DsfSession.getSession(dmctx[0].getSessionId());
        if (session == null) return null;
        // Navigation runs on the session executor because it calls the register service.
        session.getExecutor().execute(new Show(regsvc[0], dmctx[0],
                (AbstractVMProvider)vmp, item));
        return null;
    }

    /**
     * Selects one search hit in the register view. run builds the ancestor list, recnav resolves
     * contexts asynchronously, and show posts the final event.
     */
    static class Show implements Runnable
    {
        private IExtRegService regsvc;
        AbstractVMProvider vmp;
        private IDMContext dmctx;
        /**
         * Row index of the target among its parent's children. recnav sets it when it reaches the
         * hit at list index 0, and show reads it.
         */
        int itemindex;
        private MyElement elm;


        Show(IExtRegService svc, IDMContext dmctx,
                AbstractVMProvider vmp, MyElement elm)
        {
            this.regsvc = svc;
            this.dmctx = dmctx;
            this.vmp = vmp;
            this.elm = elm;
        }

        /**
         * Hands the hit's context and itemindex to the view model on the provider's own executor,
         * not on the session executor that calls this method.
         */
        void show(final IDMContext itemctx)
        {
            vmp.getExecutor().execute(new Runnable() {
                public void run()
                {
                    vmp.handleEvent(new SelectEvent(itemctx, itemindex));
                }
            });
        }

        /**
         * revlist holds the hit at index 0 and its ancestors toward the end, so recnav walks from
         * the outermost group down to the hit. Each step asks the service for the single child at
         * that element's getIndexInParent under pctx, then recurses with the returned context; at
         * index -1, pctx is the hit's own context. Example: for [bf, reg, grp] it starts at 2
         * under dmctx, then 1 under grp's context, then 0 under reg's, and shows bf's context.
         * Only handleSuccess is overridden, so a failed request ends the walk without a selection.
         */
        void recnav(final ArrayList<Object> revlist, final int index,
                final IDMContext pctx)
        {
            if (index == -1)
            {
                this.show(pctx);
                return;
            }

            Object x = revlist.get(index);
            if (x instanceof IRegisterGroup)
            {
                int offset = ((IRegisterGroup)x).getIndexInParent();
                if (index == 0) itemindex = offset;

                regsvc.getRegisterGroups(pctx, offset, 1,
                        new DataRequestMonitor<IRegisters.IRegisterGroupDMContext[]>(
                                ImmediateExecutor.getInstance(), null)
                    {
                        protected void handleSuccess()
                        {
                            recnav(revlist, index - 1, getData()[0]);
                        }
                    });
            }
            else if (x instanceof IRegister)
            {
                int offset = ((IRegister)x).getIndexInParent();
                // Registers are listed after their parent's subgroups, so the row index adds the
                // subgroup count: a register at offset 2 in a group with 3 subgroups lands on row
                // 5.
                if (index == 0) itemindex = offset + ((IRegister)x).getParent().
                            getSubGroups().size();
                regsvc.getRegisters(pctx, offset, 1,
                        new DataRequestMonitor<IRegisters.IRegisterDMContext[]>(
                                ImmediateExecutor.getInstance(), null)
                    {
                        protected void handleSuccess()
                        {
                            recnav(revlist, index - 1, getData()[0]);
                        }
                    });
            }
            else if (x instanceof IRegisterBitfield)
            {
                int offset = ((IRegisterBitfield)x).getIndexInParent();
                if (index == 0) itemindex = offset;
                regsvc.getBitFields(pctx, offset, 1,
                        new DataRequestMonitor<IRegisters.IBitFieldDMContext[]>(
                                ImmediateExecutor.getInstance(), null)
                    {
                        protected void handleSuccess()
                        {
                            recnav(revlist, index - 1, getData()[0]);
                        }
                    });
            }
        }

        /**
         * Builds revlist from the hit outward; for a bitfield, its register is added explicitly
         * before the parent loop runs. Result types other than the three handled here produce no
         * navigation.
         */
        public void run()
        {
            IRegisterSearchResult rep = elm.getNative();
            IRegisterSearchResult.ResultType t = rep.getResultType();
            ArrayList<Object> revlist = new ArrayList<Object>();
            if (t == IRegisterSearchResult.ResultType.REGISTER_TYPE)
            {
                revlist.add(rep.getRegister());
            }
            else if (t == IRegisterSearchResult.ResultType.BITFIELD_TYPE)
            {
                IRegisterBitfield bf = rep.getBitfield();
                revlist.add(bf);
                revlist.add(bf.getParent());
            }
            else if (t == IRegisterSearchResult.ResultType.GROUP_TYPE)
            {
                revlist.add(rep.getGroup());
            }
            else return;

                // Follows getParent until it returns null, appending each ancestor so the
                // outermost group ends up last.
                Object x = revlist.get(revlist.size() - 1);
                while (x != null)
                {
                    x = ((IRegisterGroupElement)x).getParent();
                    if (x != null) revlist.add(x);
                }
                recnav(revlist, revlist.size() - 1, dmctx);
        }
    }

    /**
     * Builds table rows on demand when the viewer asks for an index.
     */
    private static class SearchResultProvider implements FilteredItemsSelectionDialog.ILazyProvider
    {
        private List<IRegisterSearchResult> list;
        private boolean includeDesc;

        SearchResultProvider(
            List<IRegisterSearchResult> list, boolean includeDesc)
        {
            this.list = list;
            this.includeDesc = includeDesc;
        }

        public void updateElement(int index, TableViewer v)
        {
            // Negative indexes are ignored and indexes past the list get a null row, so a table
            // longer than the list shows empty rows instead of failing.
            if (index < 0) return;
            v.replace(index < list.size() ? new MyElement(list.get(index),
                    includeDesc) : null, index);
        }

        public int getNumberOfElements()
        {
            return list.size();
        }
    }

    /**
     * Plugs register search into the generic find dialog: it adds the description checkbox and
     * fills the list from the register server.
     */
    private static class RegFind extends FindDialogExtension
    {
        IDMContext dmctx;
        /**
         * Set from the checkbox; it widens the search to descriptions and adds descriptions to the
         * row labels.
         */
        boolean includeDescriptions = false;
        FindDialog backdoor;

        RegFind(IDMContext ctx)
        {
            this.dmctx = ctx;
        }

        /**
         * Only content slot 1 gets a control, the include-description checkbox. Toggling it stores
         * the flag and reruns the search through the dialog held in backdoor.
         */
        @Override
        protected Control createContentArea(Composite parent, int which)
        {
            if (which == 1)
            {
                Button button = new Button(parent, SWT.CHECK);
                button.setText(ExtMsg.Find_IncludeDescription);
                button.setToolTipText(ExtMsg.Find_IncludeDescriptionTooltip);
                button.addSelectionListener(new SelectionAdapter()
                    {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                            includeDescriptions = ((Button) e.widget)
                                    .getSelection();
                            backdoor.triggerSearch();
                        }
                    });
                return button;
            }
            return null;
        }

        /**
         * Selection history items are neither stored nor restored, so nothing is rebuilt from a
         * memento.
         */
        @Override
        protected Object restoreItemFromMemento(IMemento element)
        {
            return null;
        }

        @Override
        protected void storeItemToMemento(Object item, IMemento element)
        {
        }

        /**
         * Runs the search as a DSF Query on the session executor and blocks the calling thread in
         * query.get until it finishes. Cancellation is checked both before searching and after the
         * result arrives, so a cancelled search never replaces the provider. On interruption or
         * execution failure the exception is dropped and no provider is set. Without a live
         * session nothing is filled.
         */
        @Override
        protected void fillContent(final IFill fill, final String filterPattern)
        {
            DsfSession session = DsfSession.getSession(
                    dmctx.getSessionId());
            if (session == null) return;

            // Execute the find.
            Query<List<IRegisterSearchResult>> query =
                new Query<List<IRegisterSearchResult>>() {
                    @Override
                    protected void execute(
                        DataRequestMonitor<List<IRegisterSearchResult>> rm)
                    {
                        if (fill.isProgressCanceled())
                        {
                            rm.done();
                            return;
                        }

                        // The register server is reached through the task of the thread context
                        // that lies above dmctx.
                        ThreadDMContext threadctx = (ThreadDMContext)DMContexts
                            .getAncestorOfType(dmctx, ThreadDMContext.class);

                        IRegisterServer svr =
                            threadctx.getTask().getRegisterServer();
                        rm.setData(svr.search(filterPattern,
                                includeDescriptions));
                        rm.done();
                    }
                };
            session.getExecutor().execute(query);
            try
            {
                List<IRegisterSearchResult> list = query.get();
                if (fill.isProgressCanceled()) return;
                // Row labels read the same includeDescriptions flag that the search used.
                fill.setLazyProvider(
                        new SearchResultProvider(list, includeDescriptions));
            }
            catch (InterruptedException e) { }
            catch (java.util.concurrent.ExecutionException e) { }
        }
    }

    /**
     * Row adapter around one IRegisterSearchResult; its label, icon, prefix and category all
     * switch on the result type.
     */
    private static class MyElement extends FindDialogElement
    {
        /**
         * Category numbers by result type; getCategory returns 0 for any other type.
         */
        final static int Category_Group = 1;
        final static int Category_Reg = 2;
        final static int Category_Bitfield = 3;

        private IRegisterSearchResult rep;
        private boolean includeDesc;

        static String dash = " - ";

        MyElement(IRegisterSearchResult x, boolean includeDesc)
        {
            this.rep = x;
            this.includeDesc = includeDesc;
        }

        /**
         * The label is the alias, then " - " and the parent name, then " - " and the description
         * when descriptions are requested and non-empty. Example: register R1 in group G gives "R1
         * - G"; bitfield B in register R of group G gives "B - G.R"; a group without a parent
         * gives just its alias. Other result types give an empty string.
         */
        @Override
        public String getSimpleName()
        {
            IRegisterSearchResult.ResultType t = rep.getResultType();
            Object o = null;
            String parentName = null;

            if (t == IRegisterSearchResult.ResultType.REGISTER_TYPE)
            {
                o = rep.getRegister();
                parentName = rep.getRegister().getParent().getAlias();
            }
            else if (t == IRegisterSearchResult.ResultType.BITFIELD_TYPE)
            {
                o = rep.getBitfield();
                IRegisterGroupElement x = rep.getBitfield().getParent();
                parentName = new StringBuilder(String.valueOf(x.getParent().getAlias())).
                    append(".").append(x.getAlias()).toString();
            }
            else if (t == IRegisterSearchResult.ResultType.GROUP_TYPE)
            {
                o = rep.getGroup();
                IRegisterGroupElement x = rep.getGroup().getParent();
                if (x != null)
                    parentName = x.getAlias();
            }

            if (o != null)
            {
                StringBuilder sb = new StringBuilder(((INamedObject)o).
                        getAlias());
                if (parentName != null)
                {
                    sb.append(dash).append(parentName);
                }
                if (includeDesc)
                {
                    String d = ((INamedObject)o).getDescription();
                    if (d.length() > 0)
                        sb.append(dash).append(d);
                }
                return sb.toString();
            }
            return "";
        }

        /**
         * Bitfields share the register icon; types other than the three handled here have no icon.
         */
        @Override
        public ImageDescriptor getImageDescriptor()
        {
            IRegisterSearchResult.ResultType t = rep.getResultType();
            if (t == IRegisterSearchResult.ResultType.REGISTER_TYPE)
            {
                return CDebugImages.DESC_OBJS_REGISTER;
            }
            else if (t == IRegisterSearchResult.ResultType.BITFIELD_TYPE)
            {
                return CDebugImages.DESC_OBJS_REGISTER;
            }
            else if (t == IRegisterSearchResult.ResultType.GROUP_TYPE)
            {
                return CDebugImages.DESC_OBJS_REGISTER_GROUP;
            }
            return null;
        }

        /**
         * Uses the same parent naming as getSimpleName's suffix: the group for a register,
         * "group.register" for a bitfield, and the parent group or an empty string for a group.
         */
        @Override
        public String getFullNamePrefix()
        {
//          FIXME: need accurate representation of containing group
            IRegisterSearchResult.ResultType t = rep.getResultType();
            if (t == IRegisterSearchResult.ResultType.REGISTER_TYPE)
            {
                return rep.getRegister().getParent().getAlias();
            }
            else if (t == IRegisterSearchResult.ResultType.BITFIELD_TYPE)
            {
                IRegisterGroupElement x = rep.getBitfield().getParent();
                return new StringBuilder(String.valueOf(x.getParent().getAlias())).
                    append(".").append(x.getAlias()).toString();
            }
            else if (t == IRegisterSearchResult.ResultType.GROUP_TYPE)
            {
                IRegisterGroupElement x = rep.getGroup().getParent();
                return x == null ? "" : x.getAlias();
            }
            return "";
        }

        @Override
        public int getCategory()
        {
            IRegisterSearchResult.ResultType t = rep.getResultType();
            if (t == IRegisterSearchResult.ResultType.REGISTER_TYPE)
                return Category_Reg;
            if (t == IRegisterSearchResult.ResultType.BITFIELD_TYPE)
                return Category_Bitfield;
            if (t == IRegisterSearchResult.ResultType.GROUP_TYPE)
                return Category_Group;
            return 0;
        }

        IRegisterSearchResult getNative()
        {
            return rep;
        }
    }

    /**
     * Fixed dialog title.
     */
    private static String computeTitle()
    {
        return "Find";
    }

    /**
     * Action offering the same find from a part. It is bound to the standard find/replace command
     * id so that command's key binding reaches it, and it uses the debug UI's find help context.
     */
    static class MyFindAction extends Action implements IUpdate
    {
        private IWorkbenchPart part;

        MyFindAction(IWorkbenchPart wbp)
        {
            String bundleId = DebugUIPlugin.getUniqueIdentifier();
            part = wbp;
            setText(ActionMessages.FindAction_0);
            setId(bundleId + ".FindElementAction"); //$NON-NLS-1$
            PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(this, "org.eclipse.debug.ui.find_element_context");
            setActionDefinitionId("org.eclipse.ui.edit.findReplace");
        }

        /**
         * Repeats the view-model check before opening the dialog for the part the action was
         * created with.
         */
        public void run()
        {
            IVMProvider vmp = VMHandlerUtils.getVMProviderForPart(part);
            if (Find.isMyViewModel(vmp))
                Find.execute(part, vmp);
        }

        /**
         * Enablement is never recomputed, so the action keeps its default state.
         */
        public void update() {}
    }
}
