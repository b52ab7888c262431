package com.ti.ccstudio.project.ui.internal.options;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.ui.internal.properties.temp.IEnumeratedOption;
import com.ti.common.project.ui.internal.options.ToolTipProvider;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A FieldEditor implementation that displays a Scale (slider) over the
 * enumerated values of an option, with a text box showing the selected name
 * and min/max labels below the scale.
 */

@SuppressWarnings("restriction")
public class ScaleOptionEditor
    extends FieldEditor
    implements ICustomBuildOptionEditor2, IEnumeratedOption
{
    private final static String STR_EMPTY = ""; //$NON-NLS-1$

    private Button chkLabel;

    private Scale scale;

    /** Name of compiler option (eg. -mv). */
    private String command;

    /** Valid enumerated names (eg. Valid values: 30, 40, 64p, 64x, 67). */
    private Vector<String> optionNames = new Vector<String>();

    private String maxLabelString;

    private String minLabelString;

    private String tooltip;

    /** Current selected value that is a name (eg. 30, 40, 64p, 64x, 67) as opposed to a value (eg. -mv64p) */
    private String selectedName;

    /** Main composite for this editor. */
    private Composite sliderControl;

    private Text sliderText;

    /** Min artifact value (eg. 0, none) */
    private Label minLabel;

    /** Max artifact value (eg. +3dB) */
    private Label maxLabel;

    //--

    /**
     * Initialize properties from IOption.
     *
     * @param option The IOption handle.
     * @param extraArgument extra argument holding the min/max label descriptions
     * @param preferenceName preference name/key of this editor
     * @param parent parent composite of the controls
     * @return boolean Status of initialization, true=success.
     */
    public boolean init( IOption option, String extraArgument, String preferenceName, Composite parent ) {
        // Set selected value (as name).
        String selId = null;
        try {
            selId = option.getSelectedEnum();
            selectedName = option.getEnumName(selId);
            command = option.getCommand();
        }
        catch (BuildException x) {
            // Ignore
        }

        // Set valid values (as names)
        String[] enumNames = (String[])option.getApplicableValues();
        Vector<String> enumValidList = new Vector<String>();
        for (int i = 0; i < enumNames.length; i++) {
            enumValidList.add(enumNames[i]);
        }
        String[] enumValidNames = new String[enumValidList.size()];
        enumValidList.copyInto(enumValidNames);
        // Names must be loaded before parseMetaData and createControl, since both read optionNames
        // for defaults and the scale range.
        setOptions(enumValidNames);
        
        // Read the min/max label texts and pad them to a minimum width
        this.parseMetaData(extraArgument);
        // Pads min to at least 3 characters on the left and max to at least 4 on the right; "0"
        // becomes "  0" and "+3" becomes "+3  ".
        while (minLabelString.length() < 3) {
            minLabelString = " " + minLabelString;
        }
        while (maxLabelString.length() < 4) {
            maxLabelString = maxLabelString + " ";
        }
        
        // Get tooltip hover
        String tooltipHoverStr = TextProcessor.process(option.getToolTip());

        // Store preference name/key
        init(preferenceName, option.getName());

        // Create the controls
        createControl(parent);

        // Set tooltip.
        setToolTip(tooltipHoverStr);

        // Sets the HELP_CONTEXT_ID for this widget to that of the option's context id
    	String contextId = option.getContextId();
    	// getContextId is assumed non-null; only a non-empty id is registered with the help
    	// system.
    	if (!contextId.equals(STR_EMPTY)) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(scale, contextId);
    	}

        return true;
    }

    /** Get the label widget. */
    public Control getAdjustedLabelControl() {
        return _getLabelControl();
    }

    /**
     * No adjusted parent is provided.
     */
    public Composite getAdjustedFieldEditorParent() {
        return null;
    }

    /** No extra tooltip sources. */
    public Control[] getToolTipSources() {
        return null;
    }

    // Methods overridden from FieldEditor.
        public int getNumberOfControls()
        {
            // One column for the label and one for the slider composite.
            return 2;
        }

        /*
         * Used internally to adjust layout based on number of columns.
         */
        protected void adjustForNumColumns(int numColumns) {
            if (numColumns > 1) {
                Control control = _getLabelControl();
                int left = numColumns;
                if (control != null) {
                    ((GridData) control.getLayoutData()).horizontalSpan = 1;
                    left--;
                }
                ((GridData) sliderControl.getLayoutData()).horizontalSpan = left;
            }
            else {
                Control control = _getLabelControl();
                if (control != null) {
                    ((GridData) control.getLayoutData()).horizontalSpan = 1;
                }
                ((GridData) sliderControl.getLayoutData()).horizontalSpan = 1;
            }
        }

        /*
         * Places the label and the slider composite into the grid.
         */
        protected void doFillIntoGrid(Composite parent, int numColumns)
        {
            // The slider composite takes every column left after the label, or one when there is
            // only one column.
            int comboC = 1;
            if (numColumns > 1) {
                comboC = numColumns - 1;
            }

            Control control = _getLabelControl(parent);
            GridData gd = new GridData();
            gd.horizontalSpan = 1;
            control.setLayoutData(gd);

            control = getSliderControl(parent);
            gd = new GridData();
            gd.horizontalSpan = comboC;
            gd.horizontalAlignment = GridData.FILL;
            control.setLayoutData(gd);

            control.setFont( parent.getFont() );
        }


        /*
         * Loads the selected name from the preference store and updates the controls.
         */
        protected void doLoad()
        {
            // Reloads from the store, discarding any unsaved slider change.
            selectedName = getPreferenceStore().getString(getPreferenceName());

            updateUIControlsForValue(selectedName);
        }

        /*
         * For FieldEditors to interplay with preference store. Same story as in doLoad.
         */
        protected void doLoadDefault()
        {
            doLoad();
        }

        /*
         * Stores the selected name, or resets to the default when there is none.
         */
        protected void doStore()
        {
            // A null name clears the stored value back to the store's default rather than storing
            // null.
            if (selectedName == null) {
                getPreferenceStore().setToDefault(getPreferenceName());
            }
            else {
                getPreferenceStore().setValue(getPreferenceName(), selectedName);
            }
        }


        /*
         * Return the composite containing the markers and entry field controls,
         * creating it on first use.
         */
        private Composite getSliderControl(Composite parent)
        {
            // Created once; later calls, such as from setEnabled, return the same composite and
            // ignore the parent.
            if (sliderControl == null) {
                sliderControl = new Composite(parent, SWT.NONE);

                GridLayout layout = new GridLayout(2, false);
                layout.marginHeight = 0;
                layout.marginWidth = 0;
                layout.verticalSpacing = 0;
                layout.horizontalSpacing = 10;
                sliderControl.setLayout(layout);

                sliderText = new Text(sliderControl, SWT.NO_FOCUS);
                sliderText.setEditable(false);
                // Text is read-only and capped at 5 characters, with a 10-pixel width hint.
                sliderText.setTextLimit(5);
                GridData data = new GridData(10, SWT.DEFAULT);
                sliderText.setLayoutData(data);

                Composite scaleCompsite = new Composite(sliderControl, SWT.NONE);
                GridLayout scaleCompsiteLayout = new GridLayout();
                scaleCompsiteLayout.marginHeight = 0;
                scaleCompsiteLayout.marginWidth = 0;
                scaleCompsiteLayout.verticalSpacing = 0;
                scaleCompsiteLayout.horizontalSpacing = 0;
                scaleCompsite.setLayout(scaleCompsiteLayout);
                scaleCompsite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

                scale = new Scale(scaleCompsite, SWT.HORIZONTAL);
                scale.setFont(parent.getFont());
                scale.setMinimum(0);
                // Positions run 0 to size-1 so each scale position is an index into optionNames;
                // setOptions must run before the controls are created or the range is empty.
                scale.setMaximum(optionNames.size()-1);
                scale.setIncrement(1);
                scale.setPageIncrement(1);
                scale.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                scale.addSelectionListener(new SelectionListener() {
                    public void widgetSelected(SelectionEvent e) {
                        handleSliderChange(e);
                    }
                    public void widgetDefaultSelected(SelectionEvent e) {
                        handleSliderChange(e);
                    }
                    private void handleSliderChange(SelectionEvent e) {
                        // Change selection and text box as the user drags the scale.
                        String oldValue = selectedName;
                        int sliderValue = scale.getSelection();
                        // The range check guards against a selection outside the name list before
                        // indexing.
                        if (sliderValue >= 0 && sliderValue < optionNames.size()) {
                            selectedName = optionNames.get(sliderValue);
                            sliderText.setText(selectedName);
                            // Fire change
                            fireValueChanged(FieldEditor.VALUE, oldValue, selectedName);
                        }
                    }
                });
                scale.addMouseListener(new MouseListener() {
                    public void mouseDoubleClick(MouseEvent e) {
                    }
                    public void mouseDown(MouseEvent e) {
                    }
                    public void mouseUp(MouseEvent e) {
                    }
                });
                scale.addKeyListener(new KeyListener() {
                    public void keyPressed(KeyEvent e) {
                    }
                    public void keyReleased(KeyEvent e) {
                        switch (e.keyCode) {
                        default:
                            return;
                        }
                    }
                });

                Composite markerCompsite = new Composite(scaleCompsite, SWT.NONE);
                // One marker column per gap between scale positions, so the labels line up under
                // the ticks; with fewer than two names the column count is zero or negative.
                GridLayout markerCompsiteLayout = new GridLayout(optionNames.size()-1, true);
                markerCompsiteLayout.marginHeight = 0;
                markerCompsiteLayout.marginWidth = 0;
                markerCompsiteLayout.verticalSpacing = 0;
                markerCompsiteLayout.horizontalSpacing = 0;
                markerCompsite.setLayout(markerCompsiteLayout);
                markerCompsite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                Label noneLabel = new Label(markerCompsite, SWT.NONE);
                noneLabel.setText("None");
                noneLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                minLabel = new Label(markerCompsite, SWT.NONE);
                minLabel.setText(minLabelString);
                GridData minLabelData = new GridData(GridData.FILL_HORIZONTAL);
                // None takes one column and max takes one, so min spans the rest: with 5 names
                // there are 4 columns and min spans 2. Fewer than 4 names makes this span zero or
                // negative.
                minLabelData.horizontalSpan = optionNames.size()-3;
                minLabel.setLayoutData(minLabelData);
                maxLabel = new Label(markerCompsite, SWT.NONE);
                maxLabel.setText(maxLabelString);
                maxLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL));

                Composite fillControl = new Composite(sliderControl, SWT.NONE);
                GridLayout innerLayout = new GridLayout(1, false);
                innerLayout.marginHeight = 0;
                innerLayout.marginWidth = 0;
                innerLayout.marginBottom = 0;
                innerLayout.marginLeft = 0;
                innerLayout.marginRight = 0;
                innerLayout.marginTop = 0;
                innerLayout.verticalSpacing = 0;
                innerLayout.horizontalSpacing = 0;
                FillLayout fillLayout = new FillLayout();
                fillLayout.type = SWT.VERTICAL;
                fillLayout.marginHeight = 0;
                fillLayout.marginWidth = 0;
                fillLayout.spacing = 0;
                fillControl.setLayout(fillLayout);
            }
            return sliderControl;
        }

        /** Wrapper around method to get the label rather than depending on its name. */
        private Control _getLabelControl(Composite parent) {
            return getLabelControl(parent);
        }

        /** Wrapper around method to get the label rather than depending on its name. */
        private Control _getLabelControl() {
            return getLabelControl();
        }


        private void updateUIControlsForValue(String value) {
            if (value == null || value.trim().length() == 0) {
                // Attempt to set scale to None.
                int index = optionNames.indexOf(STR_EMPTY);
                if (index >= 0) {
                    scale.setSelection(index);
                    // The text box shows the blank value as given, not the empty name.
                    sliderText.setText(value);
                }
            }
            else if (command != null && value.startsWith(command)) {
                // Value is either a name, e.g., -mw300, or it is an assignment value, e.g., -mw=300.
                value = value.substring(command.length());
                // Handles both forms: with command -mw, "-mw300" and "-mw=300" both reduce to
                // "300".
                if (value.startsWith("=")) {
                    value = value.substring(1);
                }
                // Attempt to set scale.
                int index = optionNames.indexOf(value);
                // indexOf returns -1 for an unknown name, which fails this check and leaves the
                // scale where it was.
                if (index >= scale.getMinimum() && index <= scale.getMaximum()) {
                    scale.setSelection(index);
                    sliderText.setText(value);
                }
            }
            else {
                // Attempt to set scale.
                int index = optionNames.indexOf(value);
                if (index >= scale.getMinimum() && index <= scale.getMaximum()) {
                    scale.setSelection(index);
                    sliderText.setText(value);
                }
            }

            // Set min and max labels.
            minLabel.setText(minLabelString);
            maxLabel.setText(maxLabelString);
        }


        /** Set the state to be enabled (true) or disabled (false). */
        public void setEnabled(boolean enabled, Composite parent) {
            super.setEnabled(enabled, parent);
            getSliderControl(parent).setEnabled(enabled);
        }


        /** Parse min and max strings from string for getting default values. */
        private void parseMetaData(String metaData) {
            // The first name may be empty when it stands for None; then the second name is used as
            // the low label, as None already has its own marker.
            minLabelString = optionNames.firstElement();
            if (minLabelString == null || minLabelString.length() == 0) {
                if (optionNames.size() > 1) {
                    // With only one name the empty first name stays the low label.
                    minLabelString = optionNames.get(1);
                }
            }
            maxLabelString = optionNames.lastElement();

            if (metaData == null) {
                // Use defaults set above.
                return;
            }

            // Assume metaData is not wrapped in a root element. Use a faux root
            // element so that we can parse the XML documentation.
            // Example metaData: "<lowDescription>Complementary</lowDescription><highDescription>Unipolar</highDescription>"
            metaData = MessageFormat.format("<body>{0}</body>", metaData); //$NON-NLS-1$

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so no external entities are resolved
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException x) {
                // Feature not supported by this parser
            }
            docBuilderFactory.setExpandEntityReferences(false);
            try
            {
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(new ByteArrayInputStream(metaData.getBytes()));
                Element root = doc.getDocumentElement();

                // No root element, keep the defaults.
                if (root == null) {
                    return;
                }

                NodeList groupNodes;
                Node groupNode;

                // Find lowDescription.
                groupNodes = root.getElementsByTagName("lowDescription");
                // Only the first matching element is used; the loop breaks after one item. With no
                // match the default from above stays.
                for (int i = 0; i < groupNodes.getLength(); i++) {
                    groupNode = groupNodes.item(i);
                    minLabelString = groupNode.getTextContent();
                    break;
                }
                // Find highDescription.
                groupNodes = root.getElementsByTagName("highDescription");
                for (int i = 0; i < groupNodes.getLength(); i++) {
                    groupNode = groupNodes.item(i);
                    maxLabelString = groupNode.getTextContent();
                    break;
                }
            }
            catch (Exception x) {
                ProjectCorePlugin.log(x);
            }
        }

        private static String extractStringArg(String metaData, String argName) {
            int i = metaData.indexOf(argName);
            if (i == -1) {
                return (null);
            }

            int start = metaData.indexOf('=', i);
            if (start == -1) {
                return (null);
            }

            int end = metaData.indexOf(';', start);
            if (end <= start) {
                return (null);
            }

            return (metaData.substring(start + 1, end));
        }

        /** Parse the node to find the named attribute. */
        private static String extractAttribute(Node node, String attributeName) {
            Node attributeNode = node.getAttributes().getNamedItem(attributeName);
            if (attributeNode == null) {
                return null;
            }
            return attributeNode.getNodeValue();
        }

        /** Sets the available options for the scale. */
        public void setOptions(String[] options){
            for(int i=0;i<options.length;i++) {
                options[i] = TextProcessor.process(options[i]);
                optionNames.add(options[i]);
            }
        }

        /**Set the FieldEditor's tooltip. */
        public void setToolTip(String tooltip) {
            this.tooltip = tooltip;
            new ToolTipProvider(sliderControl, tooltip);
            new ToolTipProvider(scale, tooltip);
            new ToolTipProvider(sliderText, tooltip);
            new ToolTipProvider(getLabelControl(), tooltip);
        }

        /** Returns the tooltip text. */
        public String getToolTipText() {
            return tooltip;
        }

		/** (non-Javadoc)
		 * @see com.ti.ccstudio.project.ui.internal.properties.temp.IEnumeratedOption#getSelection()
		 */
		public String getSelection() {
			return selectedName;
		}
}
