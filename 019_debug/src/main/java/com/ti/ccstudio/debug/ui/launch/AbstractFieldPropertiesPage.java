package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.ui.preferences.CCESpaceFieldEditor;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base class for a field editor preference page.
 */
public abstract class AbstractFieldPropertiesPage extends
		FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/** Remember all the fields that are registered. */
	private Map<String, FieldEditor> prefsToFields = new HashMap<String, FieldEditor>();
	
	/** Remember the last field that was added. */
	private FieldEditor lastField;
	
	/** Automatically store values when they change? Defaults to 'false' */ 
	private boolean doAutoStore;

	/** List of all the containers for inner fields */
	private Set<Composite> innerFieldContainers = new HashSet<Composite>();
	
	private Map<String, Composite> namedInnerFieldContainers = new HashMap<String, Composite>();

	/** Map of inner fields to their container */
	private Map<FieldEditor, Composite> innerFieldsToFieldContainers = new HashMap<FieldEditor, Composite>();

	/** Map inner field containers to their fields */
	private Map<Composite, Set<FieldEditor>> innerFieldContainersToFields = new HashMap<Composite, Set<FieldEditor>>();

	/** Table/Tree viewer used on multicore launch configuration pages */
	private PropertiesViewer tabViewer;
	
	/**
	 * Listener for page changes in the properties dialog, shared by all
	 * pages of this type. Applies the settings of the page being left and
	 * re-initializes the page being entered.
	 */
	private static PageChangeListener pageChangeListener;

	/**
	 * Creates a new field preference page for configuring project settings.
	 */
	public AbstractFieldPropertiesPage(IPreferenceStore preferenceStore) {
		// GRID style lays every field editor in one grid column set, which adjustGridLayout then
		// widens to the largest control count; inner containers are sized separately below.
		super(GRID);

		// Calls to 'getFieldEditorParent()' can't be done yet,
		// because the parent composite doesn't exist yet!
		// So each subclass must be able to create the top-level UI
		// in 'createFieldEditors'.

		setPreferenceStore(preferenceStore);
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Clean up the listener and the tab viewer controls inside this page 
	 */
	@Override
	public void dispose() {
		// Release the page change listener to avoid memory leaks
		super.dispose();
		// The listener is static and shared by every page of this type, so disposing any one page
		// unregisters it for all of them; the next setContainer call registers a fresh one.
		if (pageChangeListener != null) {
			((PreferenceDialog) getContainer())
					.removePageChangedListener(pageChangeListener);
			pageChangeListener = null;
		}
		
		// Release the tabViewer
		if(tabViewer != null) {
			tabViewer.dispose();
			tabViewer = null;
		}
	}
	
	/**
	 * Instruct this page to automatically store field contents when they
	 * change.
	 * 
	 * @param doAutoStore
	 *            'true' if the page should automatically store field values
	 */
	public void setDoAutoStore(boolean doAutoStore) {
		this.doAutoStore = doAutoStore;
	}

	/**
	 * Sets the container and, if not yet done, registers the shared page
	 * change listener with the containing dialog.
	 */
	public void setContainer(IPreferencePageContainer container) {
		super.setContainer(container);

		// Only the first page to get a container registers the listener; the cast assumes the
		// container is a PreferenceDialog and throws ClassCastException otherwise.
		if (pageChangeListener == null) {
			((PreferenceDialog) container)
					.addPageChangedListener(pageChangeListener = new PageChangeListener());
		}
	}
	
	/**
	 * Get the properties viewer used by this page, creating it on first use.
	 *
	 * @return The PropertiesViewer object used to display CPU specific settings
	 */
	private PropertiesViewer getTabViewer()
	{
		if(tabViewer == null)
			tabViewer = createTabViewer();
		
		return tabViewer;
	}
	
	/**
	 * This method is used to create the PropertiesViewer for this page. This
	 * must be implemented by every subclass.
	 * 
	 * @return PropertiesViewer associated with this launch configuration page
	 */
	abstract protected PropertiesViewer createTabViewer();
	
	/**
	 * Returns this field editor's parent control.
	 * This method overrides the <code>FieldEditorPreferencePage</code>
	 * implementation to make it public.
	 * 
	 * @return the parent composite
	 */
	@Override
	public Composite getFieldEditorParent() {
		return super.getFieldEditorParent();
	}

	/**
	 * This method registers the field editor as part of the page. This will
	 * cause the editor to be drawn on the page and in the preference store.
	 * 
	 * @param editor - check out the base field editors.
	 */
	@Override
	public void addField(FieldEditor editor) {
		super.addField(editor);
		// Keyed by preference name, so a second editor with the same name replaces the first in
		// this map while both stay on the page.
		prefsToFields.put(editor.getPreferenceName(), editor);
		// addSpace reads this to avoid putting two space editors in a row.
		lastField = editor;
	}

	/**
	 * Register a new field and its inner container at the same time.
	 * This is about the same thing as calling:
	 * 
	 *    addField( editor );
	 *    registerInnerField( editor, innerFieldContainer );
	 * 
	 * @param editor
	 * @param innerFieldContainer
	 */
	public void addField(FieldEditor editor, Composite innerFieldContainer)
	{
		addField( editor );
		registerInnerField( editor, innerFieldContainer );
	}
	
	/**
	 * @return whether any field has been registered on this page
	 */
	public boolean hasFields() {
		return !prefsToFields.isEmpty();
	}

	/**
	 * Get the FieldEditor for a given property.
	 * 
	 * @param property
	 * @return the registered editor, or null
	 */
	public FieldEditor getEditor(String property) {
		return prefsToFields.get(property);
	}

	/**
	 * Returns the live map, so callers see later registrations and any changes they make affect
	 * getEditor.
	 */
	public Map<String, FieldEditor> getRegisteredEditors() {
		return prefsToFields;
	}
	
	/**
	 * Register an inner layout container under the given id.
	 * 
	 * @param containerId
	 * @param innerFieldContainer
	 */
	public void registerNamedInnerFieldContainer(String containerId, Composite innerFieldContainer)
	{
		namedInnerFieldContainers.put(containerId, innerFieldContainer);
	}
	
    public Map<String, Composite> getRegisteredNamedInnerFieldContainers()
    {
        return namedInnerFieldContainers;
    }
    

	/**
	 * Register an inner field with an inner container.
	 * 
	 * @param editor
	 * @param innerFieldContainer
	 */
	private void registerInnerField(FieldEditor editor, Composite innerFieldContainer)
	{
		//keep track in case the page is needs to be laid out again
		innerFieldContainers.add(innerFieldContainer);
		innerFieldsToFieldContainers.put(editor, innerFieldContainer);
		// One container can hold many fields; its set is created on the first field registered to
		// it.
		Set<FieldEditor> fields = innerFieldContainersToFields.get( innerFieldContainer );
		if (fields == null) {
			innerFieldContainersToFields.put( innerFieldContainer, fields = new HashSet<FieldEditor>() );
		}
		fields.add(editor);
	}

	/**
	 * The page needs to be re-layout. If there are any inner
	 * containers, set their number of columns properly.
	 * 
	 * (From {@link FieldEditorPreferencePage#adjustGridLayout()}).
	 */
	@Override
	protected void adjustGridLayout() {
		super.adjustGridLayout();
		// Each inner container gets as many columns as its widest field needs, so for fields with
		// 2 and 3 controls the layout gets 3 columns.
		for( Iterator i = innerFieldContainers.iterator(); i.hasNext(); )
		{
			Composite comp = (Composite)i.next();
			// The page parent's columns were already computed by the base class.
			if (comp == getFieldEditorParent())
				continue;
			// The layout cast assumes every registered inner container uses a GridLayout.
			int numColumns = calcNumberOfColumns (comp);
			((GridLayout)comp.getLayout()).numColumns = numColumns;
			Set set = innerFieldContainersToFields.get( comp );
		}
	}

	/**
	 * Calculate the number of columns required by an inner layout
	 * container: the largest control count of its fields.
	 * 
	 * @param innerFieldContainer
	 * @return the number of columns
	 */
	private int calcNumberOfColumns (Composite innerFieldContainer)
	{
	    // A container with no registered fields yields 0 columns.
	    int result = 0;
	    Set<FieldEditor> fields = innerFieldContainersToFields.get( innerFieldContainer );
		if (fields != null) {
			for (FieldEditor field : fields) {
					result = Math.max(result, field.getNumberOfControls());
			}
		}
		return result;
	}

	/* ================================================================= */
	/* Subclasses may override the following methods to customize a page */
	/* ================================================================= */

	/**
	 * Creates the individual field editors for this page through the
	 * tab viewer.
	 */
	@Override
	protected void createFieldEditors() {
		internalCreateFields();
	}

	/**
	 * Initializes this page's controls with values from the preference store.
	 * If clients override this method they should call the super
	 * implementation.
	 */
	@Override
	public void initialize() {
		// Fields are initialized by the viewer before the base class loads the store values, and
		// enablement is updated last so it reflects the loaded values.
		internalInitializeFields();
		super.initialize();
		internalUpdateFieldEnablement();
	}

	/**
	 * Stores the values of this page's controls back to the preference store.
	 */
	@Override
	public boolean performOk() 
	{
		// A failing base performOk stops here, before the viewer applies or the store is saved.
		if (super.performOk() == false)
			return false;
		
		internalPerformApply();

		// If we are backed by a persistent store, save after applying.
		IPreferenceStore store = getPreferenceStore();
		// Only a persistent store can be saved here; a failed save is silently ignored and still
		// reports success.
		if ((store instanceof IPersistentPreferenceStore)) {
			IPersistentPreferenceStore pps = (IPersistentPreferenceStore) store;
			if (pps.needsSaving()) {
				try {
					pps.save();
				} catch (java.io.IOException e) {	
				}
			}
		}

		return true;
	}

	/**
	 * Re-initializes the controls of this page to their default values,
	 * applies them and re-initializes the page.
	 */
	@Override
	public void performDefaults() 
	{
		// Order matters: the base resets the editors, the viewer resets its own settings,
		// performOk writes both out, and initialize reloads the controls from the result.
		super.performDefaults();
		internalPerformDefaults();
		performOk();
		initialize();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) 
	{
		super.propertyChange(event);

		// When a field's value changes, either store it right away or
		// refresh the enablement of the fields
		if (event.getProperty().equals(
				FieldEditor.VALUE)) {
			// With auto-store on, each changed value is written at once and enablement is not
			// refreshed; with it off, only enablement is refreshed and storing waits for
			// performOk.
			if (doAutoStore == true) 
			{
				FieldEditor editor = (FieldEditor) event.getSource();
				editor.store();
			}
			else
			{
				internalUpdateFieldEnablement();
			}
		}
	}

	/* ======================================= */
	/* below are internal utility methods      */
	/* ======================================= */

	private void internalCreateFields() 
	{
		getTabViewer().createFields();
	}

	private void internalInitializeFields() 
	{
		getTabViewer().initializeFields();
	}

	private void internalUpdateFieldEnablement() 
	{
		getTabViewer().updateFieldEnablement();
	}

	private void internalPerformApply() 
	{
		getTabViewer().performApply();
	}

	private void internalPerformDefaults() 
	{	
		getTabViewer().performDefaults();
	}

	/**
	 * Convenience method to add a blank space (FieldEditor) to the panel.
	 */
	public void addSpace() 
	{
		addSpace( false );
	}
	
	public void addSpace(boolean force) 
	{
		addSpace( getFieldEditorParent(), force );
	}
	
	public void addSpace(Composite innerFieldContainer) 
	{
		addSpace( innerFieldContainer, false );
	}
	
	public void addSpace(Composite innerFieldContainer, boolean force) 
	{
		// Without force, a space directly after another space is skipped, so repeated calls add
		// only one.
		if (force == true || !(lastField instanceof CCESpaceFieldEditor)) {
			// Spaces are registered as fields of the container they sit in, so they count toward
			// its column total.
			addField (new CCESpaceFieldEditor(innerFieldContainer), innerFieldContainer);
		}
	}

	public void setEnabled( FieldEditor editor, boolean enabled )
	{
		// Editors registered with an inner container must be enabled against that container rather
		// than the page parent, since their controls live there.
		Composite innerFieldContainer = innerFieldsToFieldContainers.get( editor );
		if( innerFieldContainer != null )
		{
			editor.setEnabled( enabled, innerFieldContainer );
		}
		else
		{
			editor.setEnabled( enabled, getFieldEditorParent() );
		}
	}
	
	/**
	 * Enable or disable the given control and all of its children, if any.
	 * 
	 * @param c
	 * @param enabled
	 */
	public void setEnabled( Control c, boolean enabled )
	{
		CommonUIUtil.setEnabled( c, enabled );
	}

	/**
	 * Set the given Control and all its children as read only
	 * @param c
	 * @param readOnly
	 */
	public void setReadOnly( Control c, boolean readOnly )
	{
		CommonUIUtil.setReadOnly( c, readOnly );
	}
	
	/**
	 *  Listener for page changes in the properties dialog. When the selected
	 *  page changes, the settings of the page being left are applied and
	 *  the page being entered is re-initialized.
	 */
	private static class PageChangeListener
		implements IPageChangedListener
	{
		private Object currentPage;
	
		public PageChangeListener ()
		{
		}
	
		/**
		* Listen to old and new page and trigger the performOK()
		* of the old page and trigger the initialize() of the new page.
		*/
		public void pageChanged(PageChangedEvent event)
		{
			Object newPage = event.getSelectedPage();
		
			// Reselecting the same page does nothing, so it is not saved and reloaded.
			if (newPage == currentPage)
			{
				return;
			}
			else if (currentPage != null)
			{
				// Save the settings of the page being left
				if (currentPage instanceof AbstractFieldPropertiesPage)
				{
					((AbstractFieldPropertiesPage) currentPage).performOk();
				}

				// Initialize the page being entered
				if (newPage instanceof AbstractFieldPropertiesPage)
				{
					((AbstractFieldPropertiesPage) newPage).initialize();
				}
			}
		
			currentPage = newPage;		
		}
	}
	
}
