package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.DebugPropertiesStore;
import com.ti.ccstudio.ui.preferences.CCEComboFieldEditor;
import com.ti.ccstudio.ui.preferences.CCELabelFieldEditor;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.properties.IBooleanProperty;
import com.ti.debug.properties.IChoiceListProperty;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IGroup;
import com.ti.debug.properties.INode;
import com.ti.debug.properties.INumericProperty;
import com.ti.debug.properties.IProperties;
import com.ti.debug.properties.IProperty;
import com.ti.debug.properties.IStringListProperty;
import com.ti.debug.properties.IStringProperty;
import com.ti.debug.properties.ITextProperty;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Abstract class for viewing debug properties in a tree like manner, where
 * selecting an element in the tree view shows the properties related to that
 * element in a panel next to the tree.
 */

public abstract class PropertiesViewer
{

	public static final int HORIZONTAL_INDENT = 30;

	/**
	 * The page to which viewer is attached.
	 */
	protected AbstractFieldPropertiesPage page;

	/**
	 * True once setIsLaunchConfigurationMode has been called with true; nothing in this class
	 * reads it, so subclasses decide what it changes.
	 */
	protected boolean isLaunchConfigurationMode;

	/**
	 * The SashForm which contains the tree and properties.
	 */
	protected SashForm sashForm;

	/**
	 * Composite in which anything outside the tree is placed.
	 */
	protected ScrolledComposite scrolledComposite;

	protected Composite scrolledContent;

	/**
	 * Composite in which the panels of the tree items are placed.
	 */
	protected Composite stackedComposite;

	/**
	 * Kept so dispose() can unregister the exact listener instance added in createFields; null
	 * when no listener is registered.
	 */
	private IStringEventListener coEnablementStateListener;

	/**
	 * Constructs a new instance of <code>PropertiesViewer</code>s.
	 * 
	 * @param page
	 *            the page to which the viewer will be added.
	 */
	public PropertiesViewer(AbstractFieldPropertiesPage page)
	{
		this.page = page;

		/*
		 * Changes to the properties' values on the UI should be automatically
		 * reflected in Debug Properties store, which's therefore cannot be a
		 * read-only store.
		 */
		this.page.setDoAutoStore(true);
	}

	/**
	 * Called when viewer needs to be disposed.
	 */
	public void dispose()
	{
		// Unregisters from the debug properties so the listener no longer references editors of a
		// disposed page; clearing the field makes a second dispose() a no-op.
		if (coEnablementStateListener != null)
		{
			IDebugProperties refDebugProperties = ((DebugPropertiesStore) this.page.getPreferenceStore())
					.getDebugProperties();
			if (refDebugProperties != null)
			{
				refDebugProperties.onDisableStatusChanged().removeIStringEventListener(coEnablementStateListener);
			}
			coEnablementStateListener = null;
		}
	}

	/**
	 * Initializes field editors.
	 */
	public void initializeFields()
	{
	}

	/**
	 * Called when the preferences are applied.
	 */
	public void performApply()
	{
	}

	/**
	 * Sets whether the viewer is used from a launch configuration.
	 */
	public void setIsLaunchConfigurationMode(boolean isLaunchConfigurationMode)
	{
		this.isLaunchConfigurationMode = isLaunchConfigurationMode;
	}

