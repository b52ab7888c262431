package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.IElementFormatProvider;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Serves as a view action delegate, an object action delegate and a menu creator at once:
 * selectionChanged hands this object to the action as its menu creator, so the same instance both
 * keeps the selection and builds the drop-down.
 */
@SuppressWarnings({ "rawtypes", "restriction" })
public class QValueAction implements IViewActionDelegate, IObjectActionDelegate, IMenuCreator {

	/**
	 * Start of a Q value format identifier: {@value}
	 */
    private static final String QValueFmtPrefix = "Q-Value("; //$NON-NLS-1$
    /**
     * End of a Q value format identifier: {@value}
     */
    private static final String QValueFmtSuffix = ")"; //$NON-NLS-1$

    private Menu menu;
    private ITreeSelection myselection;
    /**
     * This is the active part, either a view or editor
     */
    IWorkbenchPart part;

//IViewActionDelegate
	@Override
	public void init(IViewPart v) {
		part = v;
	}

//IObjectActionDelegate, uses both
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        part = targetPart;
	}

    /**
     * Does nothing; the menu items are supplied by the menu creator.
     */
    @Override
    public void run(IAction action) {
    }

    /**
     * Called when the selection changes
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // Stays false unless at least one selected element adapts to IExprFmtDataDMContext and
        // reports itself Q-value capable; a single capable element is enough to enable the action.
        boolean qvalueCapable = false;
        // Save the current selection, it will be used when the button is pushed,
        // to decide to which tree node we are applying the format action
        if (selection instanceof ITreeSelection) {
            myselection = (ITreeSelection) selection;
            Iterator<?> i = myselection.iterator();
            while (i.hasNext()) {
            	Object o = i.next();
                if (o instanceof IDMVMContext) {
                    IDMContext dmctx = ((IDMVMContext)o).getDMContext();
                    Object x;
                    x = dmctx.getAdapter(IExprFmtDataDMContext.class);
                    if (x instanceof IExprFmtDataDMContext) {
                        IExprFmtDataDMContext item = (IExprFmtDataDMContext) x;
            	        if (item.isQvalueCapable()) {
                            qvalueCapable = true;
            	        	break;
            	        }
                    }
                }
            }
        }
        // Clearing the saved selection here is what disables the action and also makes fillMenu
        // return without adding items.
        if (! qvalueCapable) { // do not enable menu
            myselection = null;
        }
        // Enable / disable button dependent on what kind of element is selected
        action.setEnabled(myselection != null);
        // The menu creator is set on every selection change, so the action keeps its drop-down
        // even after being disabled and enabled again.
        action.setMenuCreator(this);
    }

//IMenuCreator
    /* (non-Javadoc)
     * Method declared on IMenuCreator.
     */
    @Override
	public void dispose() {
        // Disposes the cached menu so the next getMenu(Menu) call builds a new one.
        setMenu(null);
    }

    @Override
	public Menu getMenu(Control parent) {
        // Only a cascading submenu is supported; a null return means no menu is shown for a
        // control parent.
        return null;
    }

    @Override
	public Menu getMenu(Menu parent) {
        // The menu is built only once and cached; initMenu makes it rebuild its items each time it
        // is shown, so the entries follow the current selection.
        if (menu == null) {
            setMenu(new Menu(parent));
            fillMenu(menu);
            initMenu(menu);
        }
        return menu;
    }

    private void setMenu(Menu newMenu) {
        // The old menu is disposed before it is replaced, so repeated calls do not leak SWT
        // resources.
        if (menu != null) menu.dispose();
        menu = newMenu;
    }

    private void initMenu(Menu newMenu) {
        newMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                // All existing items are removed and rebuilt on every show, because the active
                // formats and the selection may have changed since the menu was last filled.
                Menu m = (Menu)e.widget;
                MenuItem[] items = m.getItems();
                for (int i = 0; i < items.length; i++) {
                	items[i].dispose();
                }
                fillMenu(m);
            }
        });
    }

    /**
     * Return an array of valid TreePaths from the selection
     * <p>
     * Paths are narrowed to only valid element paths from selection, as well
     * as those that are capable of setting an active format.
     * @return Array of TreePaths that are element paths, and can have format changed
     */
    TreePath[] getElementPaths() {
		// Expects myselection to be non-null; fillMenu checks this before calling. Paths that are
		// not capable are skipped, so the result can be shorter than the selection or empty.
		TreePath[] selPaths = myselection.getPaths();
		ArrayList<TreePath> elementlist = new ArrayList<TreePath>();
        for (int i = 0; i < selPaths.length; i++) {
            Object segment = selPaths[i].getLastSegment();
            if (segment instanceof IDMVMContext) {
                IDMContext dmctx = ((IDMVMContext)segment).getDMContext();
                Object x;
                x = dmctx.getAdapter(IExprFmtDataDMContext.class);
                if (x instanceof IExprFmtDataDMContext) {
                    IExprFmtDataDMContext item = (IExprFmtDataDMContext) x;
                    if (item.isQvalueCapable()) {
                    	elementlist.add(selPaths[i]);
                    }
                }
            }
        }
        return elementlist.toArray(new TreePath[elementlist.size()]);
    }

    /**
     * Utility method to get DsfSession given a set of TreePaths
     * <p>
     * Uses the last segment of the first path to get a corresponding DSF
     * session.
     * @param paths Array of TreePath objects.
     * @return DsfSession that corresponds to the view for which the paths were generated
     */
    static DsfSession getSession(TreePath[] paths) {
        // Returns null for a null or empty array; only the first path is looked at, so every path
        // is assumed to belong to the same session.
        if (paths != null && paths.length > 0) {
            Object segment = paths[0].getLastSegment();
            if (segment instanceof IDMVMContext) {
                IDMContext dmctx = ((IDMVMContext)segment).getDMContext();
                if (dmctx != null) {
                    return DsfSession.getSession(dmctx.getSessionId());
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void fillMenu(Menu parentMenu) { // make popup
        // Get paths for elements to apply format to
        if (myselection == null || myselection.isEmpty()) {
        	return;
        }
        // Obtain the IElementFormatProvider - i.e. which provider is responsible
        // for providing format information to all the selected elements
    	IVMProvider provider = VMHandlerUtils.getVMProviderForSelection(myselection);
        // When the view's provider cannot hold element formats, no items are added and the menu
        // stays empty.
        if (!(provider instanceof IElementFormatProvider)) return;
        // Cast to element format provider, so that we don't have to do it repeatedly later
        final IElementFormatProvider elementFmtProvider = (IElementFormatProvider)provider;

        // Obtain the IPresentationContext, which includes the ID for the current view
        final IPresentationContext context = provider.getPresentationContext();

        // Create a DSF query to obtain renderer format info for selected elements.

        // Obtain the set of element paths.  Create arrays for nodes and placeholder
        // for view input
        final TreePath[] elementPaths = getElementPaths();
        // Filled in by the query running on the session executor; the same array is later passed
        // to every QFormatAction.
        final IVMNode[] nodes = new IVMNode[elementPaths.length];
        // The viewer input is always empty, because we only allow operations on elements, not the root.
        final Object viewerInput = null;

        DsfSession session = getSession(elementPaths);
        // An empty element list also ends up here, so no items are added when no selected path is
        // capable.
        if (session == null) {
            return;
        }

        // Query the active format of every selected element, so that it can be
        // checked whether all of them share the same format identifier.
        final Query<String[]> query = new Query<String[]>() {
                @Override
                protected void execute(final DataRequestMonitor<String[]> rm) {
                    // Slots for elements whose format request fails are left null, which
                    // parseQFormat reads as no Q value.
                    final String[] answer = new String[elementPaths.length];
                    // Execute this when the query is complete
                    CountingRequestMonitor crm = new CountingRequestMonitor(ImmediateExecutor.getInstance(), null) {
                        @Override
                        protected void handleCompleted() {
                        	// Not an error condition
                        	rm.setData(answer);
                        	// Completes with the partial answer even when some requests failed, so
                        	// one bad element does not make the whole query fail.
                        	rm.done();
                        }
                    };
                    for (int i = 0; i < elementPaths.length; i++) {
                        Object segment = elementPaths[i].getLastSegment();
                        if (segment instanceof IVMContext) {
                            nodes[i] = ((IVMContext)segment).getVMNode();
                        } else {
                            nodes[i] = null;
                        }
                        final int index = i; // reference from inner class
                        // Get active format for this element
                        elementFmtProvider.getActiveFormat(
                                    context, nodes[i], viewerInput, elementPaths[i],
                                    new DataRequestMonitor<String>(ImmediateExecutor.getInstance(), crm) {
                                        @Override
                                        protected void handleSuccess() {
                                            answer[index] = getData();
                                            super.handleSuccess();
                                        }
                                    });
                    } // for
                    // The done count is set after every request has been issued; requests that
                    // finish earlier only count up, and handleCompleted runs once all of them are
                    // done.
                    crm.setDoneCount(elementPaths.length);
                } // execute
            };
        // The query runs on the DSF executor, and the calling UI thread then blocks on it until it
        // ends or times out.
        session.getExecutor().execute(query);

        String[] formats = null;
        try {
            // Waits at most 5000 ms; on a timeout or failure formats stays null and the menu shows
            // only the default entries, with none checked.
            final long timeout = 5000;
            formats = query.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e1) {
            // No formats known; formats stays null
        }
        HashSet<Integer> qvset = new HashSet<Integer>();
        int activeqv = -1;
        if (formats != null) {
	        for (int i = 0; i < formats.length; i++) {
	            int qv = parseQFormat(formats[i]);
	            if (qv >= 0) qvset.add(qv);
	            // activeqv keeps the first element's Q value and drops to -1 as soon as any
	            // element differs or has no Q value. For example, formats Q15,Q15 give 15, while
	            // Q15,Q24 give -1.
	            if (i == 0 && qv >= 0) {
	            	activeqv = qv;
	            } else if (activeqv >= 0 && activeqv != qv) {
	            	activeqv = -1;
	            }
	        }
        }
        // Always offer the Q31, Q24 and Q15 formats.
        qvset.add(31);
        qvset.add(24);
        qvset.add(15);
        // Q values already in use are merged with the defaults. The set removes duplicates, so an
        // active Q15 appears only once.
        Integer[] candidates = qvset.toArray(new Integer[qvset.size()]);
        Arrays.sort(candidates);

        // Add a menu item for each Q value.
        // These are presented in Descending order
        int i = candidates.length;
        // Walks the sorted array from the end, so the items appear in descending order, for
        // example 31, 24, 15.
        while (--i >= 0) {
        	int qv = candidates[i];
	        QFormatAction qAction = new QFormatAction(
	                elementFmtProvider, context, nodes, viewerInput, elementPaths, qv);
            // An item is checked only when every selected element has the same Q value.
            if (activeqv >= 0 && activeqv == qv) {
                // Check the format shared by all selected elements
	        	qAction.setChecked(true);
	        }
	        ActionContributionItem actionItem = new ActionContributionItem(qAction);
	        actionItem.fill(parentMenu, -1);
        }
        // Now add "Clear" menu
        QFormatAction qAction = new QFormatAction( //
                elementFmtProvider, context, nodes, viewerInput, elementPaths, -1);
        // A qv of -1 marks the clear action, which resets each element's custom format.
        ActionContributionItem actionItem = new ActionContributionItem(qAction);
        actionItem.fill(parentMenu, -1);
        // Now add "Select" menu
        qAction = new QFormatAction( //
                elementFmtProvider, context, nodes, viewerInput, elementPaths, part);
        actionItem = new ActionContributionItem(qAction);
        actionItem.fill(parentMenu, -1);
        return;
    }

    /**
     * Parse the Q value format identifier for an integer value.
     * @param s Format ID which may or may not be of the Qvalue format  
     * @return The non-negative Q value if the format ID is valid; -1 otherwise.
     */
    static int parseQFormat(String s) {
    	// Only a value between the prefix and the first suffix after it is parsed, with
    	// surrounding spaces trimmed. "Q-Value( 12 )" gives 12; a null, missing, non-numeric or
    	// negative value gives -1.
    	if (s == null) return -1;
    	int i = s.indexOf(QValueFmtPrefix);
    	if (i < 0) return -1;
    	int j = s.indexOf(QValueFmtSuffix, i+QValueFmtPrefix.length());
    	// j is -1 when no suffix follows, and then the test fails.
    	if (j > i) {
    		String v = s.substring(i+QValueFmtPrefix.length(), j);
    		try {
    			int q = Integer.parseInt(v.trim());
    			if (q < 0) return -1;
    			return q;
    		} catch (NumberFormatException e) {
    			return -1;
    		}
    	}
    	return -1;
    }

    /**
     * Create a format identifier for the specified format, int value specified
     * @param qv integer format type to create a  uid of
     * @return A format Id string
     */
    static String createQFormat(int qv) {
    	// Builds the inverse of parseQFormat, so createQFormat(15) gives "Q-Value(15)" and parsing
    	// it returns 15.
    	return new StringBuilder(QValueFmtPrefix).append(qv).append(QValueFmtSuffix).toString();
    }

    /**
     * Action to apply one of a set of format renderer IDs.
     */
    private static class QFormatAction extends Action {
        private final IElementFormatProvider fProvider;
        private final IPresentationContext fContext;
        private final IVMNode[] fNodes;
        private final Object fViewerInput;
        private final TreePath[] fElementPaths;
        private String fmtId;
        private IWorkbenchPart wbPart;
        private boolean prompt;

        /**
         * Create a format action.
         * @param provider The format provider
         * @param context The presentation context for which this action is relevant (i.e. dynamic expression view)
         * @param nodes The IVMNodes for the elements on which the action will be applied.
         * @param viewerInput The viewer input
         * @param elementPaths The paths for the elements on which the action will be applied.
         * @param qv The Q value of the format corresponding to this action. If -1 is
         * specified then the action is a "clear custom format" action 
         */
        QFormatAction(IElementFormatProvider provider, IPresentationContext context, IVMNode[] nodes,  Object viewerInput,
            TreePath[] elementPaths, int qv) {
            // The label of a Q value item is its format id, and it shows as a check box; the clear
            // item instead uses a message label and a push button.
            this(provider, context, nodes, viewerInput, elementPaths,
            		qv == -1 ? ExtMsg.QFormatAction_Clear : createQFormat(qv),
            				qv == -1 ? AS_PUSH_BUTTON : AS_CHECK_BOX);
        	// A null fmtId is what tells run() to clear the format.
        	fmtId = qv == -1 ? null : createQFormat(qv);
        	prompt = false;
        }
        
        QFormatAction(IElementFormatProvider provider, IPresentationContext context, IVMNode[] nodes,  Object viewerInput,
                TreePath[] elementPaths, IWorkbenchPart part) {
                this(provider, context, nodes, viewerInput, elementPaths,
                		ExtMsg.QFormatAction_Select,
                				Action.AS_PUSH_BUTTON);
            wbPart = part;
            // With prompt set, run() asks for the Q value in a dialog instead of using a fixed
            // fmtId.
            prompt = true;
        }

        private QFormatAction(IElementFormatProvider provider, IPresentationContext context, IVMNode[] nodes,  Object viewerInput,
                TreePath[] elementPaths, String text, int style) {
            super(text, style);
            fProvider = provider;
            fContext = context;
            fNodes = nodes;
            fViewerInput = viewerInput;
            fElementPaths = elementPaths;
        }

        /**
         * Apply the format to the selected elements
         */
        @Override
        public void run() {
        	if (prompt) {
        		// Without a shell there is no way to show the dialog, so nothing happens.
        		if (wbPart == null || wbPart.getSite() == null || wbPart.getSite().getShell() == null)
        			return;
        		QValueDialog dlg = new QValueDialog(wbPart.getSite().getShell());
        		if (dlg.open() != Dialog.OK) return;
        		int qv = dlg.getQvalue();
        		// The dialog can return 0, which gives a Q0 format; only negative values are
        		// skipped.
        		if (qv >= 0)
        			fProvider.setActiveFormat(fContext, fNodes, fViewerInput, fElementPaths, createQFormat(qv));
        	} else if (fmtId == null) {
            // This action is a "clear format" action - the format id is null
	            fProvider.setActiveFormat(fContext, fNodes, fViewerInput, fElementPaths, fmtId);
	        } else {
	        	// A check box action runs when it is unchecked too; unchecking an item does not
	        	// change any format.
	        	if (isChecked())
	                fProvider.setActiveFormat(fContext, fNodes, fViewerInput, fElementPaths, fmtId);
	        }
        }
    }
    
    static class QValueDialog extends Dialog {

		Spinner spinner;
    	private int qvalue;
    	private Button okButton;

    	protected QValueDialog(Shell parentShell) {
    		super(parentShell);
    	}
    	
        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(ExtMsg.QValueDialog_Title);
        }

    	class MyModifyListener implements ModifyListener {
    		@Override
			public void modifyText(ModifyEvent e) {
    			Button button = getOkButton();
    			// Lets validate that last entry entered is a number and enable the ok button
    			try{
    				String s = spinner.getText();
    				if (s == null || s.length() == 0) {
    					button.setEnabled(false);
    					return;
    				}
    				int tmp = Integer.parseInt(s);
    				// The OK button is enabled only for whole numbers up to 256, the spinner's
    				// maximum.
    				button.setEnabled(tmp <= 256);
    			} catch (NumberFormatException e1)
    			{
    				button.setEnabled(false);
    			}
    		}
    	}
    	/**
    	 * When the dialog box gets created, here we lay out the physical UI components
    	 * of our Dialog such as Labels and number edit boxes
    	 */
    	@Override
    	protected Control createDialogArea(Composite parent) {
    			Composite composite = (Composite)super.createDialogArea(parent);
    			
    			GridLayout layout = new GridLayout(2, false /*equalWidth*/);
    			composite.setLayout(layout);
    			Label label = new Label(composite, SWT.LEFT | SWT.HORIZONTAL);
    			label.setText(ExtMsg.QValueDialog_QValueLabel); 

    			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    			// Create the Q value spinner with initial value

    			spinner = new Spinner(composite, SWT.BORDER | SWT.WRAP);
    			// The Q value range is 0 to 256 and starts at 0. Because of SWT.WRAP, stepping
    			// past either end wraps around.
    			spinner.setValues(0, /* selection */
    					0,   /* minimum */
    					256, /* maximum */
    					0,   /* digits */
    					1,   /* increment by */
    					8    /* page increment */
    					);
    			
    			GridData gridData  = new GridData(SWT.FILL, SWT.FILL, /*grabExcessSpace*/true,/* grabExcessSpace */ true);
    			spinner.setLayoutData(gridData);

    			spinner.addModifyListener(new MyModifyListener());
    			
    			return composite;
        }
    	
    	Button getOkButton() {
    		// The OK button is looked up lazily, because it does not exist until the dialog's
    		// button bar has been created.
    		if (okButton == null)
    			okButton = getButton(IDialogConstants.OK_ID);
    		return okButton;
    	}
    	
    	int getQvalue() {
    		return qvalue;
    	}
    	
    	@Override
    	protected void okPressed() {
    		// The spinner's selection is read here, since the widget is disposed once the dialog
    		// closes.
    		qvalue = spinner.getSelection();
    		super.okPressed();
    	}
    }
    // End QValueDialog
   
}
