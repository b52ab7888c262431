/*
 * Shows a primary-modal dialog that asks the user to pick one option from a supplied collection
 * before an optimization analysis starts on a project, and exposes the choice through
 * getSelectedOption. createDialogArea builds a label, a read-only combo and a note naming the
 * project, then calls initializeControls. That method stores each option under its display string
 * as a combo data key. handleSelectionChanged turns the combo's current text back into
 * selectedOption, both for the initial first entry and for each later user pick. The OK button is
 * relabelled as the start button.
 */
package com.ti.ccstudio.project.ui.views.internal.optassist;

import com.ti.ccstudio.project.core.internal.build.ProjectAdviceManager.OptionData;
import com.ti.ccstudio.project.ui.views.internal.ProjectViewsMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class StartOptimizationAnalysisDialog extends Dialog {

    /** The project passed at construction. */
    private final IProject project;

    /** The options. */
    private final Collection<OptionData> optionMenu;

    /** The combo. */
    private Combo cbo;

    /** The selected option. */
    private OptionData selectedOption;

    /**
     * Constructor.
     *
     * @param project
     *            the project
     * @param optionMenu
     *            the option menu
     * @param parentShell
     *            the parent shell
     */
    protected StartOptimizationAnalysisDialog(final IProject project,
            final Collection<OptionData> optionMenu,
            final Shell parentShell) {
        super(parentShell);
        // PRIMARY_MODAL blocks input to the parent shell while the dialog is open, and RESIZE lets
        // the user enlarge the wrapping note.
        setShellStyle(SWT.TITLE | SWT.BORDER | SWT.CLOSE
                | SWT.PRIMARY_MODAL | SWT.RESIZE);
        this.project = project;
        this.optionMenu = optionMenu;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        // set title of dialog
        newShell.setText(ProjectViewsMessages.startOptimizationAnalysisDialog_title);
    }

    /**
     * @return {@link OptionData}
     */
    public OptionData getSelectedOption() {
        // Null until createDialogArea has run. After that it holds the option for the combo's last
        // selection and stays readable after the dialog closes.
        return selectedOption;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        super.createButtonsForButtonBar(parent);
        // getButton only finds the OK button after super has created it, so the relabel must
        // follow the super call.
        getButton(Window.OK)
                .setText(ProjectViewsMessages.startOptimizationAnalysisDialog_btn_start);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Label lbl = new Label(dialogArea, SWT.NONE);
        lbl.setText(ProjectViewsMessages.startOptimizationAnalysisDialog_message);

        cbo = new Combo(dialogArea, SWT.READ_ONLY);
        GridData gdCbo = new GridData(SWT.FILL, SWT.TOP, true, false);
        // The height hint is computed from the number of options, so the combo's requested height
        // depends on the collection's size.
        gdCbo.heightHint = CommonUIUtil.computeListHeight(optionMenu.size());
        cbo.setLayoutData(gdCbo);
        cbo.addSelectionListener(new SelectionAdapter() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Keeps selectedOption in step with each user pick, so getSelectedOption never
                // needs to read the combo after it is disposed.
                handleSelectionChanged();
            }
        });

        CommonUIUtil.createSpace(dialogArea);

        Composite cmpNote = new Composite(dialogArea, SWT.NONE);
        cmpNote.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Two columns put the bold note heading and its wrapping text side by side.
        GridLayout glCmpNote = new GridLayout(2, false);
        glCmpNote.marginWidth = 0;
        glCmpNote.marginHeight = 0;
        cmpNote.setLayout(glCmpNote);

        Label lblNote = new Label(cmpNote, SWT.WRAP);
        lblNote.setText(ProjectViewsMessages.startOptimizationAnalysisDialog_note);
        lblNote.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DIALOG_FONT));
        lblNote.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

        Label lblNoteText = new Label(cmpNote, SWT.WRAP);
        // The project's name is bound into the placeholder of the note message.
        lblNoteText.setText(NLS.bind(
                ProjectViewsMessages.startOptimizationAnalysisDialog_noteText,
                project.getName()));
        GridData gdNote = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A SWT.WRAP label only wraps when given a width. Without this hint it would request its
        // full single-line width and stretch the dialog.
        gdNote.widthHint = 450;
        lblNoteText.setLayoutData(gdNote);
        // Must run after cbo exists, because initializeControls fills the combo and reads back its
        // selection.
        initializeControls();
        return dialogArea;
    }

    /**
     * Initialize controls.
     */
    private void initializeControls() {
        // The display string doubles as the key for Combo.setData(String, Object). Two options
        // with the same display string therefore share one key, and both entries resolve to the
        // later option.
        for (OptionData od : optionMenu) {
            String displayString = OptimizerAssistantView.getLongOptionDisplayString(od);
            cbo.add(displayString);
            cbo.setData(displayString, od);
        }
        // select does not fire a selection event, so handleSelectionChanged is called directly to
        // set the initial selectedOption. With no items, select(0) selects nothing.
        cbo.select(0);
        handleSelectionChanged();
    }

    /**
     * Handle selection changed.
     */
    private void handleSelectionChanged() {
        // Looks up the visible text among the keys stored by initializeControls to get back the
        // matching OptionData.
        selectedOption = (OptionData) cbo.getData(cbo.getText());
    }

}