	/**
	 * Creates the property tree and the field editors of its elements.
	 */
	public void createFields()
	{
		String isa = getSelectedTargetISA();
		// A null ISA means no specific CPU is chosen, so a centered message replaces the tree and
		// no listener is registered.
		if (isa == null)
		{
			Label lbl = new Label(this.page.getFieldEditorParent(), SWT.NONE);
			lbl.setText("A specific CPU has not been selected. Please select target configuration on the Main tab.");
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd.verticalAlignment = SWT.CENTER;
			gd.horizontalAlignment = SWT.CENTER;
			lbl.setLayoutData(gd);
			this.page.addSpace();
		}
		else
		{

			IDebugProperties refDebugProperties = ((DebugPropertiesStore) this.page.getPreferenceStore())
					.getDebugProperties();
			// Without debug properties nothing is built, so sashForm and scrolledComposite stay
			// null and no listener is registered.
			if (refDebugProperties == null)
			{
				return;
			}

			// create the sashform in which a tree will be placed on the left &
			// a composite on the right
			IProperties coProperties = null;

			coProperties = refDebugProperties.getRootMenuElements();

			this.sashForm = new SashForm(this.page.getFieldEditorParent(), SWT.HORIZONTAL);
			GridData gdSash = new GridData(SWT.FILL, SWT.FILL, true, true);
			gdSash.heightHint = 300;
			gdSash.widthHint = 600;
			gdSash.horizontalSpan = 2;
			this.sashForm.setLayoutData(gdSash);

			Tree tree = createTree(sashForm, coProperties);

			this.scrolledComposite = new ScrolledComposite(sashForm, SWT.HORIZONTAL | SWT.VERTICAL);
			this.scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.scrolledComposite.setExpandHorizontal(true);
			this.scrolledComposite.setExpandVertical(true);

			// The tree gets one quarter of the width and the property panel three quarters.
			sashForm.setWeights(new int[] { 1, 3 });

			// needed for horizontal indent & right margin
			this.scrolledContent = new Composite(scrolledComposite, SWT.NONE);
			GridLayout glScrollContent = new GridLayout();
			glScrollContent.marginWidth = 0;
			glScrollContent.marginHeight = 0;
			glScrollContent.marginRight = 5;
			glScrollContent.marginLeft = 5;
			this.scrolledContent.setLayout(glScrollContent);
			this.scrolledComposite.setContent(this.scrolledContent);

			// Every tree item's panel is a child of this composite; the StackLayout shows only the
			// selected one as topControl.
			this.stackedComposite = new Composite(scrolledContent, SWT.NONE);
			this.stackedComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			StackLayout stackLayout = new StackLayout();
			stackLayout.marginWidth = 0;
			stackLayout.marginHeight = 0;
			this.stackedComposite.setLayout(stackLayout);

			// create the tree and the items with their relevant content
			createTreeContent(stackedComposite, tree, coProperties, isa);

			// Keeps editor enablement in step when the engine changes a property's disable status
			// after the page is built. The event can arrive off the UI thread, so only the state
			// is computed here and the widget change is posted to the display.
			refDebugProperties.onDisableStatusChanged()
					.addIStringEventListener(
							coEnablementStateListener = new IStringEventListener()
							{

								public void onEvent(String propertyId)
								{
									final FieldEditor editor = page.getRegisteredEditors().get(
											propertyId);

									// Properties without a registered editor, such as text labels,
									// have nothing to update.
									if (editor == null)
									{
										return;
									}

									IProperty coProperty = null;

									coProperty = refDebugProperties.getProperty(propertyId);

									if (coProperty != null)
									{
										final boolean isEnabled = !isPropertyDisabled(coProperty);

										// make sure setEnabled() is called from
										// UI thread
										Display.getDefault().asyncExec(
												new Runnable()
												{

													public void run()
													{
														page.setEnabled(editor, isEnabled);
													}

												});
									}
								}

							});
		}

	}

