package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupEditor.AbstractProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.DropListProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.FileProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.FilteredListProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.InfoBoxProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.NumberProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.SelectAndBrowseProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.TextProperty;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.ui.forms.PropertyListDetails;
import com.ti.ccstudio.ui.forms.parts.CheckBoxPropertyField;
import com.ti.ccstudio.ui.forms.parts.ChoicePropertyField;
import com.ti.ccstudio.ui.forms.parts.FilePropertyField;
import com.ti.ccstudio.ui.forms.parts.FilteredListField;
import com.ti.ccstudio.ui.forms.parts.IFilteredListLabelProvider;
import com.ti.ccstudio.ui.forms.parts.InfoField;
import com.ti.ccstudio.ui.forms.parts.NumericPropertyField;
import com.ti.ccstudio.ui.forms.parts.SelectAndBrowsePropertyField;
import com.ti.ccstudio.ui.forms.parts.TextPropertyField;

import java.util.ArrayList;
import java.util.Comparator;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.FilteredList.FilterMatcher;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.core.text.StringMatcher;

/**
 * Properties list in the System Setup editor design view.
 * 
 */
public class SetupPropertyListDetails extends PropertyListDetails implements IHyperlinkListener {

  // The focus listener used on the property fields
  FocusListener focusListener;
  
  /**
   * Label provider that also supplies descriptions for setup items.
   * 
   */
  class ViewLabelProvider extends LabelProvider implements IFilteredListLabelProvider {

    @Override
    public String getDescription(Object element) {
      // Any element that is not a SetupItem gets an empty description rather than null.
      if (element instanceof SetupItem) {
        return ((SetupItem) element).getDescription();
      }
      return ""; //$NON-NLS-1$
    }
  }

  private class DefaultFilterMatcher implements FilterMatcher {

    private StringMatcher fMatcher;
    private ILabelProvider fLabelProvider;

    /**
     * Takes a value for label provider
     * 
     * @param labelProvider The label provider
     */
    public DefaultFilterMatcher(ILabelProvider labelProvider) {
      // The filter matches against the text this provider gives for each element, not against the
      // element itself.
      fLabelProvider = labelProvider;
    }

    @Override
    public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
      // The pattern is wrapped in "*" on both sides so it matches anywhere in the label, e.g.
      // "ram" matches "Program".
      fMatcher = new StringMatcher("*" + pattern + '*', ignoreCase, ignoreWildCards); //$NON-NLS-1$
    }

