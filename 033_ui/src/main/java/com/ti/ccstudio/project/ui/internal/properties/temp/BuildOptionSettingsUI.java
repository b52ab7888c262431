/*
 * Fills a tool settings page for one option category: it picks the tool's named options of that
 * category and makes a JFace field editor for each, by value type, with the option id as the
 * preference name. Values move between the editors and the store returned by
 * getToolSettingsPrefStore. setValues loads every editor, propertyChange stores each edit at once,
 * and performOk stores them all again. createFieldEditors must run before setValues or performOk,
 * because those methods only walk the editors it collected.
 */
package com.ti.ccstudio.project.ui.internal.properties.temp;

import com.ti.ccstudio.project.ui.internal.properties.XToolSettingsPrefStore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractToolSettingUI;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the build options of one option category of a tool: a field editor for each of the
 * category's visible options (a check box, a choice or a text), read from and written to the tool
 * settings store.
 */
public class BuildOptionSettingsUI extends AbstractToolSettingUI
{
    /**
     * Kept only to be handed out by getConfiguration; no editor reads it.
     */
    private final IConfiguration configuration;

    private final ITool tool;

    private final IOptionCategory category;

    /**
     * Every editor made by createFieldEditors, in option order; setValues and performOk walk this
     * list, so an option skipped there is never loaded or stored.
     */
    private final List<FieldEditor> editors = new ArrayList<FieldEditor>();

    public BuildOptionSettingsUI(IConfiguration configuration, IResourceInfo info, ITool tool, IOptionCategory category)
    {
        super(info);
        this.configuration = configuration;
        this.tool = tool;
        this.category = category;
    }

    public IConfiguration getConfiguration()
    {
        return configuration;
    }

    @Override
    protected XToolSettingsPrefStore getToolSettingsPrefStore()
    {
        return XToolSettingsPrefStore.getDefault();
    }

    /** The tool's options of this category that are shown, in the tool's order */
    private List<IOption> getCategoryOptions()
    {
        List<IOption> options = new ArrayList<IOption>();
        for (IOption option : tool.getOptions()) {
            // Options are matched to the category by identity, not equals, and an option without a
            // name gets no editor.
            if (option.getCategory() == category && option.getName() != null) {
                options.add(option);
            }
        }
        return options;
    }

    @Override
    protected void createFieldEditors()
    {
        Composite parent = getFieldEditorParent();
        for (IOption option : getCategoryOptions()) {
            FieldEditor editor;
            try {
                switch (option.getBasicValueType()) {
                case IOption.BOOLEAN:
                    editor = new BooleanFieldEditor(option.getId(), option.getName(), parent);
                    break;
                case IOption.ENUMERATED:
                    String[] names = option.getApplicableValues();
                    // Each enumerated value serves as both the label and the stored value, so the
                    // store holds the name itself: values -O0 and -O2 become the entries [[-O0,
                    // -O0], [-O2, -O2]].
                    String[][] entries = new String[names.length][];
                    for (int i = 0; i < names.length; i++) {
                        entries[i] = new String[] { names[i], names[i] };
                    }
                    editor = new ComboFieldEditor(option.getId(), option.getName(), entries, parent);
                    break;
                default:
                    // Any type other than boolean and enumerated is edited as a single-line text.
                    editor = new StringFieldEditor(option.getId(), option.getName(), parent);
                    break;
                }
            } catch (BuildException e) {
                // A BuildException while reading the type or the applicable values leaves this
                // option without an editor, and the loop moves on to the next option.
                continue;
            }
            if (option.getToolTip() != null) {
                // The tooltip goes to every control of the parent that has none yet, which
                // includes the editor just made and the controls of any earlier option that had
                // none.
                for (org.eclipse.swt.widgets.Control c : parent.getChildren()) {
                    if (c.getToolTipText() == null) {
                        c.setToolTipText(option.getToolTip());
                    }
                }
            }
            addField(editor);
            editors.add(editor);
        }
    }

    @Override
    public void setValues()
    {
        for (FieldEditor editor : editors) {
            editor.load();
        }
    }

    /** A changed value is written to the option at once */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);
        // Only value changes that come from a field editor are written back; the value is stored
        // at once and the page is marked dirty.
        if (event.getSource() instanceof FieldEditor && FieldEditor.VALUE.equals(event.getProperty())) {
            ((FieldEditor) event.getSource()).store();
            setDirty(true);
        }
    }

    @Override
    public boolean performOk()
    {
        // Stores every editor again, even those already stored on change, and always reports
        // success.
        for (FieldEditor editor : editors) {
            editor.store();
        }
        return true;
    }
}
