/*
 * Builds a breakpoint-property form from a list of widget descriptions, lays the controls out in a
 * grid of fColCount columns and reports the entered values to a listener. createControls turns
 * each description into an SWT control and stores the description as that control's data.
 * updateControlState, compareCondition and storeData later read the id, conditions and type of
 * each control back from that data. Each key release, combo selection, check box toggle or file
 * choice re-runs updateControlState, which enables or disables controls from the current text of
 * others. storeData gathers the ids and texts of enabled non-label controls into two parallel
 * arrays and hands them to the listener.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.internal.ui.breakpoint.INewBreakpointListener;
import com.ti.ccstudio.debug.internal.ui.breakpoint.Messages;
import com.ti.ccstudio.debug.internal.ui.breakpoint.NewBpMenuException;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.BreakpointUIUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.CheckBoxInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.ComboBoxInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.EnableConditionInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.FileBrowseInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.IGetTextOverride;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.LabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.TextInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.WidgetInfo;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.SymbolCompletionProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewBreakpointDialog extends AbstractBaseDialog
{
    /**
     * Number of grid columns; also the row length after which createControls restarts its width
     * sum.
     */
    int fColCount;
    /**
     * Descriptions in layout order; an entry of any type other than the five handled ones gets no
     * control.
     */
    WidgetInfo[] fWidgets;
    boolean fAutoSubmit;
    IGetTextOverride fTextOverride;
    /**
     * One control per created widget, each carrying its WidgetInfo as data; null until
     * createControls runs.
     */
    Control[] fControls;

    /**
     * Read-only text field paired with a push button that opens a file chooser filtered by the
     * names and extensions given through setFilter.
     */
    private class FileBrowse extends Composite{
        Text fText;
        Button fButton;
        String[] fFilterExtension = new String[0];
        String[] fFilterName = new String[0];
        public FileBrowse(Composite parent)
        {
            super(parent, SWT.NO_FOCUS);
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight=0;
            layout.marginWidth=0;
            layout.horizontalSpacing=0;
            layout.verticalSpacing=0;
            setLayout(layout);
            fText = new Text(this, SWT.SINGLE|SWT.BORDER|SWT.READ_ONLY);
            fButton = new Button(this, SWT.PUSH);
            fButton.setText("...");
            fButton.addSelectionListener(new SelectionListener(){

                public void widgetDefaultSelected(SelectionEvent e)
                {
                    
                }

                public void widgetSelected(SelectionEvent e)
                {
                    FileDialog dlg = new FileDialog(fButton.getShell());
                    dlg.setFilterExtensions(fFilterExtension);
                    dlg.setFilterNames(fFilterName);
                    String file = dlg.open();
                    // A cancelled chooser returns null, leaving the previous path in place.
                    if (file != null){
                        setText(file);
                        // Re-evaluates enable conditions, since other controls may depend on the
                        // chosen file.
                        updateControlState();
                    }
                }
                
            });
        }
        
        /**
         * Splits the given width between the two children: the button is fixed at 20 and the text
         * gets the rest, so a hint of 200 gives a 180-wide text field. Only widthHint and
         * heightHint of the argument are used.
         */
        public void setLayoutData(GridData layoutData){
            GridData data = new GridData();
            data.widthHint = layoutData.widthHint-20;
            data.heightHint = layoutData.heightHint;
            fText.setLayoutData(data);
            data = new GridData();
            data.minimumWidth = 20;
            data.widthHint = 20;
            data.heightHint = layoutData.heightHint;
            data.verticalAlignment = SWT.FILL;
            fButton.setLayoutData(data);
        }
        
        public void setText(String text){
            fText.setText(text);
            fText.setToolTipText(text);
        }
        public void setFilter(String[] filterName, String[] filterExtension)
        {
            fFilterExtension = filterExtension;
            fFilterName = filterName;
        }
    }
    
    /**
     * Parallel arrays filled by storeData: the value at index i belongs to the id at index i. Both
     * are empty until the first submit.
     */
    String[] fSubmittedIds = new String[0];
    String[] fSubmittedValues = new String[0];
    
    /**
     * Only one listener is kept; addListener replaces any previous one.
     */
    INewBreakpointListener fListener;
    
    public NewBreakpointDialog(Shell shell, String name, int colCount, WidgetInfo[] widgets, boolean autoSubmit)
    {
        this(shell, name, colCount, widgets, autoSubmit, null);
    }
    
    /**
     * textOverride may be null, in which case text fields show their description text unchanged.
     */
    public NewBreakpointDialog(Shell shell, String name, int colCount, WidgetInfo[] widgets, boolean autoSubmit, IGetTextOverride textOverride)
    {
        super(shell, name);
        fColCount = colCount;
        fWidgets = widgets;
        fAutoSubmit = autoSubmit;
        fTextOverride = textOverride;
    }
    
    public void addListener(INewBreakpointListener listener)
    {
        fListener = listener;
    }
    
    protected void createControls(Composite parent)
    {
        GridLayout layout = new GridLayout(fColCount, false);
        parent.setLayout(layout);

        ArrayList<Control> controls = new ArrayList<Control>();

        // maxWidth is the widest row, found by summing width hints and restarting the sum after
        // every fColCount widgets. With two columns and hints 50, 100, 80, 40 the rows sum to 150
        // and 120, so maxWidth is 150.
        int maxWidth = 0;
        int width = 0;
        for (int i=0; i<fWidgets.length; i++)
        {
            width += fWidgets[i].getWidthHint();
            if (width > maxWidth)
            {
                maxWidth = width;
            }
            if ((i+1)%fColCount == 0)
            {
                width = 0;
            }

            if (fWidgets[i] instanceof LabelInfo)
            {
                controls.add(createLabel(parent, (LabelInfo)fWidgets[i]));
            }
            else if (fWidgets[i] instanceof TextInfo)
            {
                controls.add(createText(parent, (TextInfo)fWidgets[i]));
            }
            else if (fWidgets[i] instanceof CheckBoxInfo)
            {
                controls.add(createCheckBox(parent, (CheckBoxInfo)fWidgets[i]));
            }
            else if (fWidgets[i] instanceof ComboBoxInfo)
            {
                controls.add(createCombo(parent, (ComboBoxInfo)fWidgets[i]));
            }
            else if (fWidgets[i] instanceof FileBrowseInfo)
            {
                controls.add(createFileBrowse(parent, (FileBrowseInfo)fWidgets[i]));
            }
        }
        // Must be assigned before updateControlState runs, since that method iterates this array.
        fControls = controls.toArray(new Control[controls.size()]);
        // The info message wraps at maxWidth minus 25, so it stays no wider than the widest row of
        // controls.
        createInfoLabel(parent, maxWidth);
        
        Control[] tabList = parent.getTabList();
        // Preselects the text of the first tab stop when it is a Text, so typing replaces the
        // initial value.
        if (tabList.length > 0 && tabList[0] instanceof Text)
        {
            ((Text)tabList[0]).selectAll();
        }
        
        // Applies the enable conditions to the initial values before the dialog is shown.
        updateControlState();
        
        // In auto-submit mode painting is suspended and the OK handling is queued on the display
        // thread. It runs once this method has returned and the controls exist, submitting the
        // initial values and closing without user input.
        if(fAutoSubmit) {
            getShell().setRedraw(false);
            Runnable r = new Runnable() {      
                public void run() {
                    okPressed();
                    close();
                }
            };
            PlatformUI.getWorkbench().getDisplay().asyncExec(r);
        }
        
    }

    protected void initializeControls()
    {
        

    }
    
    /**
     * Collects only enabled controls that are not labels, so controls switched off by their
     * conditions are left out of both arrays.
     */
    protected boolean storeData()
    {
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        for (int i=0; fControls != null && i<fControls.length; i++) {
            WidgetInfo widgetInfo = (WidgetInfo)fControls[i].getData();
            if (!(widgetInfo instanceof LabelInfo) && fControls[i].isEnabled())
            {
                ids.add(widgetInfo.getId());
                values.add(getControlText(fControls[i]));
            }
        }
        fSubmittedIds = ids.toArray(new String[ids.size()]);
        fSubmittedValues = values.toArray(new String[values.size()]);
        if (fListener != null)
        {
            try {
                fListener.submitChanges(fSubmittedIds, fSubmittedValues);
            }
            catch (NewBpMenuException e)
            {
                BreakpointUIUtils.showMessageBox(e.getMessage(), getShell());
                // A listener failure is shown to the user, and the exception's own flag becomes
                // the return value instead of true.
                return e.getCloseDialog();
            }
        }
        return true;
    }



    /**
     * A width hint of -1 leaves the default, and labels never get a hint. Combos get 15 less than
     * requested, so a hint of 100 becomes 85.
     */
    GridData createGridData(WidgetInfo info)
    {
        GridData data = new GridData();
        if (!(info instanceof LabelInfo) && info.getWidthHint() != -1)
        {
            data.widthHint = info instanceof ComboBoxInfo ? info.getWidthHint() - 15 : info.getWidthHint();
        }
        data.horizontalAlignment = info.getHorizontalAlign();
        data.verticalAlignment = info.getVerticalAlign();
        data.horizontalSpan = info.getHorizontalSpan();
        data.verticalSpan = info.getVerticalSpan();
        return data;
    }

    Label createLabel(Composite parent, LabelInfo info)
    {
        Label label = new Label(parent, SWT.HORIZONTAL);
        label.setText(info.getText());
        // Each control creator stores its WidgetInfo as control data; the casts in storeData,
        // updateControlState and compareCondition depend on it.
        label.setData(info);
        GridData data = createGridData(info);
        label.setLayoutData(data);
        return label;
    }

    Text createText(Composite parent, TextInfo info)
    {
        final Text text = new Text(parent, SWT.BORDER|SWT.SINGLE);
        String infoText = info.getText();
        // The override changes only the displayed starting text; the tooltip keeps the original
        // until the first key release.
        if (fTextOverride != null)
        {
            infoText = fTextOverride.getText(infoText);
        }
        text.setText(infoText);
        text.setToolTipText(info.getText());
        text.setData(info);
        text.setLayoutData(createGridData(info));
        text.addKeyListener(new KeyListener(){

            public void keyPressed(KeyEvent e)
            {
                
            }

            public void keyReleased(KeyEvent e)
            {
                text.setToolTipText(text.getText());
                // Each key release re-evaluates enable conditions, so dependent controls follow
                // typing immediately.
                updateControlState();
            }
            
        });
        text.addFocusListener(new FocusListener(){

            public void focusGained(FocusEvent e)
            {
                text.selectAll();
            }

            public void focusLost(FocusEvent e)
            {
            }
            
        });
        // System property for controlling symbol content proposals
        if (System.getProperty("disableBpSymAutoComplete")==null) {
            // Setting the disableBpSymAutoComplete system property to any value skips completion,
            // and without an active debug thread no completion is attached either.
            ThreadDMContext thread = DebugUIUtils.getActiveDebugThreadDMContext();
            if (thread!=null) {
                // Associate symbol completion proposals with the text widget 
                new SymbolCompletionProvider(text, thread);
            }
        }
        return text;
    }

    Combo createCombo(Composite parent, ComboBoxInfo info)
    {
        // Read-only, so the user can only pick one of the listed choices; the starting text comes
        // from the description.
        final Combo combo = new Combo(parent, SWT.DROP_DOWN|SWT.READ_ONLY);
        String[] choiceList = info.getChoiceList();
        for (int i = 0; i < choiceList.length; i++)
        {
            combo.add(choiceList[i]);
        }
        combo.setText(info.getText());
        combo.setToolTipText(info.getText());
        combo.setData(info);
        combo.setLayoutData(createGridData(info));
        combo.addSelectionListener(new SelectionListener(){

            public void widgetDefaultSelected(SelectionEvent e)
            {
                
            }

            public void widgetSelected(SelectionEvent e)
            {
                // The tooltip follows the selected choice before conditions are re-evaluated.
                combo.setToolTipText(combo.getText());
                updateControlState();                
            }
            
        });
        return combo;
    }

    Button createCheckBox(Composite parent, CheckBoxInfo info)
    {
        Button checkBox = new Button(parent, SWT.CHECK);
        checkBox.setText(info.getText());
        if (info.getLeftAligned())
        {
            checkBox.setAlignment(SWT.LEFT);
        }
        else
        {
            checkBox.setAlignment(SWT.RIGHT);
        }
        checkBox.setSelection(info.getChecked());
        checkBox.setData(info);
        checkBox.setLayoutData(createGridData(info));
        checkBox.addSelectionListener(new SelectionListener(){

            public void widgetDefaultSelected(SelectionEvent e)
            {
                
            }

            public void widgetSelected(SelectionEvent e)
            {
                
                // Toggling re-evaluates conditions; a check box's value is compared as "true" or
                // "false".
                updateControlState();
            }
            
        });
        return checkBox;
    }

    FileBrowse createFileBrowse(Composite parent, FileBrowseInfo info)
    {
        FileBrowse fileBrowse = new FileBrowse(parent);
        fileBrowse.setText(info.getText());
        fileBrowse.setData(info);
        fileBrowse.setLayoutData(createGridData(info));
        String[] filterName = info.getFilterName();
        String[] filterExtension = info.getFilterExtension();
        fileBrowse.setFilter(filterName, filterExtension);
        info.getDefaultFilter();
        return fileBrowse;
    }

    /**
     * Spans all columns, so it sits on its own row below the form, with the info icon top-aligned
     * beside the wrapped message.
     */
    Composite createInfoLabel(Composite parent, int width)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridData data = new GridData();
        data.horizontalSpan = fColCount;
        composite.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginTop = 5;
        layout.numColumns = 2; 
        composite.setLayout(layout);
        Label icon = new Label(composite, SWT.NONE);
        data = new GridData();
        data.verticalAlignment = SWT.TOP;
        icon.setLayoutData(data);
        icon.setImage(CCSDebugUIPlugin.getDefault().getImage("IMG_INFO")); //$NON-NLS-1$
        Label info = new Label(composite, SWT.WRAP);
        data = new GridData();
        data.widthHint = width-25;
        info.setLayoutData(data);
        info.setText(Messages.Breakpoint__AdditionalPropertiesMessage);
        info.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
        return composite;
    }
    
    /**
     * Evaluate and update each control. If it has a condition that evaluates to false, set it to unchangeable. Otherwise, set it to changeable.
     */
    void updateControlState()
    {
        // Controls whose description has no conditions are never enabled or disabled here and keep
        // their current state.
        for (int i=0; i<fControls.length; i++)
        {
            WidgetInfo widgetInfo = (WidgetInfo)fControls[i].getData();
            EnableConditionInfo[] conditions = widgetInfo.getConditions();
            if (conditions != null && conditions.length > 0)
            {
                fControls[i].setEnabled(compareCondition(conditions));
            }
        }
    }

    /**
     * Check whether at least one condition is true.
     * @param conditions
     * @return
     */
    private boolean compareCondition(EnableConditionInfo[] conditions)
    {
        // Returns true as soon as any control whose id matches a condition shows text equal,
        // ignoring case, to one of that condition's values. For example, a condition on id "type"
        // with values "Read" and "Write" is met when that combo shows "write". If no control has a
        // matching id the result is false, so the dependent control is disabled.
        for (int i=0; i<fControls.length; i++)
        {
            WidgetInfo widgetInfo = (WidgetInfo)fControls[i].getData();
            String id = widgetInfo.getId();
            for (int j=0; j<conditions.length; j++)
            {
                if (conditions[j].getId().equals(id))
                {
                    String value = getControlText(fControls[i]);
                    String[] values = conditions[j].getValues();
                    for (int k=0; k<values.length; k++)
                    {
                        if (value.equalsIgnoreCase(values[k]))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }



    private String getControlText(Control control)
    {
        try
        {
            // File fields are read from their inner text field, since the composite has no getText
            // method.
            if (control instanceof FileBrowse)
            {
                return ((FileBrowse)control).fText.getText();
            }
            String getText = "getText";
            // Check boxes report their selection state, so conditions and submitted values see
            // "true" or "false" as Boolean.toString gives them.
            if (control instanceof Button && (control.getStyle()&SWT.CHECK) != 0)
            {
                getText = "getSelection";
            }
            // Other controls are read reflectively through a public no-argument getText method,
            // which Label, Text and Combo provide.
            Method method = control.getClass().getMethod(getText);
            Object object = method.invoke(control);
            return object.toString();
        }
        catch (SecurityException e)
        {
        }
        catch (NoSuchMethodException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InvocationTargetException e)
        {
        }

        // Any reflection failure yields an empty string rather than an exception.
        return "";
    }
}
