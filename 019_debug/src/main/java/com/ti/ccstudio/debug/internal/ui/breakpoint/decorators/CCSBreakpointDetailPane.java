package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.Messages;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.CCSBreakpointThreadOrganizer;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ColumnLabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers.ColumnLabelXmlParser;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;

import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDetailPane;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The CCS breakpoint detail pane is used to show the breakpoint details.
 */
public class CCSBreakpointDetailPane implements IDetailPane {

    /** The detail pane ID */
    final static String DETAIL_PANE_ID = CCSDebugUIPlugin.getUniqueIdentifier() + ".DETAIL_PANE_TYPE_ID"; //$NON-NLS-1$
    /** The text viewer associated with this detail pane. */
    private TextViewer fTextViewer;
    /** The document used to hold the selection information shown in this detail pane. */
    private IDocument fDetailDocument;

    /**
     * Get the display message based on the selected breakpoint.
     * 
     * @param bp - the selected breakpoint.
     * @return the display message.
     */
    private String getTheDisplayMessage(ICCSBreakpoint bp) {
        // The cast assumes every ICCSBreakpoint reaching this pane is a CCSBreakpoint; any other
        // implementation throws ClassCastException here, outside the try block.
        CCSBreakpoint ccsBp = (CCSBreakpoint) bp;
        String message = ""; //$NON-NLS-1$
        try {
            // The first line of the message is the attached thread name, or the "other" category
            // label when no thread is attached, matching how the breakpoints view groups
            // breakpoints.
            String threadName = CCSBreakpointUtils.getAttachedThread(ccsBp);
            if (threadName != null) {
                message += threadName + "\n"; //$NON-NLS-1$
            } else {
                message += CCSBreakpointThreadOrganizer.OtherCategoryLabel + "\n"; //$NON-NLS-1$ 
            }

            // add basic info
            message += "\tHardware: " + ccsBp.isHardware() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
            message += "\tEnabled: " + ccsBp.isEnabled() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$

            // One line is added per configured column, in the order the parser returns them, so
            // the pane lists the same fields as the breakpoints view columns.
            ColumnLabelInfo[] infos = ColumnLabelXmlParser.getInstance().getColumnLabelInfo();
            for (ColumnLabelInfo info : infos) {
                String colText = null;
                colText = BreakpointLabelProvider.getBreakpointLabel(ccsBp, info.fName);
                // Columns that have no value or show the invalid-marker label are left out rather
                // than printed as blank or placeholder lines.
                if (colText != null && !colText.equals(Messages.Breakpoint__InvalidMarkerLabel)) {
                    message += "\t" + info.fName + ": " + colText + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        } catch (Exception e) {
            // Any failure while building the text clears the whole message, so the pane shows
            // nothing instead of a partial list of fields.
            message = ""; //$NON-NLS-1$
        }
        return message;
    }

    /**
     * Get/Create the detail document.
     * 
     * @return the detail document.
     */
    private IDocument getDetailDocument() {
        // The document is created lazily and kept for the life of the pane, so display() can run
        // before createControl() and its text still appears once the viewer is attached.
        if (fDetailDocument == null) {
            fDetailDocument = new Document();
        }
        return fDetailDocument;
    }

    /**
     * Create the text viewer for this pane.
     */
    private void createTextViewer(Composite parent) {
        // Create the text viewer
        fTextViewer = new TextViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        // Set the document
        fTextViewer.setDocument(getDetailDocument());
        // Set the font for the detail pane widget.
        fTextViewer.getTextWidget().setFont(JFaceResources.getFont(IDebugUIConstants.PREF_DETAIL_PANE_FONT));
        // Update the word wrap option
        fTextViewer.getTextWidget().setWordWrap(
                DsfUIPlugin.getDefault().getPreferenceStore()
                        .getBoolean("org.eclipse.cdt.dsf.ui.detail_pane_word_wrap")); //$NON-NLS-1$
        // Set the viewer as read-only
        fTextViewer.setEditable(false);
        // Set the layout data for the text viewer
        Control control = fTextViewer.getControl();
        // Fill in both directions and grab the extra space, so the viewer takes up the whole
        // detail pane area.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        control.setLayoutData(gd);
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#init(org.eclipse.ui.IWorkbenchPartSite)
     */
    @Override
    public void init(IWorkbenchPartSite partSite) {
        // Do nothing
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public Control createControl(Composite parent) {
        // Create the text viewer
        createTextViewer(parent);
        // Return the text widget as the detail pane.
        return fTextViewer.getControl();
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#dispose()
     */
    @Override
    public void dispose() {
        if (fTextViewer != null && fTextViewer.getControl() != null) {
            // If we have a text viewer, and a control
            // with this text viewer, then dispose it (releasing SWT resources.)
            fTextViewer.getControl().dispose();
            // Clearing the field lets dispose() run again without touching a control that is
            // already disposed; the document is kept.
            fTextViewer = null;
        }
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#display(org.eclipse.jface.viewers.IStructuredSelection)
     */
    @SuppressWarnings("restriction")
    @Override
    public void display(IStructuredSelection selection) {
        // validate the selection
        if (null == selection || selection.getFirstElement() == null) {
            // clear the content
            getDetailDocument().set(""); //$NON-NLS-1$
            // An empty or null selection clears the old text, so details of a previously selected
            // breakpoint do not linger.
            return;
        }

        // generate the message
        Object element = selection.getFirstElement();
        // Entries in the thread-organized view wrap the breakpoint in a VM context; unwrap it so
        // both kinds of entry show the same details.
        if (element instanceof CCSBreakpointVMContext) {
            element = ((CCSBreakpointVMContext) element).getBreakpoint();
        }

        // Any other element leaves the previous text in place.
        if (element instanceof ICCSBreakpoint) {
            ICCSBreakpoint bp = (ICCSBreakpoint) element;
            getDetailDocument().set(getTheDisplayMessage(bp));
        }
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#setFocus()
     */
    @Override
    public boolean setFocus() {
        // Returning false reports that this pane did not take focus.
        return false;
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#getID()
     */
    @Override
    public String getID() {
        return DETAIL_PANE_ID;
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#getName()
     */
    @Override
    public String getName() {
        return com.ti.ccstudio.debug.internal.ui.breakpoint.Messages.Breakpoint__DetailPane_Name;
    }

    /**
     * @see org.eclipse.debug.ui.IDetailPane#getDescription()
     */
    @Override
    public String getDescription() {
        // The description returns the pane name as well, so both calls give the same text.
        return com.ti.ccstudio.debug.internal.ui.breakpoint.Messages.Breakpoint__DetailPane_Name;
    }
}
