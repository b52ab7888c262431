/*
 * Shows an enumerated build option as a label plus a selection combo. Each item's text is the raw
 * value followed by an optional description, taken from a description element in the option's
 * metadata. Two arrays share each index: options holds the display strings shown in the combo, and
 * optionValues holds the raw values. A selection index therefore maps back to the raw value, and
 * that raw value is fired in change events and written to the preference store. Loading goes the
 * other way: it finds the display string of the stored value in the combo.
 */
package com.ti.ccstudio.project.ui.internal.options;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.ui.internal.properties.temp.IEnumeratedOption;
import com.ti.common.project.ui.internal.options.ToolTipProvider;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.utils.ui.controls.ControlFactory;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Description: Custom Combo Options data binding class
 */
@SuppressWarnings("restriction")
public class CustomComboFieldEditor extends FieldEditor implements
        ICustomBuildOptionEditor2, IEnumeratedOption {

    private String[] options = new String[0];
    private List<String> optionValues;
    private String selected;
    private Combo optionSelector;
    private String tooltip;

    private Map<String, String> optDefs = new HashMap<String, String>();

    private String command;

    private String selectedName;

    @Override
    public boolean init(IOption option, String extraArgument,
            String preferenceName, Composite parent) {

        try {
            // A BuildException here leaves selectedName and command as they were.
            String selId = option.getSelectedEnum();
            selectedName = option.getEnumName(selId);
            command = option.getCommand();

        } catch (BuildException e) {
        }

        String[] enumNames = option.getApplicableValues();
        Vector<String> enumValidList = new Vector<String>();

        for (int i = 0; i < enumNames.length; i++) {
            enumValidList.add(enumNames[i]);
        }

        String[] enumValidNames = new String[enumValidList.size()];
        enumValidList.copyInto(enumValidNames);
        parseMetaData(extraArgument);
        setOptions(enumValidNames);

        String tooltipHoverStr = TextProcessor.process(option.getToolTip());

        init(preferenceName, option.getName());
        createControl(parent);
        // The tooltip is set after createControl because it attaches to the combo and the label,
        // which exist only then.
        setToolTip(tooltipHoverStr);

        String contextId = option.getContextId();
        // Context help is attached only when the option names a non-empty context id.
        if (!contextId.equals("")) {
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(optionSelector, contextId);
        }

        return true;
    }

    /*
     * Fill the grid layout for this field editor, overriding the one defined in
     * the super class
     * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite, int)
     */
    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = numColumns;
        // The parent composite itself is stretched across all columns.
        parent.setLayoutData(gd);

        Label label = getLabelControl(parent);
        GridData labelData = new GridData();
        labelData.horizontalSpan = 1;
        labelData.grabExcessHorizontalSpace = false;
        label.setLayoutData(labelData);

        optionSelector = ControlFactory.createSelectCombo(parent, getOptions(),
                getOptionDisplayString(selected));

        GridData selectorData = (GridData) optionSelector.getLayoutData();
        selectorData.horizontalSpan = numColumns - 1;
        selectorData.grabExcessHorizontalSpace = true;
        optionSelector.setLayoutData(selectorData);

        optionSelector.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                String oldValue = selected;
                int index = optionSelector.getSelectionIndex();
                // The combo shows display strings, but selected receives the raw value at the same
                // index in optionValues; no selection gives an empty string. The event fires even
                // when the value is unchanged.
                selected = (index == -1) ? new String() : optionValues
                        .get(index);
                setPresentsDefaultValue(false);
                fireValueChanged(VALUE, oldValue, selected);
            }
        });

    }

    @Override
    protected void doStore() {
        int index = optionSelector.getSelectionIndex();
        // The selection is read again from the combo rather than taken from the field, so the
        // stored string matches what is shown.
        selected = (index == -1) ? new String() : optionValues.get(index);
        getPreferenceStore().setValue(getPreferenceName(), selected);
    }

    @Override
    public Control[] getToolTipSources() {
        return null;
    }

    @Override
    public Control getAdjustedLabelControl() {
        return _getLabelControl();
    }

    @Override
    public Composite getAdjustedFieldEditorParent() {
        return null;
    }

    private Control _getLabelControl() {
        return getLabelControl();
    }

    @Override
    public void setOptions(String[] options) {
        for (int i = 0; i < options.length; i++) {
            // This rewrites the caller's array in place, and optionValues is backed by that same
            // array through Arrays.asList.
            options[i] = TextProcessor.process(options[i]);
        }

        optionValues = Arrays.asList(options);
        this.options = new String[optionValues.size()];

        int optionIndex = 0;
        for (String enumValue : options) {
            // The display strings are built from optDefs, which parseMetaData fills before init
            // calls setOptions, so they include the descriptions.
            this.options[optionIndex++] = this
                    .getOptionDisplayString(enumValue);
        }
    }

    public String[] getOptions() {
        return this.options;
    }

    private String getDescription(String metaData) {
        if (metaData == null)
            return null;

        // Wrapping the metadata in a body element lets a fragment with several top-level elements
        // parse as one document.
        metaData = MessageFormat.format("<body>{0}</body>", metaData);
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                .newInstance();

        try {
            // Refuse DOCTYPE declarations so no external entities get resolved
            docBuilderFactory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl", true);
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new ByteArrayInputStream(metaData
                    .getBytes()));
            Element root = doc.getDocumentElement();
            if (root == null)
                return null;
            // Only the text of the first description element is used; an error while parsing is
            // logged and yields null.
            NodeList groupNodes = root.getElementsByTagName("description");
            for (int i = 0; i < groupNodes.getLength(); i++) {
                Node groupNode = groupNodes.item(i);
                return groupNode.getTextContent();
            }
        } catch (Exception x) {
            ProjectCorePlugin.log(x);
        }
        return null;
    }

    /**
     * @see com.ti.ccstudio.project.ui.internal.properties.temp.IEnumeratedOption#setToolTip(String)
     */
    @Override
    public void setToolTip(String tooltip) {
        this.tooltip = tooltip;
        // To control Tooltip windows
        new ToolTipProvider(optionSelector, tooltip);
        new ToolTipProvider(this.getLabelControl(), tooltip);
    }

    @Override
    public String getSelection() {
        return selected;
    }

    /*
     * @see org.eclipse.jface.preference.FieldEditor#adjustForNumColumns(int)
     */
    @Override
    protected void adjustForNumColumns(int numColumns) {
        GridData gd = (GridData) optionSelector.getLayoutData();
        // The combo spans all columns but the one kept for the label.
        gd.horizontalSpan = numColumns - 1;
        gd.grabExcessHorizontalSpace = true;
    }

    /*
     * @see org.eclipse.jface.preference.FieldEditor#doLoad()
     */
    @Override
    protected void doLoad() {
        optionSelector.removeAll();
        optionSelector.setItems(getOptions());
        // selected keeps the stored raw string even when no item matches. It is refreshed from the
        // combo on the next selection or store.
        selected = getPreferenceStore().getString(getPreferenceName());

        // Indicates the first selection when nothing is selected
        int index = optionSelector.indexOf(getOptionDisplayString(selected));
        optionSelector.select((index >= 0) ? index : 0);
    }

    /*
     * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
     */
    @Override
    protected void doLoadDefault() {
        doLoad();
    }

    /*
     * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
     */
    @Override
    public int getNumberOfControls() {
        return 2;
    }

    private void parseMetaData(String metaData) {
        String nodeDescription = getDescription(metaData);

        if (nodeDescription != null) {

            // Existing definitions are cleared only when a description is found; otherwise the
            // earlier map stays.
            optDefs.clear();
            for (String valuePair : nodeDescription.split("\\;")) {
                String[] args = valuePair.split("=");
                // Each "value=text" pair becomes a definition. For example, "O2=full;O0=none"
                // gives O2→full and O0→none; a pair such as "a=b=c" splits into three parts and is
                // skipped.
                if (args.length == 2) {
                    optDefs.put(args[0], args[1]);
                }
            }
        } else {
            return;
        }
    }

    private String getOptionDisplayString(String value) {
        String definition = optDefs.get(value);
        // A value with no definition is shown as itself, and a null value with none gives null.
        if (value == null && definition == null)
            return null;
        if (definition == null) {
            return value;
        }
        // With a definition the value and text are joined by a space: "O2" with "full" gives "O2
        // full". A definition equal to the value is shown once.
        return definition.equals(value) ? definition : value + " "
                + definition;
    }
}