	/**
	 * Updates as to if field editors are enabled or disabled.
	 */
	public void updateFieldEnablement()
	{
		// Redraw is suspended during the bulk enable/disable pass to avoid flicker; the finally
		// block turns it back on even on the early return.
		this.page.getFieldEditorParent().setRedraw(false);
		try
		{
			/*
			 * Enable the parent of the sashForm as it is checked and disabled
			 * wherever the corresponding field is not supported.
			 */
			this.page.setEnabled(this.page.getFieldEditorParent(), true);

			IDebugProperties refDebugProperties = ((DebugPropertiesStore) this.page.getPreferenceStore())
					.getDebugProperties();
			if (refDebugProperties == null)
			{
				return;
			}

			// Only disabling happens here; everything was re-enabled just above, so an editor left
			// untouched stays enabled.
			for (Map.Entry<String, FieldEditor> e : this.page.getRegisteredEditors().entrySet())
			{
				String propertyId = e.getKey();
				FieldEditor editor = e.getValue();

				IProperty coProperty = null;

				coProperty = refDebugProperties.getProperty(propertyId);
				if (coProperty != null && isPropertyDisabled(coProperty))
				{
					this.page.setEnabled(editor, false);
				}
			}

			for (Map.Entry<String, Composite> e : this.page.getRegisteredNamedInnerFieldContainers()
					.entrySet())
			{
				String containerId = e.getKey();
				Composite innerFieldContainer = e.getValue();

				IProperty coProperty = null;

				coProperty = refDebugProperties.getProperty(containerId);
				// Only groups and nodes have inner containers, so other property types under a
				// container id are ignored.
				if ((coProperty instanceof IGroup || coProperty instanceof INode)
						&& isPropertyDisabled(coProperty))
				{
					this.page.setEnabled(innerFieldContainer, false);
				}
			}
		}
		finally
		{
			this.page.getFieldEditorParent().setRedraw(true);
		}
	}

	/**
	 * A property counts as disabled if it, or any ancestor, is disabled or read-only, so a
	 * disabled node disables every field beneath it. The walk ends at the first property with a
	 * null parent.
	 */
	private static boolean isPropertyDisabled(IProperty refProperty)
	{
		if (refProperty.getDisableStatus())
		{
			return true;
		}

		if (refProperty.getReadOnly())
		{
			return true;
		}

		IProperty coParent = null;

		coParent = refProperty.getParent();
		if (coParent == null)
		{
			return false;
		}

		return isPropertyDisabled(coParent);
	}

	/**
	 * Resets all fields to their default settings.
	 */
	public void performDefaults()
	{
		((DebugPropertiesStore) this.page.getPreferenceStore()).setAllToDefault();
	}