    @Override
    public boolean match(Object element) {
      // setFilter must run before match; until then fMatcher is null.
      return fMatcher.match(fLabelProvider.getText(element));
    }
  }

  /**
   * A comparator for the filtered list
   * 
   */
  private class DefaultComparator implements Comparator {

    /**
     * Default constructor
     */
    public DefaultComparator() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object o1, Object o2) {
      if (o1.equals(o2)) {
        return 0;
      }
      return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
      return true;
    }
  }

  /**
   * The data provider for the property fields
   */
  protected PropertyDataProvider propertyDataProvider = null;

  MultiPageXMLEditor editor = null;
  SystemSetupEditor model = null;

  /**
   * Default constructor that takes the editor for which it works for
   * 
   * @param editor The editor
   */
  public SetupPropertyListDetails(MultiPageXMLEditor editor) {
    // Save the editor for showing the change in properties
    this.editor = editor;
  }

  /**
   * The constructor may be used to create property pages for the editor under which other pages are located
   * 
   * @param title Title of the property page
   * @param desc Description appearing at the top of the property page
   * @param editor Main editor on a multiple page editor (not null)
   */
  public SetupPropertyListDetails(String title, String desc, MultiPageXMLEditor editor) {
    super(title, desc);
    // Save the editor for showing the change in properties
    this.editor = editor;
    // Only this constructor sets the model; with the single-argument constructor getModel()
    // returns null.
    model = editor.getSystemSetup();
  }

  /**
   * Refresh the property fields
   * 
   * @param props - the array list of the properties for the currently selected item in the tree
   */
  public void refreshPropertyFields(ArrayList<AbstractProperty> props) {
    // Existing fields are removed first so a refresh does not append a second set of fields.
    clearProperties();
    createPropertyFields(props);
  }

  /**
   * Create the property fields
   * 
   * @param props The list of property fields
   */
  public void createPropertyFields(ArrayList<AbstractProperty> props) {
    // If there is no data provider yet
    if (propertyDataProvider == null) {
      // Create one
      propertyDataProvider = new PropertyDataProvider(getModel(), editor);
    }

    // If there is no focus listener yet
    if (focusListener == null) {
      // Create one
      focusListener = new PropertyFieldFocusListener(editor);
    }

    // Add the listed properties
    for (int i = 0; i < props.size(); i++) {
      // Fields are added in list order, and a property of a type not tested below gets no field. A
      // drop list whose two choices are Yes and No, in either order and any case, is shown as a
      // check box instead of a choice list.
      AbstractProperty prop = props.get(i);

      // Check the property type and response accordingly
      if (prop instanceof TextProperty) {
        TextPropertyField curr = new TextPropertyField(prop, propertyDataProvider);
        this.addProperty(curr);
        // Only text and file fields get the focus listener.
        curr.addFocusListener(focusListener);
      }
      else if (prop instanceof FileProperty) {
        FilePropertyField curr = new FilePropertyField(prop, propertyDataProvider, ((FileProperty) prop).extensions,
            ((FileProperty) prop).extensionNames);
        this.addProperty(curr);
        curr.addFocusListener(focusListener);
      }
      else if (prop instanceof FilteredListProperty) {
        // Generate a label provider
        IFilteredListLabelProvider labelProvider = new ViewLabelProvider();
        // Generate a filter matcher
        DefaultFilterMatcher filterMatcher = new DefaultFilterMatcher((ILabelProvider) labelProvider);
        // Generate a comparator
        DefaultComparator comparator = new DefaultComparator();
        // Widget to create for multiple choice list
        this.addProperty(new FilteredListField(prop, propertyDataProvider, labelProvider, filterMatcher, comparator));
      }
      else if (prop instanceof DropListProperty) {
        // Convert the prop to drop list property
        DropListProperty dropListProp = (DropListProperty) prop;
        // If the drop list has two choices
        if (dropListProp.choices.length == 2) {
          // If one of them is "Yes" and the other is "No"
          if (((dropListProp.choices[0].compareToIgnoreCase("Yes") == 0) && (dropListProp.choices[1].compareToIgnoreCase("No") == 0)) || //$NON-NLS-1$
              ((dropListProp.choices[0].compareToIgnoreCase("No") == 0) && (dropListProp.choices[1].compareToIgnoreCase("Yes") == 0))) { //$NON-NLS-1$
            // Create a check box instead of a drop down list
            this.addProperty(new CheckBoxPropertyField(prop, propertyDataProvider));
            // Next entry
            continue;
          }
        }
        // Widget to create for multiple choice list
        this.addProperty(new ChoicePropertyField(prop, propertyDataProvider));
      }
      else if (prop instanceof InfoBoxProperty) {
        // Get the image filename
        String imageFileName = ((InfoBoxProperty) prop).imageFileName;
        // The image stays null when no file name is given, but setImage still receives the name.
        Image image = null;
        // An empty file name is treated the same as a missing one.
        if ((imageFileName != null) && (imageFileName.length() > 0)) {
          // Create the image from the file name
          image = SystemSetupUIPlugin.getImage("icons/obj16/" + imageFileName); //$NON-NLS-1$
        }

        // Create info field
        InfoField infoField = new InfoField(((InfoBoxProperty) prop).infoText, propertyDataProvider, this);
        // Set the image
        infoField.setImage(imageFileName, image);

        // Add section if defined
        if (((InfoBoxProperty) prop).description != null) {
          // The section is added ahead of the info field for this property.
          this.addSection(((InfoBoxProperty) prop).description, null);
        }

        // Widget to create for the information box
        this.addProperty(infoField);
      }
      else if (prop instanceof NumberProperty) {
        // Set the property to number property object
        NumberProperty numProp = (NumberProperty) prop;
        // Create a numeric field bounded by the property's limits
        this.addProperty(new NumericPropertyField(prop, propertyDataProvider, numProp.lowerbound, numProp.upperbound));
      }
      else if (prop instanceof SelectAndBrowseProperty) {
        // Widget to create for selecting or browsing a value
        this.addProperty(new SelectAndBrowsePropertyField(prop, propertyDataProvider,
            ((SelectAndBrowseProperty) prop).extensions, null));
      }
    }
  }

  /**
   * Hover events are ignored; only activation changes the page.
   */
  @Override
  public void linkEntered(HyperlinkEvent e) {
  }

  @Override
  public void linkExited(HyperlinkEvent e) {
  }

  @Override
  public void linkActivated(HyperlinkEvent e) {
    // The link's href is taken as a page id, so it must be a String or the cast throws.
    editor.setActivePage((String) e.getHref());
  }

  /**
   * This is null when the single-argument constructor was used.
   */
  private SystemSetupEditor getModel() {
    return model;
  }

  private void saveUndoInfo(String lable) {
    editor.saveUndoInfo(lable);
  }
}
