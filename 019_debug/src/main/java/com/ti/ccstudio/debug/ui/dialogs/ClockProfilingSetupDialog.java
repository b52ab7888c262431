package com.ti.ccstudio.debug.ui.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IProfileClockManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ClockProfilingSetupDialog extends Dialog {

    /**
     * Settings key for the auto reset choice; the name is kept as is so stored settings still
     * match.
     */
    public static final String REST_BUTTON_ID = "ClockProfilingSetupDialog.REST_BUTTON_ID"; //$NON-NLS-1$
    
    private String dlgTitle; // dialog title

    private Combo countBox; // combo box to store text value of clock event
    private String countText = null; // clock event text

    private Button manualResetRadioButton, autoResetRadioButton; // radio buttons for clock reset

    private int clockEventType; // clock event type
    private boolean autoResetOption;// auto reset or Manual reset

    private IDialogSettings dialogSettings = null;

    private ThreadDMContext threadDmc = null;

    /**
     * These ids and labels are not used by the code shown here.
     */
    static int LOAD_MEMORY_ID = IDialogConstants.CLIENT_ID + 1;
    static int SAVE_MEMORY_ID = IDialogConstants.CLIENT_ID + 2;
    
    static String LOAD_MEMORY_LABEL = "Load Memory"; //$NON-NLS-1$
    static String SAVE_MEMORY_LABEL = "Save Memory"; //$NON-NLS-1$
    
    static String NO_EVENT = "None"; //$NON-NLS-1$

    /**
     * sybolsOperation is accepted but not stored.
     */
    public ClockProfilingSetupDialog(Shell parentShell, String title, boolean sybolsOperation,
            ThreadDMContext threadDmc) {
        super(parentShell);
        dlgTitle = title;
        this.threadDmc = threadDmc;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        return createControls(composite);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(dlgTitle);
    }

    private Composite createControls(Composite parent) {
        return createDialog(parent);
    }

    private Composite createDialog(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);

        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite countComposite = new Composite(composite, SWT.NONE);
        countComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        countComposite.setLayout(new GridLayout(2, false));

        // create dropdown box
        final Label l = new Label(countComposite, SWT.NONE);
        l.setText("Count:");
        countBox = new Combo(countComposite, SWT.DROP_DOWN | SWT.READ_ONLY);

        // Requires threadDmc and its task to be non-null; a null manager is handled below.
        IProfileClockManager profileClockManager = threadDmc.getTask().getProfileClockManager();

        // count the available clock events
        int eventCount = 0;

        if (profileClockManager != null) {
            eventCount = profileClockManager.getNumClockEvents();
        }

        // list the clock events, or a placeholder if there are none
        if (eventCount != 0) {

            String[] clockEvents = profileClockManager.getClockEvents();

            for (int i = 0; i < clockEvents.length; i++) {
                countBox.add(clockEvents[i]);
            }

            // The manager's current index is taken to fall within the list; an out of range index
            // leaves no selection.
            countBox.select(profileClockManager.getCurrentClockEvent());
        } else {
            this.countBox.add(NO_EVENT);
            this.countBox.select(0);
        }

        Group group = new Group(composite, SWT.NONE);
        group.setText("Reset Option");
        group.setLayout(new GridLayout(2, true));

        manualResetRadioButton = new Button(group, SWT.RADIO);
        manualResetRadioButton.setText("Manual");
        autoResetRadioButton = new Button(group, SWT.RADIO);
        autoResetRadioButton.setText("Auto");

        // Choose proper option
        if (profileClockManager != null && profileClockManager.getIsClockAutoReset()) {
            autoResetRadioButton.setSelection(true);
        } else {
            manualResetRadioButton.setSelection(true);
        }

        // adjust default
        restoreWidgetValues();
        
        return composite;
    }

    @Override
    protected void okPressed() {
        // Widgets must be read before super.okPressed closes the dialog and disposes them.
        saveData();
        saveWidgetValues();
        super.okPressed();
    }

    /**
     * Save data from the widgets.
     *
     */
    private void saveData() {
        countText = countBox.getText().trim();
        // The index matches the manager's event list, except that it is 0 for the "None"
        // placeholder.
        clockEventType = countBox.getSelectionIndex();
        autoResetOption = autoResetRadioButton.getSelection();

    }

    /**
     * Data container for this dialog.
     *
     */
    public static class Data {
        private String currentEventName; // clock event name
        private boolean autoResetEnabled; // auto reset enabled
        private int currentEvent; // clock event index

        /**
         * Explicit constructor
         *
         * @param parent the dialog to copy the data from
         */
        Data(ClockProfilingSetupDialog parent) {

            currentEventName = parent.countText;
            autoResetEnabled = parent.autoResetOption;
            currentEvent = parent.clockEventType;

        }

        /**
         * Get the clock event name
         *
         * @return the clock event name
         */
        public String getCurrentEventName() {
            return currentEventName;
        }

        public boolean getAutoResetOption() {
            return autoResetEnabled;
        }

        public int getCurrentEvent() {
            return currentEvent;
        }
    }

    /**
     * Get the data collected from this dialog. If the users performs a cancel, then this will
     * return null.
     *
     * @return The data collected or null.
     */
    public Data getData() {

        Data data = null;
        if (getReturnCode() == Window.OK) {
            data = new Data(this);
        }

        return data;
    }
    
    /**
     * Restore widget values using the IDialogSettings referenced by
     * {@link #getDialogSettings()}.
     * <p>
     * This method is called by the "createDialogArea(Composite)".
     */
    private void restoreWidgetValues() {
        IDialogSettings settings = getDialogSettings();

        if (settings != null) {
            // getBoolean returns false when the key was never stored, which unselects Auto.
            boolean restButtonSelection = settings.getBoolean(REST_BUTTON_ID);
            this.autoResetRadioButton.setSelection(restButtonSelection);
        }
    }

    /**
     * Save widget values with the IDialogSettings referenced by
     * {@link #getDialogSettings()}.
     * <p>
     * @return <code>true</code> success; otherwise <code>false</code>
     *         failure.
     */
    public boolean saveWidgetValues() {

        IDialogSettings settings = getDialogSettings();

        if (settings != null) {
            boolean restButtonSelection = this.autoResetRadioButton.getSelection();
            
            settings.put(REST_BUTTON_ID, restButtonSelection);

        }

        return true;
    }

    /**
     * Get the dialog settings.
     * <p>
     * The dialog settings is used to remember the user's most recent choices.
     * <p>
     * @return the dialog settings
     *         or <code>null</code> if none
     */
    private IDialogSettings getDialogSettings() {
        return this.dialogSettings;
    }
    
    /**
     * Set the dialog settings.
     * <p>
     * The dialog settings is used to remember the user's most recent choices.
     * <p>
     * @param settings the dialog settings
     */
    public void setDialogSettings(IDialogSettings settings) {
        this.dialogSettings = settings;
    }

}