	/**
	 * Utility method to create a tree.
	 */
	private Tree createTree(Composite parent, IProperties refProperties)
	{
		Tree tree = new Tree(parent, SWT.BORDER);
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		tree.setLayoutData(gd);
		tree.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				TreeItem item = (TreeItem) e.item;
				onPropertyNodeSelected(item);
			}
		});

		return tree;
	}

	/**
	 * Utility method to populate the tree with items and create items related
	 * composite panel.
	 */
	private void createTreeContent(Composite parent, Tree tree, IProperties refProperties, String isa)
	{
		// One-element arrays act as out-parameters filled by preprocessTreeContent.
		boolean[] hasNestedNodes = new boolean[1];
		boolean[] hasRootContent = new boolean[1];
		preprocessTreeContent(refProperties, hasNestedNodes, hasRootContent);

		// create a tree node with the name of the CPU at the root level. attach
		// all the fields related to the CPU to it
		TreeItem rootTreeItem = null;

		// The ISA-named root item exists only when the top level holds non-node fields; its panel
		// gets those fields, while node entries there produce no field.
		if (hasRootContent[0])
		{
			rootTreeItem = new TreeItem(tree, 0, 0);
			rootTreeItem.setText(isa);
			rootTreeItem.setData(createFields(parent, refProperties));
		}

		// With no nested nodes the tree would add nothing, so the sash shows only the property
		// panel and the left margin kept for the tree is dropped.
		if (!hasNestedNodes[0])
		{
			this.sashForm.setMaximizedControl(this.scrolledComposite);
			((GridLayout) this.scrolledContent.getLayout()).marginLeft = 0;
		}
		// create any child nodes that need to exist and attach a panel to each
		// one, recursively.
		createTreeContent(parent, tree, rootTreeItem, refProperties);

		// Selects the first item so a panel is visible at start; selecting programmatically fires
		// no selection event, so the handler is called directly.
		if (tree.getItemCount() != 0)
		{
			TreeItem item = tree.getItem(0);
			tree.setSelection(item);
			onPropertyNodeSelected(item);
		}
	}

	/**
	 * This method scans through properties and creates ui elements for each
	 * property.
	 */
	private void createTreeContent(Composite parent, Tree tree, TreeItem parentItem, IProperties refProperties)
	{

		// Only INode entries become tree items, each with its own panel; other entries are turned
		// into fields by createFields on the enclosing panel.
		for (int i = 0; i < refProperties.getCount(); i++)
		{
			IProperty coProperty = null;

			coProperty = refProperties.getProperty(i);

			if (coProperty instanceof INode)
			{
				// to add a node as tree item
				INode coNode = (INode) coProperty;

				IProperties coChildren = null;
				coChildren = coNode.getChildren();

				// create the panel which will encapsulate all the field editors
				// related to the given node. attach the properties to this
				// panel created for this node and their corresponding dependent
				// ones.
				Composite innerFieldContainer = createFields(parent, coChildren);

				this.page.registerNamedInnerFieldContainer(coNode.getIden(), innerFieldContainer);

				// create the tree item for the node and attach to it the panel
				// created for this node to view the properties of that node
				// when selected from the tree
				TreeItem item = (parentItem == null) ? new TreeItem(tree, 0) : new TreeItem(
						parentItem, 0);
				item.setText(coNode.getName());
				item.setData(innerFieldContainer);

				createTreeContent(parent, tree, item, coChildren);
			}
		}
	}

	/**
	 * A helper method that is used to create a panel and attach various
	 * properties to it.
	 */
	private Composite createFields(Composite parent, IProperties refProperties)
	{
		Composite fieldCmp = new Composite(parent, SWT.NONE);
		fieldCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout();
		fieldCmp.setLayout(gl);

		for (int i = 0; i < refProperties.getCount(); i++)
		{
			IProperty coProperty = null;

			coProperty = refProperties.getProperty(i);
			// The first field skips the leading spacer that groups and radio groups otherwise add.
			createField(fieldCmp, coProperty, i == 0);
		}
		return fieldCmp;
	}

	// create the field editor (or group of field editors) for a single property
	private void createField(Composite parent, IProperty refProperty, boolean isFirstField)
	{
		{
			// Nodes are skipped here because they get their own panel and tree item in
			// createTreeContent.
			if (!(refProperty instanceof INode))
			{

				if (refProperty instanceof IGroup)
				{

					IGroup g = (IGroup) refProperty;
					if (false == isFirstField)
					{
						this.page.addSpace(parent);
					}
					Group grp = new Group(parent, SWT.NONE);
					grp.setText(g.getName());
					GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
					gd.horizontalSpan = 3;
					grp.setLayoutData(gd);
					grp.setLayout(new GridLayout());

					IProperties coChildren = null;

					coChildren = g.getChildren();

					Composite innerFieldContainer = createFields(grp, coChildren);

					this.page.registerNamedInnerFieldContainer(g.getIden(), innerFieldContainer);

					// The trailing spacer separates the group from the field that follows.
					this.page.addSpace(parent, true);
					return;

				}

				if (refProperty instanceof IStringListProperty)
				{
					IStringListProperty p = (IStringListProperty) refProperty;
					// LinkedHashSet keeps the allowed values in their given order and drops
					// duplicates.
					Set<String> entries = new LinkedHashSet<String>();
					for (int i = 0; i < p.getNumAllowedValues(); i++)
					{
						entries.add(p.getAllowedValue(i));
					}
					this.page.addField(new CCEComboFieldEditor(p.getIden(), entries, p.getName(), parent), parent);
					return;
				}

				else if (refProperty instanceof IChoiceListProperty)
				{
					IChoiceListProperty p = (IChoiceListProperty) refProperty;
					String[][] entries = new String[p.getNumAllowedValues()][2];
					for (int i = 0; i < p.getNumAllowedValues(); i++)
					{
						// Each radio choice uses the allowed value as both label and stored value.
						entries[i][0] = entries[i][1] = p.getAllowedValue(i);
					}

					if (false == isFirstField)
					{
						this.page.addSpace(parent);
					}

					this.page.addField(new RadioGroupFieldEditor(p.getIden(), p.getName(), 1,
							entries, parent, true), parent);
					this.page.addSpace(parent, true);

					return;

				}

				if (refProperty instanceof IBooleanProperty)
				{
					IBooleanProperty p = (IBooleanProperty) refProperty;
					this.page.addField(new BooleanFieldEditor(p.getIden(), p.getName(), parent), parent);
				}

				else if (refProperty instanceof INumericProperty)
				{
					INumericProperty p = (INumericProperty) refProperty;
					IntegerFieldEditor editor = new IntegerFieldEditor(p.getIden(), p.getName(), parent);

					// Without a range the IntegerFieldEditor keeps its own default valid range.
					if (p.getHasRange() == true)
					{
						editor.setValidRange(p.getLowerRange(), p.getUpperRange());
					}

					this.page.addField(editor, parent);
				}

				else if (refProperty instanceof IStringProperty)
				{
					IStringProperty p = (IStringProperty) refProperty;
					this.page.addField(new StringFieldEditor(p.getIden(), p.getName(), parent), parent);
				}

				else if (refProperty instanceof ITextProperty)
				{
					ITextProperty p = (ITextProperty) refProperty;
					// A text property is a read-only label, so it has no iden and is not tied to a
					// preference key.
					this.page.addField(new CCELabelFieldEditor(p.getName(), parent));
				}
			}
		}
	}

	/**
	 * Callback for notifying that the selected property node in tree has
	 * changed.
	 */

	private void onPropertyNodeSelected(TreeItem nodeItem)
	{
		// Every tree item's data is the panel made for it, so the cast holds for items created by
		// this class.
		Composite fieldCmp = (Composite) nodeItem.getData();
		((StackLayout) this.stackedComposite.getLayout()).topControl = fieldCmp;
		this.stackedComposite.layout();
		// The preferred size of the visible content becomes the scroll minimum; the scrollbar
		// thickness is added so the bars do not hide the content edges.
		Point p = this.scrolledContent.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		ScrollBar sb = this.scrolledComposite.getVerticalBar();
		if (sb != null)
		{
			p.x += sb.getSize().x;
		}

		sb = this.scrolledComposite.getHorizontalBar();
		if (sb != null)
		{
			p.y += sb.getSize().y;
		}

		this.scrolledComposite.setMinSize(p);
	}

	/**
	 * Sets hasNestedNodes if any entry is an INode and hasRootContent if any is not, stopping once
	 * both are true. A top level made of a single node is looked through: its children decide
	 * hasNestedNodes, so a lone wrapper node does not bring up the tree. Example: root = [NodeA]
	 * with NodeA children [bool, int] gives hasNestedNodes false.
	 */
	private static void preprocessTreeContent(IProperties refProperties, boolean[] hasNestedNodes,
			boolean[] hasRootContent)
	{
		for (int i = 0; i < refProperties.getCount(); i++)
		{
			IProperty coProperty = null;

			coProperty = refProperties.getProperty(i);
			if (coProperty instanceof INode)
			{
				hasNestedNodes[0] = true;
			}
			else
			{
				hasRootContent[0] = true;
			}
			if (hasNestedNodes[0] && hasRootContent[0])
			{
				break;
			}
		}
		if (!hasRootContent[0] && hasNestedNodes[0] && refProperties.getCount() == 1)
		{

			hasNestedNodes[0] = false;
			INode coNode = null;

			IProperties coChildren = null;

			coNode = (INode) refProperties.getProperty(0);

			coChildren = coNode.getChildren();
			// A fresh array is passed so the children's own non-node entries do not count as root
			// content.
			preprocessTreeContent(coChildren, hasNestedNodes, new boolean[1]);
		}
	}

	/**
	 * Returns the CPU ISA of the selected part.
	 * 
	 */
	protected abstract String getSelectedTargetISA();

}
